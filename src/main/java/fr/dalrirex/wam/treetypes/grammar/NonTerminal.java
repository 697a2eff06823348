/*
 * A grammar Symbol that answers false to is_terminal and true to is_nonterminal; the name and
 * grammar go to the Symbol base.
 */
package fr.dalrirex.wam.treetypes.grammar;

/** A type variable of a tree grammar; its name starts with '$'. */
public class NonTerminal extends Symbol {

	public NonTerminal(TG tg, String name) {
		super(tg, name);
	}

	public boolean is_terminal() { return false; }

	public boolean is_nonterminal() { return true; }
}
