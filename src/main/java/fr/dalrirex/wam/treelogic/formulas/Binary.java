/*
 * Base of the two-operand connectives: it prints both operands around the operator and sends every
 * structural operation to both sides, rebuilding through make so the result keeps the subclass's
 * operator. Subclasses provide make, operator and level.
 */
package fr.dalrirex.wam.treelogic.formulas;

import fr.dalrirex.wam.treelogic.preliminaries.SetofVariables;

import java.util.Collection;
import java.util.Map;

/** A formula with two operands, left associative when printed. */
public abstract class Binary extends Formula {

	protected final Formula _left, _right;

	protected Binary(Formula left, Formula right) {
		_left = left;
		_right = right;
	}

	/** the same operator on other operands */
	protected abstract Formula make(Formula left, Formula right);

	protected abstract String operator();

	protected String print() {
		// The right operand asks for one level more, so a right operand of the same operator is
		// parenthesised: And(And(a,b),c) prints a & b & c, but And(a,And(b,c)) prints a & (b & c).
		return _left.toString(level()) + " " + operator() + " " + _right.toString(level() + 1);
	}

	public SetofVariables getFreeVariables() {
		// The left set is reused as the result, and addVariablesOnce merges the right one into it,
		// keeping each free variable once as Formula requires.
		SetofVariables s = _left.getFreeVariables();
		s.addVariablesOnce(_right.getFreeVariables());
		return s;
	}

	public SetofVariables getAllVariablesOccurences() {
		SetofVariables s = _left.getAllVariablesOccurences();
		// addAll keeps repetitions, because this method counts occurrences.
		s.addAll(_right.getAllVariablesOccurences());
		return s;
	}

	public boolean areVariablesGuarded() {
		return _left.areVariablesGuarded() && _right.areVariablesGuarded();
	}

	public Formula removeZeroModalities() {
		return make(_left.removeZeroModalities(), _right.removeZeroModalities());
	}

	public Formula substitute(Map<Variable, Formula> map) {
		return make(_left.substitute(map), _right.substitute(map));
	}

	public void addAtoms(int kind, Collection<String> names) {
		_left.addAtoms(kind, names);
		_right.addAtoms(kind, names);
	}
}
