/*
 * Base of the formulas without subformulas: they have no variables, are always guarded and return
 * themselves from every transformation, so a subclass only has to print itself.
 */
package fr.dalrirex.wam.treelogic.formulas;

import fr.dalrirex.wam.treelogic.preliminaries.SetofVariables;

import java.util.Collection;
import java.util.Map;

/** A formula without subformulas: T, F or an atom. */
public abstract class Constant extends Formula {

	protected int level() { return ATOM; }

	public SetofVariables getFreeVariables() { return new SetofVariables(); }

	public SetofVariables getAllVariablesOccurences() { return new SetofVariables(); }

	public boolean areVariablesGuarded() { return true; }

	public Formula removeZeroModalities() { return this; }

	public Formula substitute(Map<Variable, Formula> map) { return this; }

	/**
	 * Atomic overrides this to report its own name.
	 */
	public void addAtoms(int kind, Collection<String> names) {}
}
