/*
 * Abstract syntax tree of the tree-logic formulas. Printing goes by precedence levels: each node
 * reports its own level and prints itself, and toString wraps the result in parentheses when the
 * surrounding operator asks for a tighter level. The other operations recurse through the
 * subclasses, either collecting facts (variables, atom names) or building a new tree.
 */
package fr.dalrirex.wam.treelogic.formulas;

import fr.dalrirex.wam.treelogic.preliminaries.SetofVariables;

import java.util.Collection;
import java.util.Map;

/**
 * A tree logic formula. Formulas are immutable, except for the bound formula of a Variable.
 * getStringRepresentation prints the input syntax of the formula parser, so its output parses again.
 */
public abstract class Formula {

	/** printing levels: an operand below the level its operator asks for gets parentheses */
	protected static final int LET = 0, VALUES = 1, OR = 2, AND = 3, PREFIX = 5, ATOM = 6;

	public String getStringRepresentation() {
		return toString(LET);
	}

	/** this formula printed where the surrounding operator asks for the given level */
	protected String toString(int level) {
		String s = print();
		// E.g. an Or, level 2, printed as an operand of And asks for level 3 and gets (a | b);
		// printed at the top level LET it stays bare.
		return level() < level ? "(" + s + ")" : s;
	}

	protected abstract int level();

	protected abstract String print();

	/** the variables that occur free, each once */
	public abstract SetofVariables getFreeVariables();

	/** every occurrence of a variable, bound or free, with repetitions */
	public abstract SetofVariables getAllVariablesOccurences();

	/** false when a variable of the let being checked occurs outside any modality other than <0> */
	public abstract boolean areVariablesGuarded();

	/** the same formula with every <0>f replaced by f */
	public abstract Formula removeZeroModalities();

	/** the formula with each variable of the map replaced by its image */
	public abstract Formula substitute(Map<Variable, Formula> map);

	/** adds the names of the atoms of the given kind (see Atomic) */
	public abstract void addAtoms(int kind, Collection<String> names);
}
