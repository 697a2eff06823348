/*
 * A grammar Symbol with a node type fixed at construction; TerminalPool passes 0 for elements and
 * any other value for attributes.
 */
package fr.dalrirex.wam.treetypes.grammar;

/** An element name (node type 0) or an attribute name (node type 1). */
public class Terminal extends Symbol {

	private int _nodetype;

	public Terminal(TG tg, String name, int nodetype) {
		super(tg, name);
		_nodetype = nodetype;
	}

	public int getNodeType() { return _nodetype; }

	public boolean is_terminal() { return true; }

	public boolean is_nonterminal() { return false; }
}
