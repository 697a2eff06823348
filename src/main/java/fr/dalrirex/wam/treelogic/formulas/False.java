/*
 * The constant false, printed F at the atom level and so never parenthesised.
 */
package fr.dalrirex.wam.treelogic.formulas;

public class False extends Constant {

	protected String print() { return "F"; }
}
