/*
 * The constant true, printed T; the predicates pass it as a context or color that constrains
 * nothing.
 */
package fr.dalrirex.wam.treelogic.formulas;

public class True extends Constant {

	protected String print() { return "T"; }
}
