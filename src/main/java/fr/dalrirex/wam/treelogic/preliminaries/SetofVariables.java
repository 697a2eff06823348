/*
 * addVariablesOnce appends the variables of s in their order and skips any that contains already
 * finds here, so merging the same set twice adds nothing.
 */
package fr.dalrirex.wam.treelogic.preliminaries;

import fr.dalrirex.wam.treelogic.formulas.Variable;

import java.util.ArrayList;

/** A list of variables, compared by identity. */
public class SetofVariables extends ArrayList<Variable> {

	/** adds each variable of s that is not already here */
	public void addVariablesOnce(SetofVariables s) {
		for (Variable v : s) {
			if (!contains_variable(v)) add(v);
		}
	}

	public boolean contains_variable(Variable v) {
		return contains(v);
	}
}
