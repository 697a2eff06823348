/*
 * A fixpoint variable that is both a leaf of the formula tree and the holder of its binding, the
 * only mutable part of a formula. The guard check combines two flags, open until a let closes the
 * variable and binder once an FP has been built over it, and reports only a variable that has
 * both. Variables compare by identity, so substitution maps and sets tell apart two variables with
 * the same name.
 */
package fr.dalrirex.wam.treelogic.formulas;

import fr.dalrirex.wam.treelogic.preliminaries.SetofVariables;

import java.util.Collection;
import java.util.Map;

/**
 * A fixpoint variable, printed $name. It stays open while its let is being read; the let closes it.
 * The bound formula is the one its let gives it.
 */
public class Variable extends Formula {

	private final String _name;
	private Formula _bound;
	private boolean _open = true;
	/** set once a let has been built over this variable */
	private boolean _binder = false;

	public Variable(String name, Formula bound) {
		_name = name;
		_bound = bound;
	}

	public String getName() { return _name; }

	public boolean isOpen() { return _open; }

	public void close() { _open = false; }

	public Formula getBoundFormula() { return _bound; }

	public void setBoundFormula(Formula f) { _bound = f; }

	void setBinder() { _binder = true; }

	protected int level() { return ATOM; }

	protected String print() { return "$" + _name; }

	public SetofVariables getFreeVariables() {
		SetofVariables s = new SetofVariables();
		// The variable reports itself even inside its own let; FP removes its bound variables from
		// the set.
		s.add(this);
		return s;
	}

	public SetofVariables getAllVariablesOccurences() { return getFreeVariables(); }

	/** the variables of the let under check are the open ones that already have their let */
	public boolean areVariablesGuarded() { return !(_open && _binder); }

	public Formula removeZeroModalities() { return this; }

	public Formula substitute(Map<Variable, Formula> map) {
		// No equals is overridden in Variable or Formula, so the lookup matches this very object
		// and not another variable with the same name.
		Formula f = map.get(this);
		return f == null ? this : f;
	}

	/**
	 * Bindings are not followed here; FP visits them through its list of variables.
	 */
	public void addAtoms(int kind, Collection<String> names) {}
}
