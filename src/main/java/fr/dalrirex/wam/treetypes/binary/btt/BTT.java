/*
 * Adds two rule-level operations to the TG base, both of which rewrite the inherited _prodrules
 * list in place. replace redirects right-hand uses of one non-terminal to another.
 * eliminate_useless_nts trims the grammar to the rules that can produce a hedge and that the start
 * symbol reaches, then drops the non-terminals it no longer reaches.
 */
package fr.dalrirex.wam.treetypes.binary.btt;

import fr.dalrirex.wam.treetypes.binary.Binary_ProdRule;
import fr.dalrirex.wam.treetypes.grammar.NonTerminal;
import fr.dalrirex.wam.treetypes.grammar.TG;

import java.util.ArrayList;
import java.util.HashSet;

/** A binary tree type: a TG whose rules are Binary_ProdRules. */
public class BTT extends TG {

	/** the terminals are those of the source grammar */
	public BTT(TG source) {
		_terminals = source.getTerminals();
	}

	/** every use of a on a right-hand side becomes a use of b */
	public void replace(NonTerminal a, NonTerminal b) {
		for (int i = 0; i < _prodrules.size(); i++) {
			Binary_ProdRule r = (Binary_ProdRule) _prodrules.get(i);
			// Left-hand sides and epsilon rules are left alone; a rule that uses a as both child
			// and sibling gets b in both places.
			if (!r.is_epsilon() && (r.get_child() == a || r.get_sibling() == a)) {
				_prodrules.set(i, new Binary_ProdRule(r.get_lhs(), r.get_label(),
					r.get_child() == a ? b : r.get_child(), r.get_sibling() == a ? b : r.get_sibling(), r.get_attributes()));
			}
		}
	}

	/**
	 * Removes the rules that use a non-terminal deriving no hedge, then the rules of non-terminals
	 * the start symbol does not reach, and the non-terminals left without use.
	 */
	public void eliminate_useless_nts() {
		HashSet<NonTerminal> productive = new HashSet<NonTerminal>();
		// The epsilon non-terminal counts as productive from the outset; another becomes
		// productive once one of its rules is epsilon or has a productive child and sibling. With
		// X -> a(Y, $Epsilon) listed before Y -> $Epsilon, Y joins on the first pass and X on the
		// second.
		productive.add(getEpsilonNT());
		boolean changed = true;
		while (changed) {
			changed = false;
			for (Object o : _prodrules) {
				Binary_ProdRule r = (Binary_ProdRule) o;
				if (!productive.contains(r.get_lhs()) && (r.is_epsilon()
						|| (productive.contains(r.get_child()) && productive.contains(r.get_sibling())))) {
					changed = productive.add(r.get_lhs());
				}
			}
		}
		ArrayList kept = new ArrayList();
		for (Object o : _prodrules) {
			Binary_ProdRule r = (Binary_ProdRule) o;
			if (r.is_epsilon() || (productive.contains(r.get_child()) && productive.contains(r.get_sibling()))) kept.add(r);
		}
		HashSet<NonTerminal> reached = new HashSet<NonTerminal>();
		reached.add(getStartSymbol());
		changed = true;
		while (changed) {
			changed = false;
			for (Object o : kept) {
				Binary_ProdRule r = (Binary_ProdRule) o;
				// Epsilon rules reach nothing; an element rule reaches its child and its sibling.
				if (reached.contains(r.get_lhs()) && !r.is_epsilon()) {
					changed |= reached.add(r.get_child()) | reached.add(r.get_sibling());
				}
			}
		}
		_prodrules.clear();
		for (Object o : kept) {
			if (reached.contains(((Binary_ProdRule) o).get_lhs())) _prodrules.add(o);
		}
		// Walks backwards because removeSymbol shifts later indices; addSymbol with a name already
		// present only fetches that non-terminal.
		for (int i = _non_terminals.symbolCount() - 1; i >= 0; i--) {
			NonTerminal nt = _non_terminals.addSymbol(_non_terminals.symbolName(i));
			if (!reached.contains(nt)) _non_terminals.removeSymbol(nt);
		}
	}

	public String getStringRepresentation() {
		String s = "";
		for (Object o : _prodrules) s += ((Binary_ProdRule) o).getStringRepresentation() + "\n";
		return s;
	}
}
