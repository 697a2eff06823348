/*
 * Hands out unused non-terminal names from a counter that persists across calls.
 */
package fr.dalrirex.wam.treetypes.grammar;

/** Makes non-terminals named $X1, $X2, ... that are not in the grammar yet. */
public class NonTerminalGenerator {

	private TG _tg;
	private int _count = 0;

	public NonTerminalGenerator(TG tg) {
		_tg = tg;
	}

	public NonTerminal getFreshNT(TG tg) {
		NonTerminalPool pool = tg.getNonTerminals();
		while (true) {
			int n = pool.symbolCount();
			NonTerminal nt = pool.addSymbol("$X" + (++_count));
			// addSymbol returns an existing non-terminal without growing the pool, so a taken name
			// is skipped: with $X1 present, the first call returns $X2.
			if (pool.symbolCount() > n) return nt;
		}
	}
}
