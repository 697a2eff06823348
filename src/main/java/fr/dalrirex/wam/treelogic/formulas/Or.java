/*
 * Disjunction, printed a | b, together with the helper that And uses to recognise a tree of quoted
 * attribute values.
 */
package fr.dalrirex.wam.treelogic.formulas;

public class Or extends Binary {

	public Or(Formula left, Formula right) { super(left, right); }

	protected Formula make(Formula left, Formula right) { return new Or(left, right); }

	protected String operator() { return "|"; }

	protected int level() { return OR; }

	/** the values of an attribute value list "v" | "w", or null when this is not one */
	String printValues() {
		// Both sides must be value lists, so a single operand anywhere in the tree that is not a
		// value makes the whole result null.
		String l = values(_left), r = values(_right);
		return l == null || r == null ? null : l + " | " + r;
	}

	static String values(Formula f) {
		if (f instanceof Or) return ((Or) f).printValues();
		// Only VALUE atoms count, and only their quoted value is printed; their attribute name is
		// left out.
		if (f instanceof Atomic && ((Atomic) f).getKind() == Atomic.VALUE) return ((Atomic) f).printValue();
		return null;
	}
}
