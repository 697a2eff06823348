/*
 * Builds the formulas behind the language's reserved predicates, all from the shared pool. Axes
 * are written with EMod moves and one-variable least fixpoints, queries are handed to
 * XPath2TreeLogic together with this object, and schemas become tree types through the one
 * SchemataDecisionProblem this instance creates. The comparison predicates join these pieces as a
 * conjunction with a negation, so each holds at a node where one side holds and the other does
 * not.
 */
package fr.dalrirex.wam.treelogic.formulas;

import com.sun.msv.grammar.ElementExp;
import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ExpressionPool;
import com.sun.msv.grammar.dtd.LocalNameClass;
import com.sun.msv.grammar.trex.ElementPattern;

import fr.dalrirex.wam.treelogic.formulas.pool.FormulaPool;
import fr.dalrirex.wam.treetypes.binary.btt.CFT2BTT;
import fr.dalrirex.wam.treetypes.msv.Grammar2CFT;
import fr.dalrirex.wam.treetypes.msv.SchemataDecisionProblem;
import fr.dalrirex.wam.xpath.XPath2TreeLogic;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The predicates the formula language derives: axes, XPath, schemas, schema change and query analyses. */
public class ReservedPredicates {

	private final FormulaPool _pool;
	private final PrintStream _out;
	/** shows the intermediate tree types and the translated formulas of schemas */
	private final boolean _display;
	private final SchemataDecisionProblem _schemata;

	public ReservedPredicates(FormulaPool pool, PrintStream out, boolean display) {
		_pool = pool;
		_out = out;
		_display = display;
		_schemata = new SchemataDecisionProblem(out, pool);
	}

	/** the one-variable fixpoint let $X = body($X) in $X */
	private Formula mu(UnaryOperator<Formula> body) {
		// The pool supplies the variable, and the body receives that very object, so the recursion
		// in the binding refers to the variable the let binds.
		Variable x = _pool.UniqueNaryFPVar("X");
		// The binding is stored before FP is built, so the let is complete when FP marks the
		// variable.
		x.setBoundFormula(body.apply(x));
		ArrayList<Variable> vars = new ArrayList<Variable>();
		vars.add(x);
		return _pool.FP(true, vars, x);
	}

	private Formula mod(int p, Formula f) { return _pool.EMod(p, f); }

	/** the disjunction of the formulas, F when there is none */
	private Formula or(List<Formula> fs) {
		// E.g. [a, b, c] gives (a | b) | c, nested to the left, which Binary prints without
		// parentheses.
		Formula f = fs.isEmpty() ? _pool.getFalse() : fs.get(0);
		for (int i = 1; i < fs.size(); i++) f = _pool.Or(f, fs.get(i));
		return f;
	}

	/**
	 * List.of rejects null elements, so every operand must be non-null.
	 */
	private Formula or(Formula... fs) { return or(List.of(fs)); }

	/**
	 * Holds at a node that is a first child of an f node (move -1), or whose chain of previous
	 * siblings (move -2) leads to such a child: a child of an f node.
	 */
	public Formula child(Formula f) { return mu(x -> or(mod(-1, f), mod(-2, x))); }

	/**
	 * Holds where the first child, or a later sibling reached by repeated <2>, satisfies f: a node
	 * with an f child.
	 */
	public Formula parent(Formula f) { return mod(1, mu(x -> or(f, mod(2, x)))); }

	/**
	 * Goes back through previous siblings to a first child and up to its parent, again and again,
	 * accepting any node on the way that satisfies f: the node lies below an f node.
	 */
	public Formula descendant(Formula f) { return mu(x -> or(mod(-1, or(f, x)), mod(-2, x))); }

	/**
	 * Searches the whole subtree under the node, through first children and next siblings, for an
	 * f node.
	 */
	public Formula ancestor(Formula f) { return mod(1, mu(x -> or(f, mod(1, x), mod(2, x)))); }

	/**
	 * Some earlier sibling, reached by repeated -2 moves, satisfies f.
	 */
	public Formula following_sibling(Formula f) { return mu(x -> mod(-2, or(f, x))); }

	/**
	 * Some later sibling, reached by repeated 2 moves, satisfies f.
	 */
	public Formula preceding_sibling(Formula f) { return mu(x -> mod(2, or(f, x))); }

	/**
	 * An earlier sibling is f or contains an f node, or the node lies below such a sibling.
	 */
	public Formula following(Formula f) { return descendantOrSelf(following_sibling(or(f, ancestor(f)))); }

	public Formula preceding(Formula f) { return descendantOrSelf(preceding_sibling(or(f, ancestor(f)))); }

	/**
	 * f itself, or any node below an f node.
	 */
	private Formula descendantOrSelf(Formula f) { return or(f, descendant(f)); }

	public Formula select(String xpath, Formula context) throws Exception {
		return new XPath2TreeLogic(this, _pool).select(xpath, context);
	}

	public Formula qualif(String xpath, Formula target) throws Exception {
		return new XPath2TreeLogic(this, _pool).qualif(xpath, target);
	}

	/** the documents of the schema with that root; color holds at every element with conjunct, else at the root */
	public Formula type(String file, String root, Formula color, boolean conjunct) throws Exception {
		// The display flag is passed for both display parameters, so -v shows every schema
		// translation.
		return _schemata.grammar2muviaBTT(file, root, color, conjunct, false, null, _display, _display);
	}

	private Formula type(String file, String root) throws Exception {
		// T as the color of every element adds no constraint beyond the schema itself.
		return type(file, root, _pool.getTrue(), true);
	}

	/** the types of every element the schema allows as a root */
	public Formula sch(String file) throws Exception {
		ArrayList<String> roots = new ArrayList<String>();
		// Roots are compared by their name-class string, so a root that several element
		// declarations allow yields one type.
		for (ElementExp e : Grammar2CFT.rootElements(_schemata.get_grammar(file, _display))) {
			if (!roots.contains(e.getNameClass().toString())) roots.add(e.getNameClass().toString());
		}
		ArrayList<Formula> types = new ArrayList<Formula>();
		for (String r : roots) types.add(type(file, r));
		// A schema without root elements gives F.
		return or(types);
	}

	/** the atoms of the kind that occur in g and not in f */
	private Formula added(Formula f, Formula g, int kind) {
		// Lists keep the names in first-seen order, and addAtoms itself skips names already
		// present.
		ArrayList<String> old = new ArrayList<String>(), names = new ArrayList<String>();
		f.addAtoms(kind, old);
		g.addAtoms(kind, names);
		// Every name also found in f is dropped; e.g. f with {a, b} and g with {b, c, d} leaves c
		// | d.
		names.removeAll(old);
		ArrayList<Formula> atoms = new ArrayList<Formula>();
		for (String n : names) atoms.add(_pool.Atomic(n, kind));
		// When nothing is added the result is F.
		return or(atoms);
	}

	public Formula added_elements(Formula f, Formula g) { return added(f, g, Atomic.ELEMENT); }

	public Formula added_elements(String file1, String file2, String root) throws Exception {
		return added_elements(type(file1, root), type(file2, root));
	}

	public Formula added_attributes(Formula f, Formula g) { return added(f, g, Atomic.ATTRIBUTE); }

	public Formula added_attributes(String file1, String file2, String root) throws Exception {
		return added_attributes(type(file1, root), type(file2, root));
	}

	public Formula elems(String file, String root) throws Exception { return target_elements(type(file, root)); }

	/**
	 * R(select(q2, T2)) & ~R(select(q1, T1)), where T2 is file2 read with the names of file1 kept and
	 * the others made _obfuscated_.
	 */
	private Formula newNodes(String q1, String q2, String file1, String file2, String root, UnaryOperator<Formula> r) throws Exception {
		// The element and attribute names of the first type are gathered into one list and passed
		// to the translation of file2.
		Formula t1 = type(file1, root);
		ArrayList<String> names = new ArrayList<String>();
		t1.addAtoms(Atomic.ELEMENT, names);
		t1.addAtoms(Atomic.ATTRIBUTE, names);
		Formula t2 = _schemata.grammar2muviaBTT(file2, root, _pool.getTrue(), true, false, names, _display, _display);
		// E.g. with r = parent, it holds at parents of nodes that q2 selects in T2 which are not
		// parents of nodes that q1 selects in T1.
		return _pool.And(r.apply(select(q2, t2)), _pool.Negate(r.apply(select(q1, t1))));
	}

	public Formula new_elements(String q, String file1, String file2, String root) throws Exception {
		return new_elements(q, q, file1, file2, root);
	}

	public Formula new_elements(String q1, String q2, String file1, String file2, String root) throws Exception {
		// The identity compares the selected nodes themselves.
		return newNodes(q1, q2, file1, file2, root, x -> x);
	}

	public Formula new_regions(String q, String file1, String file2, String root) throws Exception {
		// Compares the selected nodes together with everything below them.
		return newNodes(q, q, file1, file2, root, this::descendantOrSelf);
	}

	public Formula new_parents(String q1, String q2, String file1, String file2, String root) throws Exception {
		return newNodes(q1, q2, file1, file2, root, this::parent);
	}

	public Formula new_siblings(String q, String file1, String file2, String root) throws Exception {
		return new_siblings(q, q, file1, file2, root);
	}

	public Formula new_siblings(String q1, String q2, String file1, String file2, String root) throws Exception {
		// Nodes that are siblings, before or after, of a selected node.
		return newNodes(q1, q2, file1, file2, root, x -> or(preceding_sibling(x), following_sibling(x)));
	}

	public Formula new_contents(String q, String file1, String file2, String root) throws Exception {
		// Only nodes strictly below the selected ones, without the nodes themselves, unlike
		// new_regions.
		return newNodes(q, q, file1, file2, root, this::descendant);
	}

	public Formula new_children(String q1, String q2, String file1, String file2, String root) throws Exception {
		return newNodes(q1, q2, file1, file2, root, this::child);
	}

	public Formula backward_incompatible(String file1, String file2, String root) throws Exception {
		// A document of file1's type that file2's type rejects; forward_incompatible swaps the two
		// roles.
		return non_subtype(type(file1, root), type(file2, root));
	}

	public Formula forward_incompatible(String file1, String file2, String root) throws Exception {
		return non_subtype(type(file2, root), type(file1, root));
	}

	/**
	 * Holds where neither the node nor anything below it satisfies f.
	 */
	public Formula exclude(Formula f) { return _pool.Negate(or(f, ancestor(f))); }

	private Formula non_containment(String query1, String query2, Formula context) throws Exception {
		// Both queries start from the same context, so the difference is taken over one set of
		// documents.
		return _pool.And(select(query1, context), _pool.Negate(select(query2, context)));
	}

	public Formula non_containment(String query1, String query2) throws Exception {
		// Without a schema, both queries start from the pool's context formula.
		return non_containment(query1, query2, _pool.get_context());
	}

	public Formula non_containment(String query1, String query2, String file, String root) throws Exception {
		return non_containment(query1, query2, type(file, root));
	}

	public Formula non_equivalence(String query1, String query2) throws Exception {
		// Holds where either query selects a node the other does not.
		return _pool.Or(non_containment(query1, query2), non_containment(query2, query1));
	}

	/** the elem nodes of the type's documents that the query misses */
	public Formula non_coverage(String query, String elem, String file, String root) throws Exception {
		Formula t = type(file, root);
		// A node named elem that is a node of the type or lies below one, and that the query does
		// not select.
		return _pool.And(_pool.Atomic(elem, Atomic.ELEMENT), _pool.And(descendantOrSelf(t), _pool.Negate(select(query, t))));
	}

	/**
	 * Holds where f holds and g fails: a counterexample to f implying g.
	 */
	public Formula non_subtype(Formula f, Formula g) { return _pool.And(f, _pool.Negate(g)); }

	/**
	 * ~f | g, the implication from f to g.
	 */
	public Formula function_type(Formula f, Formula g) { return _pool.Or(_pool.Negate(f), g); }

	/**
	 * f at this node and g at its next sibling.
	 */
	public Formula product_type(Formula f, Formula g) { return _pool.And(f, mod(2, g)); }

	/** the root of a document: no parent, no sibling */
	public Formula isd() {
		Formula t = _pool.getTrue();
		// No move -1 and no move -2 means the node has no parent; with no next sibling either, it
		// is the document root.
		return _pool.And(_pool.Negate(mod(-1, t)), _pool.And(_pool.Negate(mod(-2, t)), _pool.Negate(mod(2, t))));
	}

	public Formula wrap(Formula f) { return _pool.And(isd(), f); }

	/**
	 * A root with f at the root itself or somewhere below it: f occurs in some document.
	 */
	public Formula satisfiable(Formula f) { return wrap(or(f, ancestor(f))); }

	/**
	 * T has no element atoms, so every element name of f is reported.
	 */
	public Formula target_elements(Formula f) { return added(_pool.getTrue(), f, Atomic.ELEMENT); }

	/**
	 * The nodes whose children sequence matches the content-model expression: a variable per
	 * element occurrence says that this child and its following siblings match the rest.
	 */
	public Formula reg_exp(String re) throws Exception {
		RegExp parser = new RegExp(re);
		// choice is the top rule; anything left unread after it, such as a stray ')', is rejected.
		Expression e = parser.choice();
		if (parser._next < parser._re.length()) throw parser.error();
		// The automaton's first, last and follow sets hold indices into positions, and nullable
		// tells whether the empty sequence matches, which is all the loops below read.
		CFT2BTT.Automaton a = new CFT2BTT.Automaton(e);
		ArrayList<Variable> vars = new ArrayList<Variable>();
		// One variable per element occurrence, named after its element, so a,b,a asks the pool for
		// two variables named after a.
		for (ElementExp p : a.positions) vars.add(_pool.UniqueNaryFPVar(p.getNameClass().toString()));
		for (int p = 0; p < vars.size(); p++) {
			ArrayList<Formula> next = new ArrayList<Formula>();
			// A last position may end the sequence: the node has no next sibling.
			if (a.last.contains(p)) next.add(_pool.Negate(mod(2, _pool.getTrue())));
			for (int q : a.follow.get(p)) next.add(mod(2, vars.get(q)));
			// E.g. for a,b: position 0 gets $a = a & <2>$b and position 1 gets $b = b & ~<2>T.
			vars.get(p).setBoundFormula(_pool.And(_pool.Atomic(a.positions.get(p).getNameClass().toString(), Atomic.ELEMENT), or(next)));
		}
		ArrayList<Formula> first = new ArrayList<Formula>();
		// An expression that matches the empty sequence also accepts a node without children.
		if (a.nullable) first.add(_pool.Negate(mod(1, _pool.getTrue())));
		// Otherwise the first child must start a match at a first position.
		for (int p : a.first) first.add(mod(1, vars.get(p)));
		// Without positions no let is needed.
		if (vars.isEmpty()) return or(first);
		ArrayList<Variable> reversed = new ArrayList<Variable>(vars);
		// The list is reversed to the order the parser gives FP, so the let prints its variables
		// in position order.
		java.util.Collections.reverse(reversed);
		return _pool.FP(true, reversed, or(first));
	}

	/** reads names, ',', '|', '*', '+', '?' and parentheses into an MSV expression */
	private static class RegExp {
		private final String _source, _re;
		private int _next = 0;
		private final ExpressionPool _pool = new ExpressionPool();

		RegExp(String re) {
			_source = re;
			// Whitespace is removed before parsing, so 'a b' reads as the single name 'ab'.
			_re = re.replaceAll("\\s+", "");
		}

		/**
		 * The message quotes the source as given, not the copy without whitespace.
		 */
		Exception error() { return new Exception("Malformed regular expression '" + _source + "'."); }

		boolean accept(char c) {
			// Consumes c only when it is the next character; past the end it returns false.
			if (_next >= _re.length() || _re.charAt(_next) != c) return false;
			_next++;
			return true;
		}

		Expression choice() throws Exception {
			// Sequences joined by '|', grouped to the left: a|b|c becomes choice(choice(a,b),c).
			Expression e = sequence();
			while (accept('|')) e = _pool.createChoice(e, sequence());
			return e;
		}

		Expression sequence() throws Exception {
			// ',' binds tighter than '|' and also groups to the left.
			Expression e = postfix();
			while (accept(',')) e = _pool.createSequence(e, postfix());
			return e;
		}

		Expression postfix() throws Exception {
			Expression e;
			if (accept('(')) {
				e = choice();
				if (!accept(')')) throw error();
			}
			else {
				// A name is a run of letters, digits, '_', '.' and '-'; unlike a name of the
				// formula lexer, it may start with a digit.
				int start = _next;
				while (_next < _re.length() && (Character.isLetterOrDigit(_re.charAt(_next)) || "_.-".indexOf(_re.charAt(_next)) >= 0)) _next++;
				// An empty name, as in 'a,,b' or a leading '*', is malformed.
				if (start == _next) throw error();
				// The content is epsilon, so an element stands for its name alone.
				e = new ElementPattern(new LocalNameClass(_re.substring(start, _next)), Expression.epsilon);
			}
			// Postfix operators repeat and apply innermost first: a*? is optional(zeroOrMore(a)).
			while (true) {
				if (accept('*')) e = _pool.createZeroOrMore(e);
				else if (accept('+')) e = _pool.createOneOrMore(e);
				else if (accept('?')) e = _pool.createOptional(e);
				else return e;
			}
		}
	}

	/** the nodes that a template match pattern of the stylesheet selects in any document */
	public Formula xslt(String file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// getElementsByTagNameNS below only finds the templates when the parser is namespace
		// aware.
		factory.setNamespaceAware(true);
		NodeList templates = factory.newDocumentBuilder().parse(new File(file))
			.getElementsByTagNameNS("http://www.w3.org/1999/XSL/Transform", "template");
		ArrayList<Formula> matches = new ArrayList<Formula>();
		for (int i = 0; i < templates.getLength(); i++) {
			// getAttribute gives an empty string when the attribute is missing, so templates
			// without a match pattern are skipped.
			String match = ((Element) templates.item(i)).getAttribute("match");
			// Each pattern is selected from T, from any node and not from a schema.
			if (!match.isEmpty()) matches.add(select(match, _pool.getTrue()));
		}
		// A stylesheet without match patterns gives F.
		return or(matches);
	}
}
