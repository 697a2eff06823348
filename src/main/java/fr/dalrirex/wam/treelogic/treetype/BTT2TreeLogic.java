/*
 * Walks a BTT's rules twice. The first pass marks non-terminals that have an epsilon rule as
 * nullable and gives each left-hand side of an element rule one fresh closed variable from the
 * pool. The second pass builds each element rule's formula and ORs it into the bound formula of
 * its left-hand side's variable. The result is a least fixpoint over those variables whose body is
 * the start symbol's variable. Non-terminals are changed in place, so one that already carries a
 * variable keeps it and is not listed again.
 */
package fr.dalrirex.wam.treelogic.treetype;

import com.sun.msv.grammar.AttributeExp;
import com.sun.msv.grammar.BinaryExp;
import com.sun.msv.grammar.ChoiceExp;
import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.OtherExp;
import com.sun.msv.grammar.ReferenceExp;
import com.sun.msv.grammar.SequenceExp;
import com.sun.msv.grammar.UnaryExp;

import fr.dalrirex.wam.treelogic.formulas.Formula;
import fr.dalrirex.wam.treelogic.formulas.Variable;
import fr.dalrirex.wam.treelogic.formulas.pool.FormulaPool;
import fr.dalrirex.wam.treetypes.binary.Binary_ProdRule;
import fr.dalrirex.wam.treetypes.binary.btt.BTT;
import fr.dalrirex.wam.treetypes.grammar.NonTerminal;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Translates a BTT into a let formula with one variable per non-terminal that has element rules.
 * A rule X -> a(Y, Z) gives a & attributes & (first child in Y) & (next sibling in Z); an empty
 * hedge is ~<1>T or ~<2>T, and a non-terminal that may also be empty gives ~<p>T | <p>$Y.
 */
public class BTT2TreeLogic {

	private BTT _btt;
	private Formula _color;
	private boolean _conjunct;
	private PrintStream _out;
	private FormulaPool _pool;

	public BTT2TreeLogic(BTT btt, Formula color, boolean conjunct, PrintStream out, FormulaPool pool) {
		_btt = btt;
		_color = color;
		_conjunct = conjunct;
		_out = out;
		_pool = pool;
	}

	/**
	 * With conjunct, color holds at every element of the type; otherwise it holds at the start.
	 * A type without rules for its start symbol is F.
	 */
	public Formula convertBTT2MUwithLet(BTT btt, Formula color, boolean conjunct, boolean display) {
		ArrayList rules = btt.getProdRules();
		ArrayList<Variable> vars = new ArrayList<Variable>();
		for (Object o : rules) {
			Binary_ProdRule r = (Binary_ProdRule) o;
			NonTerminal nt = r.get_lhs();
			// The flag is only recorded here; move reads it to also allow an absent child or
			// sibling hedge.
			if (r.is_epsilon()) nt.setnullabledefinition(true);
			else if (nt.getTranslatedVariable() == null) {
				Variable v = _pool.UniqueNaryFPVar(nt.getName().substring(1));
				nt.setTranslatedVariable(v);
				// Inserting at the front lists the variables in reverse rule order.
				vars.add(0, v);
			}
		}
		NonTerminal start = btt.getStartSymbol();
		// This happens when the start symbol has only epsilon rules or none at all, since no
		// variable was made for it.
		if (start.getTranslatedVariable() == null) return _pool.getFalse();
		// Identity test: only the pool's own T instance counts as no colour.
		boolean colored = color != _pool.getTrue();
		for (Object o : rules) {
			Binary_ProdRule r = (Binary_ProdRule) o;
			if (r.is_epsilon()) continue;
			Formula f = _pool.Atomic(r.get_label().getName(), 0);
			if (colored && conjunct) f = _pool.And(f, color);
			Formula attributes = attributes(r.get_attributes());
			if (attributes != null) f = _pool.And(f, attributes);
			f = _pool.And(f, _pool.And(move(1, r.get_child()), move(2, r.get_sibling())));
			Variable v = r.get_lhs().getTranslatedVariable();
			// Several rules of one non-terminal become a disjunction in rule order: with X -> a(Y,
			// Z) and X -> b(Y, Z), the variable of X is bound to the a formula | the b formula.
			v.setBoundFormula(v.getBoundFormula() == null ? f : _pool.Or(v.getBoundFormula(), f));
		}
		Formula body = start.getTranslatedVariable();
		if (colored && !conjunct) body = _pool.And(color, body);
		btt.detach_info8();
		return _pool.FP(true, vars, body);
	}

	/** the nodes whose move p leads to a hedge of nt */
	private Formula move(int p, NonTerminal nt) {
		Formula none = _pool.Negate(_pool.EMod(p, _pool.getTrue()));
		Variable v = nt.getTranslatedVariable();
		if (v == null) return none;
		Formula some = _pool.EMod(p, v);
		// For p = 1 this is about the first child, for p = 2 the next sibling. For a nullable Y
		// with a variable, move(1, Y) is ~<1>T | <1>Y. For $Epsilon, which gets no variable,
		// move(2, $Epsilon) is ~<2>T, so an element rule with $Epsilon as sibling requires that
		// there be no next sibling.
		return nt.getnullabledefinition() ? _pool.Or(none, some) : some;
	}

	/** the attributes an element's attribute expression allows, or null for none */
	private Formula attributes(Expression e) {
		if (e instanceof AttributeExp) return _pool.Atomic(((AttributeExp) e).getNameClass().toString(), 2);
		if (e instanceof ReferenceExp) return attributes(((ReferenceExp) e).exp);
		if (e instanceof OtherExp) return attributes(((OtherExp) e).exp);
		if (e instanceof UnaryExp) return attributes(((UnaryExp) e).exp);
		if (e instanceof ChoiceExp || e instanceof SequenceExp) {
			Formula a = attributes(((BinaryExp) e).exp1), b = attributes(((BinaryExp) e).exp2);
			// an empty branch of a choice, such as the one of an optional attribute, requires nothing
			if (e instanceof ChoiceExp && (a == null) != (b == null)) return _pool.Or(a == null ? _pool.getTrue() : a, b == null ? _pool.getTrue() : b);
			// When both sides are null the result is null, so an element without attributes adds
			// no conjunct.
			if (a == null || b == null) return a == null ? b : a;
			return e instanceof ChoiceExp ? _pool.Or(a, b) : _pool.And(a, b);
		}
		return null;
	}
}
