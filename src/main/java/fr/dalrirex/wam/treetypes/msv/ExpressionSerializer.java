/*
 * Each visit returns a String built recursively with this same visitor. Binary forms are
 * parenthesised around their operator, unary forms wrap their body, and leaf forms print a fixed
 * word. For example, a sequence of element a and a choice between b and the empty hedge prints
 * "(a, (b | epsilon))".
 */
package fr.dalrirex.wam.treetypes.msv;

import com.sun.msv.grammar.AttributeExp;
import com.sun.msv.grammar.BinaryExp;
import com.sun.msv.grammar.ChoiceExp;
import com.sun.msv.grammar.ConcurExp;
import com.sun.msv.grammar.DataExp;
import com.sun.msv.grammar.ElementExp;
import com.sun.msv.grammar.ExpressionVisitor;
import com.sun.msv.grammar.InterleaveExp;
import com.sun.msv.grammar.ListExp;
import com.sun.msv.grammar.MixedExp;
import com.sun.msv.grammar.OneOrMoreExp;
import com.sun.msv.grammar.OtherExp;
import com.sun.msv.grammar.ReferenceExp;
import com.sun.msv.grammar.SequenceExp;
import com.sun.msv.grammar.ValueExp;

/**
 * Prints an MSV expression as a String. An element prints as its name, without its content, so
 * recursive grammars print in finite text; references print their body.
 */
public class ExpressionSerializer implements ExpressionVisitor {

	private String binary(BinaryExp exp, String op) {
		// Every binary node adds its own parentheses, so nesting always shows: a, b, c held as
		// ((a, b), c) prints "((a, b), c)".
		return "(" + exp.exp1.visit(this) + op + exp.exp2.visit(this) + ")";
	}

	public Object onAttribute(AttributeExp exp) { return "@" + exp.getNameClass(); }

	public Object onChoice(ChoiceExp exp) { return binary(exp, " | "); }

	public Object onElement(ElementExp exp) { return exp.getNameClass().toString(); }

	public Object onOneOrMore(OneOrMoreExp exp) { return "(" + exp.exp.visit(this) + ")+"; }

	public Object onMixed(MixedExp exp) { return "mixed(" + exp.exp.visit(this) + ")"; }

	public Object onList(ListExp exp) { return "list(" + exp.exp.visit(this) + ")"; }

	/**
	 * References and other wrappers add no text, so the output does not show where a named pattern
	 * was used.
	 */
	public Object onRef(ReferenceExp exp) { return exp.exp.visit(this); }

	public Object onOther(OtherExp exp) { return exp.exp.visit(this); }

	public Object onEpsilon() { return "epsilon"; }

	public Object onNullSet() { return "notAllowed"; }

	public Object onAnyString() { return "text"; }

	public Object onSequence(SequenceExp exp) { return binary(exp, ", "); }

	public Object onData(DataExp exp) { return "data"; }

	public Object onValue(ValueExp exp) { return "value"; }

	public Object onConcur(ConcurExp exp) { return binary(exp, " ^ "); }

	public Object onInterleave(InterleaveExp exp) { return binary(exp, " & "); }
}
