/*
 * Uses separate maps for elements and attributes, so an element and an attribute with the same
 * name are two different terminals.
 */
package fr.dalrirex.wam.treetypes.grammar;

import java.util.HashMap;

/** The element and attribute names of a TG, one terminal per name and node type. */
public class TerminalPool {

	private TG _tg;
	private HashMap<String, Terminal> _elements = new HashMap<String, Terminal>();
	private HashMap<String, Terminal> _attributes = new HashMap<String, Terminal>();

	public TerminalPool(TG tg) {
		_tg = tg;
	}

	/** the terminal of that name and node type (0 element, 1 attribute), added if new */
	public Terminal addTerminal(String name, int nodetype) {
		// Any node type other than 0 goes to the attribute map.
		HashMap<String, Terminal> map = nodetype == 0 ? _elements : _attributes;
		Terminal t = map.get(name);
		if (t == null) {
			t = new Terminal(_tg, name, nodetype);
			map.put(name, t);
		}
		return t;
	}

	/**
	 * Counts the distinct names of each kind.
	 */
	public int elementCount() { return _elements.size(); }

	public int attributeCount() { return _attributes.size(); }
}
