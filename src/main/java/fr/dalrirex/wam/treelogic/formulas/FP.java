/*
 * An n-ary least or greatest fixpoint whose bound formulas are stored in the Variable objects, not
 * in this class. The constructor marks each variable as having a binder, which
 * Variable.areVariablesGuarded uses to report an unguarded recursion while the variable is still
 * open. Every operation visits the bound formulas as well as the body, and substitute builds fresh
 * variables so that the copy shares no mutable binding with this let.
 */
package fr.dalrirex.wam.treelogic.formulas;

import fr.dalrirex.wam.treelogic.preliminaries.SetofVariables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The n-ary fixpoint let $x = f, $y = g in body. The variables are kept in the order the parser
 * gives them, which is the reverse of the source order, so they print from the last one.
 */
public class FP extends Formula {

	private final boolean _least;
	protected final ArrayList<Variable> _vars;
	protected final Formula _body;

	public FP(boolean least, ArrayList<Variable> vars, Formula body) {
		_least = least;
		_vars = vars;
		_body = body;
		// The mark is permanent; from now on, while the variable stays open, any occurrence of it
		// outside a real move reports unguarded.
		for (Variable v : vars) v.setBinder();
	}

	protected int level() { return LET; }

	protected String print() {
		String s = "let ";
		// The loop runs backwards so the output restores the source order the parser reversed;
		// e.g. the list [$y, $x] prints let $x = ..., $y = ....
		for (int i = _vars.size() - 1; i >= 0; i--) {
			Variable v = _vars.get(i);
			// Bindings print at the VALUES level, so a let used as a binding is parenthesised
			// while value lists and disjunctions are not.
			s += v.getStringRepresentation() + " = " + v.getBoundFormula().toString(VALUES) + (i > 0 ? ", " : "");
		}
		// The body prints at the LET level and is therefore never parenthesised.
		return s + " in " + _body.toString(LET);
	}

	public SetofVariables getFreeVariables() {
		SetofVariables s = _body.getFreeVariables();
		for (Variable v : _vars) s.addVariablesOnce(v.getBoundFormula().getFreeVariables());
		// The bound variables are removed only after the free variables of the bindings are added,
		// so references from one binding to a sibling variable are dropped as well.
		s.removeAll(_vars);
		return s;
	}

	public SetofVariables getAllVariablesOccurences() {
		SetofVariables s = _body.getAllVariablesOccurences();
		for (Variable v : _vars) s.addAll(v.getBoundFormula().getAllVariablesOccurences());
		// Nothing is removed here: occurrences of the bound variables count too.
		return s;
	}

	public boolean areVariablesGuarded() {
		for (Variable v : _vars) {
			if (!v.getBoundFormula().areVariablesGuarded()) return false;
		}
		return _body.areVariablesGuarded();
	}

	public Formula removeZeroModalities() {
		return new FP(_least, _vars, _body.removeZeroModalities());
	}

	/** the bound variables are renewed, so that the copy does not share them with this let */
	public Formula substitute(Map<Variable, Formula> map) {
		// The caller's map is copied so this let's renamings do not leak into the formulas beside
		// it.
		Map<Variable, Formula> m = new HashMap<Variable, Formula>(map);
		ArrayList<Variable> vars = new ArrayList<Variable>();
		for (Variable v : _vars) {
			Variable w = new Variable(v.getName(), null);
			// A fresh variable is closed at once, so its occurrences are never reported unguarded.
			w.close();
			m.put(v, w);
			vars.add(w);
		}
		// The bindings are substituted only after every fresh variable is in m, so mutual
		// references follow the renaming: $x = <1>$y becomes $x' = <1>$y'.
		for (int i = 0; i < vars.size(); i++) vars.get(i).setBoundFormula(_vars.get(i).getBoundFormula().substitute(m));
		return new FP(_least, vars, _body.substitute(m));
	}

	public void addAtoms(int kind, Collection<String> names) {
		for (Variable v : _vars) v.getBoundFormula().addAtoms(kind, names);
		_body.addAtoms(kind, names);
	}
}
