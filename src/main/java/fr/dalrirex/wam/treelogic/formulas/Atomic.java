/*
 * An atom whose integer kind decides how it prints, at which precedence level, and whether
 * addAtoms reports its name.
 */
package fr.dalrirex.wam.treelogic.formulas;

import java.util.Collection;

/**
 * An atom. Kind 0 is an element name, 1 a named mark (#name; the empty name is the context #),
 * 2 an attribute (@name), 3 an attribute with a value (@name = "value").
 */
public class Atomic extends Constant {

	/**
	 * The same codes are passed to Formula.addAtoms to choose which kind of name is collected.
	 */
	public static final int ELEMENT = 0, MARK = 1, ATTRIBUTE = 2, VALUE = 3;

	private final String _name;
	private final int _kind;
	private final String _value;

	public Atomic(String name, int kind, String value) {
		_name = name;
		_kind = kind;
		_value = value;
	}

	public String getName() { return _name; }

	public int getKind() { return _kind; }

	/** the quoted value of a kind 3 atom */
	String printValue() { return "\"" + _value + "\""; }

	/**
	 * A valued attribute prints with '=' and so sits at the VALUES level, like the value lists And
	 * prints, and is parenthesised inside & and |.
	 */
	protected int level() { return _kind == VALUE ? VALUES : ATOM; }

	protected String print() {
		switch (_kind) {
		case MARK: return "#" + _name;
		// A bare attribute prints as a test for any value, the form And.values looks for on its
		// left.
		case ATTRIBUTE: return "@" + _name + " = *";
		case VALUE: return "@" + _name + " = " + printValue();
		default: return _name;
		}
	}

	public void addAtoms(int kind, Collection<String> names) {
		// The contains check keeps each name once in the collection, whatever collection the
		// caller passes.
		if (kind == _kind && !names.contains(_name)) names.add(_name);
	}
}
