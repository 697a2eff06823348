/*
 * Conjunction, printed f & g, except that an attribute test of any value joined to a list of
 * quoted values prints back in the short value-list form.
 */
package fr.dalrirex.wam.treelogic.formulas;

public class And extends Binary {

	public And(Formula left, Formula right) { super(left, right); }

	protected Formula make(Formula left, Formula right) { return new And(left, right); }

	protected String operator() { return "&"; }

	/** @a = * & (@a = "v" | @a = "w"), as the parser builds @a = "v" | "w", prints that way */
	private String values() {
		// Only a bare attribute atom on the left qualifies; e.g. @a = * & ("v" | "w") gives '@a =
		// "v" | "w"', and a right side that is not made only of value atoms gives null.
		if (!(_left instanceof Atomic) || ((Atomic) _left).getKind() != Atomic.ATTRIBUTE) return null;
		String v = Or.values(_right);
		return v == null ? null : "@" + ((Atomic) _left).getName() + " = " + v;
	}

	/**
	 * The value-list form takes the VALUES level, so it is parenthesised as an operand of & or |.
	 */
	protected int level() { return values() == null ? AND : VALUES; }

	protected String print() {
		String v = values();
		return v == null ? super.print() : v;
	}
}
