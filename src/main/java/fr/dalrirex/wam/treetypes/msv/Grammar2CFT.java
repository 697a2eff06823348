/*
 * Reads an MSV grammar's top-level expression, may rewrite it with two visitors that share the
 * grammar's expression pool, then walks it depth first to build the CFT. The walk keeps two
 * identity sets. One holds the elements already seen, so each ElementExp gives at most one rule
 * and a recursive element is entered once. The other holds the references already opened, so
 * shared or recursive patterns are walked once. rootElements reuses the same walk without rules,
 * and that walk stops at the first elements it meets.
 */
package fr.dalrirex.wam.treetypes.msv;

import com.sun.msv.grammar.BinaryExp;
import com.sun.msv.grammar.ElementExp;
import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ExpressionPool;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.grammar.OtherExp;
import com.sun.msv.grammar.ReferenceExp;
import com.sun.msv.grammar.UnaryExp;

import fr.dalrirex.wam.treetypes.contextfree.CFT;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/** Turns an MSV grammar into a CFT with one non-terminal $e and rules $e -> e(content) per element name e. */
public class Grammar2CFT {

	private CFT _cft = new CFT();
	private AlreadyVisitedHolder _refs = new AlreadyVisitedHolder();
	private Set<ElementExp> _elements = Collections.newSetFromMap(new IdentityHashMap<ElementExp, Boolean>());

	/**
	 * With symbols_to_keep not null, the element and attribute names outside it become
	 * _obfuscated_ first. The elements keep their attribute part only when removeAttributes is false.
	 */
	public static CFT convertGrammar2CFT(Grammar grammar, boolean removeAttributes, List<String> symbols_to_keep, PrintStream out) {
		Expression top = topLevel(grammar);
		ExpressionPool pool = grammar.getPool();
		// The renaming runs before the filter, so the filter sees the renamed names.
		if (symbols_to_keep != null) top = top.visit(new TerminalObfuscation(pool, symbols_to_keep));
		top = top.visit(new ElementExpressionFilter(pool, removeAttributes));
		Grammar2CFT g = new Grammar2CFT();
		g.collect(top, true);
		return g._cft;
	}

	/** MSV gives no grammar, after reporting its errors, when the schema is not one */
	private static Expression topLevel(Grammar grammar) {
		if (grammar == null) throw new IllegalArgumentException("The schema could not be read.");
		return grammar.getTopLevel();
	}

	/** the elements that a document may have as its root */
	public static List<ElementExp> rootElements(Grammar grammar) {
		Grammar2CFT g = new Grammar2CFT();
		g.collect(topLevel(grammar), false);
		// The list follows the identity set's iteration order, which need not match the grammar's
		// order.
		return new ArrayList<ElementExp>(g._elements);
	}

	/** finds the elements reachable from e; with rules, adds their rules and goes on into their content */
	private void collect(Expression e, boolean rules) {
		if (e instanceof ElementExp) {
			ElementExp element = (ElementExp) e;
			// Without rules an element ends its branch, so only elements not nested inside another
			// element are collected.
			if (!_elements.add(element) || !rules) return;
			String name = element.getNameClass().toString();
			// For example, element book gives the rule $book -> book(content).
			_cft.addRule(_cft.addNonTerminal("$" + name), _cft.addTerminalElement(name), element);
			// the registering visitor does not enter references, so the ones around the attribute part are opened first
			Expression attributes = element.getAttribute_expression();
			while (attributes instanceof ReferenceExp) attributes = ((ReferenceExp) attributes).exp;
			if (attributes != null) attributes.visit(new AttributeExprTGRegistering(_cft));
			// The content is entered even when another ElementExp of the same name was seen, since
			// the set compares objects and not names.
			collect(element.contentModel, rules);
		}
		else if (e instanceof ReferenceExp && !_refs.isAlreadyVisited((ReferenceExp) e)) {
			_refs.setAlreadyVisited((ReferenceExp) e, true);
			collect(((ReferenceExp) e).exp, rules);
		}
		else if (e instanceof OtherExp) collect(((OtherExp) e).exp, rules);
		else if (e instanceof UnaryExp) collect(((UnaryExp) e).exp, rules);
		else if (e instanceof BinaryExp) {
			collect(((BinaryExp) e).exp1, rules);
			collect(((BinaryExp) e).exp2, rules);
		}
	}
}
