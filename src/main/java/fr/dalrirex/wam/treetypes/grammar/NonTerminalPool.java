/*
 * Keeps a list for order and index access and a name map for lookup, and addSymbol and
 * removeSymbol keep the two in step.
 */
package fr.dalrirex.wam.treetypes.grammar;

import java.util.ArrayList;
import java.util.HashMap;

/** The non-terminals of a TG, one per name, in the order they were added. */
public class NonTerminalPool {

	private TG _tg;
	private ArrayList<NonTerminal> _symbols = new ArrayList<NonTerminal>();
	private HashMap<String, NonTerminal> _byName = new HashMap<String, NonTerminal>();

	public NonTerminalPool(TG tg) {
		_tg = tg;
	}

	/** the non-terminal of that name, added if there is none yet */
	public NonTerminal addSymbol(String name) {
		NonTerminal nt = _byName.get(name);
		if (nt == null) {
			nt = new NonTerminal(_tg, name);
			_byName.put(name, nt);
			// A name already present returns the same object, so every use of a name shares one
			// NonTerminal.
			_symbols.add(nt);
		}
		return nt;
	}

	public void removeSymbol(NonTerminal nt) {
		_symbols.remove(nt);
		// Removal shifts the indices that symbolName uses for every later symbol.
		_byName.remove(nt.getName());
	}

	public int symbolCount() { return _symbols.size(); }

	public String symbolName(int i) { return _symbols.get(i).getName(); }
}
