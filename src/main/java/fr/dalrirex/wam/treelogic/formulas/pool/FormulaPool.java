/*
 * Creates formula nodes for the rest of the program and keeps two kinds of named state: the newest
 * Variable under each name, and predicate definitions stored as a parameter list plus a body. The
 * constants T, F and the context mark are built once per pool. Code that compares a formula with
 * getTrue() by identity, as BTT2TreeLogic does, therefore recognizes only the pool's own instance.
 * A predicate must be registered before predicateCall can expand it, and a call substitutes the
 * arguments into the stored body by parameter position.
 */
package fr.dalrirex.wam.treelogic.formulas.pool;

import fr.dalrirex.wam.treelogic.formulas.And;
import fr.dalrirex.wam.treelogic.formulas.Atomic;
import fr.dalrirex.wam.treelogic.formulas.EMod;
import fr.dalrirex.wam.treelogic.formulas.FP;
import fr.dalrirex.wam.treelogic.formulas.False;
import fr.dalrirex.wam.treelogic.formulas.Formula;
import fr.dalrirex.wam.treelogic.formulas.Not;
import fr.dalrirex.wam.treelogic.formulas.Or;
import fr.dalrirex.wam.treelogic.formulas.True;
import fr.dalrirex.wam.treelogic.formulas.Variable;
import fr.dalrirex.wam.treelogic.preliminaries.SetofVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Builds the formulas of one program and keeps its variables and predicate definitions. */
public class FormulaPool {

	private final Formula _true = new True();
	private final Formula _false = new False();
	private final Formula _context = new Atomic("", Atomic.MARK, null);

	/** the newest variable of each name */
	private final Map<String, Variable> _variables = new HashMap<String, Variable>();
	/**
	 * Keyed by predicate name, like _bodies; registerPredicate writes both maps together, so a
	 * name found in one is found in the other.
	 */
	private final Map<String, SetofVariables> _parameters = new HashMap<String, SetofVariables>();
	private final Map<String, Formula> _bodies = new HashMap<String, Formula>();

	public Formula getTrue() { return _true; }

	public Formula getFalse() { return _false; }

	/** the context mark, printed # */
	public Formula get_context() { return _context; }

	/** kind 0 element name, 1 named mark, 2 attribute */
	public Formula Atomic(String name, int kind) { return new Atomic(name, kind, null); }

	/** the attribute att with the given value */
	public Formula Atomic(String att, String value) { return new Atomic(att, Atomic.VALUE, value); }

	public Formula And(Formula f, Formula g) { return new And(f, g); }

	public Formula Or(Formula f, Formula g) { return new Or(f, g); }

	public Formula Negate(Formula f) { return new Not(f); }

	public Formula EMod(Integer p, Formula f) { return new EMod(p, f); }

	/**
	 * Returns null for a name that no FreshNaryFPVar or UniqueNaryFPVar call has used.
	 */
	public Variable GetNaryFPVarFromUserGivenName(String name) { return _variables.get(name); }

	/** a new open variable, the newest of its name */
	public Variable FreshNaryFPVar(String name, Formula bound) {
		Variable v = new Variable(name, bound);
		// Replaces any earlier variable of the same name in the map, so later lookups by name see
		// only this one.
		_variables.put(name, v);
		return v;
	}

	/** a new closed variable under a name no variable had yet, for the formulas the program derives */
	public Variable UniqueNaryFPVar(String name) {
		String n = name;
		// Tries name, then name_1, name_2 and so on until no variable in the map has it: with x
		// and x_1 taken, the new variable is x_2.
		for (int i = 1; _variables.containsKey(n); i++) n = name + "_" + i;
		Variable v = FreshNaryFPVar(n, null);
		v.close();
		return v;
	}

	public Formula FP(boolean least, ArrayList<Variable> vars, Formula body) { return new FP(least, vars, body); }

	public void registerPredicate(String name, SetofVariables params, Formula body) {
		// A second registration under the same name overwrites both the parameters and the body.
		_parameters.put(name, params);
		_bodies.put(name, body);
	}

	/** the body of the predicate with each parameter replaced by the argument at its position */
	public Formula predicateCall(String name, ArrayList<Formula> args) throws Exception {
		SetofVariables params = _parameters.get(name);
		if (params == null) throw new Exception("Unknown predicate '" + name + "'.");
		if (params.size() != args.size()) {
			throw new Exception("Predicate '" + name + "' takes " + params.size() + " argument(s), not " + args.size() + ".");
		}
		Map<Variable, Formula> map = new HashMap<Variable, Formula>();
		// Parameter i maps to argument i, so a predicate with parameters (x, y) called with (a, b)
		// sends x to a and y to b.
		for (int i = 0; i < args.size(); i++) map.put(params.get(i), args.get(i));
		return _bodies.get(name).substitute(map);
	}
}
