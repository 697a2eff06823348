/*
 * Holds one binary rule whose fields never change after construction, which is why BTT.replace
 * builds a new rule instead of editing one. The epsilon rules built by CFT2BTT carry null child,
 * sibling and attributes, and getStringRepresentation never reads those fields for them.
 */
package fr.dalrirex.wam.treetypes.binary;

import com.sun.msv.grammar.Expression;

import fr.dalrirex.wam.treetypes.grammar.NonTerminal;
import fr.dalrirex.wam.treetypes.grammar.Terminal;

/**
 * A rule X -> a(Y, Z) of a binary tree type: an a-node whose children form a Y hedge and whose
 * following siblings form a Z hedge, with the element's attribute expression; or X -> $Epsilon,
 * the empty hedge, when the label is null.
 */
public class Binary_ProdRule {

	private NonTerminal _lhs, _child, _sibling;
	private Terminal _label;
	private Expression _attributes;

	public Binary_ProdRule(NonTerminal lhs, Terminal label, NonTerminal child, NonTerminal sibling, Expression attributes) {
		_lhs = lhs;
		_label = label;
		_child = child;
		_sibling = sibling;
		_attributes = attributes;
	}

	public NonTerminal get_lhs() { return _lhs; }

	public Terminal get_label() { return _label; }

	public NonTerminal get_child() { return _child; }

	public NonTerminal get_sibling() { return _sibling; }

	public Expression get_attributes() { return _attributes; }

	public boolean is_epsilon() { return _label == null; }

	public String getStringRepresentation() {
		// Example: $X1 -> a($X2, $Epsilon) for an element rule, and $X3 -> $Epsilon for an
		// empty-hedge rule.
		return _lhs.getName() + " -> " + (is_epsilon() ? "$Epsilon"
			: _label.getName() + "(" + _child.getName() + ", " + _sibling.getName() + ")");
	}
}
