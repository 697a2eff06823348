/*
 * Base of the prefix operators: it prints the operator right before its operand at the PREFIX
 * level and forwards every operation to that single operand, rebuilding through make. EMod
 * overrides guarding and zero removal, while Not keeps these defaults.
 */
package fr.dalrirex.wam.treelogic.formulas;

import fr.dalrirex.wam.treelogic.preliminaries.SetofVariables;

import java.util.Collection;
import java.util.Map;

/** A prefix operator applied to one formula. */
public abstract class Unary extends Formula {

	protected final Formula _sub;

	protected Unary(Formula sub) { _sub = sub; }

	protected abstract Formula make(Formula sub);

	protected abstract String operator();

	protected int level() { return PREFIX; }

	/**
	 * E.g. Not of an And prints ~(a & b), but Not of Not prints ~~a, because the inner operand is
	 * already at the PREFIX level.
	 */
	protected String print() { return operator() + _sub.toString(PREFIX); }

	public SetofVariables getFreeVariables() { return _sub.getFreeVariables(); }

	public SetofVariables getAllVariablesOccurences() { return _sub.getAllVariablesOccurences(); }

	public boolean areVariablesGuarded() { return _sub.areVariablesGuarded(); }

	public Formula removeZeroModalities() { return make(_sub.removeZeroModalities()); }

	public Formula substitute(Map<Variable, Formula> map) { return make(_sub.substitute(map)); }

	public void addAtoms(int kind, Collection<String> names) { _sub.addAtoms(kind, names); }
}
