/*
 * Stores one ProdRule per element in the inherited rule list, keeping the MSV ElementExp itself so
 * that later stages can read both its content model and its attribute expression.
 * getStringRepresentation prints one rule per line and serializes the content with
 * ExpressionSerializer, so elements inside it appear by name only.
 */
package fr.dalrirex.wam.treetypes.contextfree;

import com.sun.msv.grammar.ElementExp;

import fr.dalrirex.wam.treetypes.grammar.NonTerminal;
import fr.dalrirex.wam.treetypes.grammar.TG;
import fr.dalrirex.wam.treetypes.grammar.Terminal;
import fr.dalrirex.wam.treetypes.msv.ExpressionSerializer;

/**
 * A context-free tree type: rules $e -> e(content), where the content is the filtered MSV content
 * model of an element, whose elements stand for their non-terminals.
 */
public class CFT extends TG {

	/** a rule lhs -> label(element's content model) */
	public static class ProdRule {
		public final NonTerminal lhs;
		public final Terminal label;
		public final ElementExp element;

		public ProdRule(NonTerminal lhs, Terminal label, ElementExp element) {
			this.lhs = lhs;
			this.label = label;
			this.element = element;
		}
	}

	public void addRule(NonTerminal lhs, Terminal label, ElementExp element) {
		_prodrules.add(new ProdRule(lhs, label, element));
	}

	public String getStringRepresentation() {
		String s = "";
		for (Object o : _prodrules) {
			ProdRule r = (ProdRule) o;
			// A null content model prints as empty parentheses, as in $e -> e().
			String content = r.element.contentModel == null ? "" : (String) r.element.contentModel.visit(new ExpressionSerializer());
			s += r.lhs.getName() + " -> " + r.label.getName() + "(" + content + ")\n";
		}
		return s;
	}
}
