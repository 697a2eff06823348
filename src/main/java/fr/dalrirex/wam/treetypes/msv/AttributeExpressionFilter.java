/*
 * Rebuilds an MSV content model keeping only its attribute expressions, as a clone made through
 * the expression pool. Each visit returns the filtered expression, or null when nothing is left;
 * the combining methods drop null branches and fold epsilon away, and every non-attribute leaf and
 * nested element yields null. References are copied into fresh ReferenceExp objects remembered in
 * copies, with base marking those under way so cyclic references end. reset only renews the marks;
 * copies stays filled across calls.
 */
package fr.dalrirex.wam.treetypes.msv;

import com.sun.msv.grammar.AttributeExp;
import com.sun.msv.grammar.ChoiceExp;
import com.sun.msv.grammar.ConcurExp;
import com.sun.msv.grammar.DataExp;
import com.sun.msv.grammar.ElementExp;
import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ExpressionCloner;
import com.sun.msv.grammar.ExpressionPool;
import com.sun.msv.grammar.InterleaveExp;
import com.sun.msv.grammar.ListExp;
import com.sun.msv.grammar.MixedExp;
import com.sun.msv.grammar.OneOrMoreExp;
import com.sun.msv.grammar.OtherExp;
import com.sun.msv.grammar.ReferenceExp;
import com.sun.msv.grammar.SequenceExp;
import com.sun.msv.grammar.ValueExp;

/**
 * keep only attributes
 */
public class AttributeExpressionFilter extends ExpressionCloner
{	public final boolean debug = false;
    private AlreadyVisitedHolder base = null;
    private java.util.Map<ReferenceExp, ReferenceExp> copies = new java.util.HashMap<ReferenceExp, ReferenceExp>();

    protected AttributeExpressionFilter (ExpressionPool pool) 
    {
    	super(pool);
    	this.reset();
    }

    public void reset() {
    	base = new AlreadyVisitedHolder();
    }

    public Expression onChoice(ChoiceExp exp) 
    {
    	Expression e1 = exp.exp1.visit(this);
    	Expression e2 = exp.exp2.visit(this);    
     	// Null means "nothing left". Epsilon is kept, so a choice with it stays optional.
     	if ((e1==null) & (e2==null)) 
    	{
    		return null;  // everything removed
    	}
    	// Two empty branches give no attributes, so the choice is dropped as a whole rather than
    	// kept as an optional nothing.
    	if ((e1==Expression.epsilon) & (e2==Expression.epsilon) )  
    	{
    		return null;
    	}
    	if (e1==null) return e2;
    	if (e2==null) return e1;
    	return pool.createChoice(e1, e2);
    }
	
	public Expression onOneOrMore(OneOrMoreExp exp) 
	{
		Expression e = exp.exp.visit(this);
        if (e==null) return null;
        // Repeating an empty match still adds no attribute, so it is removed.
        if (Expression.epsilon==e) return null;  
    	if (e instanceof ChoiceExp)
		{
    		ChoiceExp c = (ChoiceExp) e;
    		Expression e1 = c.exp1;
    		Expression e2 = c.exp2;
    		
    		if ((e1==null) & (e2==null)) 
    		{
    			return null;
    		}
    		if (	(Expression.epsilon==e1) & (Expression.epsilon==e2) )  
    		{
    			return null;
    		}	
    		if (e1==null) return pool.createOneOrMore(e2);
    		if (e2==null) return pool.createOneOrMore(e1);
    		// Keeps optionality outside the repetition: for choice(epsilon, @a) the result is
    		// choice(epsilon, oneOrMore(@a)) rather than oneOrMore(choice(epsilon, @a)).
    		if (Expression.epsilon==e1) 
    			return pool.createChoice(Expression.epsilon, pool.createOneOrMore(e2));
    		if (Expression.epsilon==e2) 
    			return pool.createChoice(Expression.epsilon, pool.createOneOrMore(e1));
		}
    	return pool.createOneOrMore(e);
	}

	public Expression onSequence(SequenceExp exp) 
	{	
    	Expression e1 = exp.exp1.visit(this);
    	Expression e2 = exp.exp2.visit(this);
     	if ((e1==null) & (e2==null)) 
	 	{
	 		return null;
	 	}
     	if (e1==null) return e2;
     	if (e2==null) return e1;
    	// Epsilon is the unit of a sequence, so sequence(epsilon, @a) reduces to @a and two
    	// epsilons leave nothing.
    	if ((Expression.epsilon==e1) & (Expression.epsilon==e2) )  
    	{
    		return null;
    	}
    	if (Expression.epsilon==e1) return e2;
    	if (Expression.epsilon==e2) return e1;
    	
    	return pool.createSequence(e1, e2);
	}

	
	public Expression onElement(ElementExp exp) 
	{	
		// A nested element's attributes belong to that element, so nothing under it is kept for
		// the current one.
		return null;
	}

	
	public Expression onMixed(MixedExp exp) 
	{
    	Expression e = exp.exp.visit(this);
        if (e==null) return null;
        if (Expression.epsilon == e) return null;
    	return pool.createMixed(e);
	}

	public Expression onRef(ReferenceExp exp) 
	{
		// This is a cycle guard. A reference already marked is returned as its filtered copy.
		// The mark is removed only when the body filters away, so a reference that
		// keeps content stays marked until reset.
		if (base.isAlreadyVisited(exp)) return copies.get(exp);
		base.setAlreadyVisited(exp, true);
		// The copy is registered before the body is visited so a cycle back to exp gets this same
		// object; its exp field is filled only once the body is done.
		ReferenceExp e = new ReferenceExp(exp.name);
		copies.put(exp, e);
		Expression np = exp.exp.visit(this);
		e.exp = np;
		if (np==null) {base.setAlreadyVisited(exp, false); return null;}
		if (np==Expression.epsilon) {base.setAlreadyVisited(exp, false); return null;}
		return e;
	}
	
	public Expression onEpsilon() 
	{
		return Expression.epsilon;
	}

	/**
	 * Text, data, list, value and the other leaves carry no attribute and all yield null.
	 */
	public Expression onAnyString() 
	{
		return null;
	}

	public Expression onAttribute(AttributeExp exp) 
	{
		// The attribute node is returned itself, not cloned, so the filtered result shares it with
		// the source content model.
		return exp;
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
