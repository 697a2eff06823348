/*
 * Walks an MSV expression with the visitor pattern and adds the name class of each attribute it
 * reaches to the tree grammar as an attribute terminal. Choices, sequences, one-or-more and mixed
 * nodes are descended into; elements and references are not, so attributes under them are not
 * reached by this walk. Every visit method returns null, so the walk is run only for its effect on
 * the grammar.
 */
package fr.dalrirex.wam.treetypes.msv;

import com.sun.msv.grammar.AttributeExp;
import com.sun.msv.grammar.ChoiceExp;
import com.sun.msv.grammar.ConcurExp;
import com.sun.msv.grammar.DataExp;
import com.sun.msv.grammar.ElementExp;
import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ExpressionVisitor;
import com.sun.msv.grammar.InterleaveExp;
import com.sun.msv.grammar.ListExp;
import com.sun.msv.grammar.MixedExp;
import com.sun.msv.grammar.OneOrMoreExp;
import com.sun.msv.grammar.OtherExp;
import com.sun.msv.grammar.ReferenceExp;
import com.sun.msv.grammar.SequenceExp;
import com.sun.msv.grammar.ValueExp;

import fr.dalrirex.wam.treetypes.grammar.TG;

/**
 * this filter register all attribute names it sees (regardless of the context).
 */
public class AttributeExprTGRegistering implements ExpressionVisitor 
{
	
	public final boolean debug = false;
	
	/** the TG we register attribute names */
	private TG _tg = null;  
	
	protected AttributeExprTGRegistering (TG tg)
	{
		this._tg = tg;
	}

	public Expression onChoice(ChoiceExp exp) 
	{
		exp.exp1.visit(this);
		exp.exp2.visit(this);
		return null;
	}
	
	public Expression onOneOrMore(OneOrMoreExp exp) 
	{
		exp.exp.visit(this);
		return null;
	}

	
	public Expression onSequence(SequenceExp exp) 
	{
		exp.exp1.visit(this);
		exp.exp2.visit(this);
		return null;
	}

	
	public Expression onElement(ElementExp exp) 
	{
		return null;
	}

	
	public Expression onMixed(MixedExp exp) 
	{
		exp.exp.visit(this);
		return null;
	}

	/**
	 * Returning without visiting exp.exp keeps the walk from following references at all.
	 */
	public Expression onRef(ReferenceExp exp) 
	{
		return null;
	}
	
	public Expression onEpsilon() 
	{
		return null;
	}

	public Expression onAnyString() 
	{
		return null;
	}

	public Expression onAttribute(AttributeExp exp) 
	{
		// The name class is turned into a string and passed to addTerminalAttribute, which
		// registers it in the terminal pool with node type 1.
		this._tg.addTerminalAttribute(exp.getNameClass().toString());
		return null;
	}

	public Expression onList(ListExp exp) 
	{
		return null;
	}

	public Expression onConcur(ConcurExp exp) 
	{
		return null;
	}

	public Expression onInterleave(InterleaveExp exp) 
	{
		return null;
	}

	public Expression onNullSet() 
	{
		return null;
	}

	public Expression onData(DataExp exp) 
	{
		return null;
	}

	
	public Expression onValue(ValueExp exp) 
	{
		return null;
	}

	
	public Expression onOther(OtherExp exp) 
	{
		return null;
	}

}
