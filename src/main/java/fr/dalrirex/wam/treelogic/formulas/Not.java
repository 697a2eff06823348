/*
 * Negation, printed ~f; at the PREFIX level a binary operand keeps its parentheses, as in ~(a &
 * b).
 */
package fr.dalrirex.wam.treelogic.formulas;

public class Not extends Unary {

	public Not(Formula sub) { super(sub); }

	protected Formula make(Formula sub) { return new Not(sub); }

	protected String operator() { return "~"; }
}
