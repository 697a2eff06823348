/*
 * Strips attributes from an MSV grammar while keeping elements, and records on each element it
 * reaches a separate attribute-only model built by AttributeExpressionFilter, or null when
 * constructed with totally_remove_attributes. Filtering mirrors that filter with the roles
 * swapped: attributes, text, data and other leaves yield null, and the combining methods drop null
 * branches. Unlike there, an empty match survives as epsilon instead of being removed, so optional
 * structure such as choice(epsilon, b) is kept. Elements are changed in place, their contentModel
 * replaced by the filtered clone.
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
 * Filter which returns Expression without attribute types
 */
public class ElementExpressionFilter extends ExpressionCloner
{	boolean special_debug=false;
	public final boolean debug = false;
	/**
	 * When true, elements get a null attribute expression instead of a filtered attribute model.
	 */
	private boolean _totally_remove_attributes;
    private AlreadyVisitedHolder base = null;
    private java.util.Map<ReferenceExp, ReferenceExp> copies = new java.util.HashMap<ReferenceExp, ReferenceExp>();

    protected ElementExpressionFilter (ExpressionPool pool, boolean totally_remove_attributes) 
    {
    	super(pool);
    	this._totally_remove_attributes = totally_remove_attributes;
    	this.reset();
    }

    public void reset() {
    	base = new AlreadyVisitedHolder();
    }

    public Expression onChoice(ChoiceExp exp) 
    {
    	Expression e1 = exp.exp1.visit(this);
    	Expression e2 = exp.exp2.visit(this);    
     	if ((e1==null) & (e2==null)) 
    	{
    		return null;  // everything removed
    	}
    	// Both branches matching only empty content still match empty, so epsilon is returned
    	// where AttributeExpressionFilter would return null.
    	if ((e1==Expression.epsilon) & (e2==Expression.epsilon) )  
    	{
    		return Expression.epsilon;
    	}
    	if (e1==null) return e2;
    	if (e2==null) return e1;
    	return pool.createChoice(e1, e2);
    }
	
	public Expression onOneOrMore(OneOrMoreExp exp) 
	{
		Expression e = exp.exp.visit(this);
        if (e==null) return null;
        // oneOrMore(epsilon) matches only the empty sequence, so it collapses to epsilon.
        if (Expression.epsilon==e) return Expression.epsilon;  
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
    			return Expression.epsilon;
    		}	
    		if (e1==null) return pool.createOneOrMore(e2);
    		if (e2==null) return pool.createOneOrMore(e1);
    		// choice(epsilon, b) repeated becomes choice(epsilon, oneOrMore(b)), keeping the
    		// optional part outside the repetition.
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
    	if ((Expression.epsilon==e1) & (Expression.epsilon==e2) )  
    	{
    		return Expression.epsilon;
    	}
    	if (Expression.epsilon==e1) return e2;
    	if (Expression.epsilon==e2) return e1;
    	
    	return pool.createSequence(e1, e2);
	}

	
	public Expression onElement(ElementExp exp) 
	{	
		// attach the attribute part of the content model to the element
		if (_totally_remove_attributes) exp.setAttribute_expression(null);
		else
		{
			// A new AttributeExpressionFilter per element gives it fresh visited marks and copies,
			// and it reads the content model before this element's contentModel is replaced below,
			// so it sees the attributes still in place.
			AttributeExpressionFilter filter = new AttributeExpressionFilter(pool);
			Expression attrs = exp.getContentModel().visit(filter);
			exp.setAttribute_expression(attrs);
		}
		
	    /*debug*/ if (special_debug) {String s = (String)exp.visit(new ExpressionSerializer()); if (s.startsWith("p")) {System.out.println("\n###filtering Element " + s + "\n### end filtering Element");}}/*debug*/
		// Runs this filter on the content, which reaches nested elements and treats them the same
		// way, then overwrites contentModel; the element itself is returned, so the result holds
		// the same ElementExp objects as the input.
		Expression np = exp.getContentModel().visit(this);
		exp.contentModel = np;
		/*debug*/ if (special_debug) {String s = (String)exp.visit(new ExpressionSerializer()); if (s.startsWith("p")) {System.out.println("\n###filtered Element " + s + "\n### end filtered Element");}}/*debug*/
		return exp;
	}

	
	public Expression onMixed(MixedExp exp) 
	{
    	/*debug*/ if (special_debug) {String s = (String)exp.visit(new ExpressionSerializer()); System.out.println("\n###mixed " + s + "\n### end mixed");} /*debug*/
    	Expression e = exp.exp.visit(this);
        if (e==null) return null;
        // Mixed content with no element left collapses to epsilon, so the text permission of mixed
        // is not kept on its own.
        if (Expression.epsilon==e) return Expression.epsilon;  
    	Expression r = pool.createMixed(e);
	    /*debug*/ if (special_debug) {String s = (String)r.visit(new ExpressionSerializer()); System.out.println("\n###filtered mixed " + s + "\n### end filtered mixed");}/*debug*/
    	return r;
	}

	public Expression onRef(ReferenceExp exp) 
	{
		// A revisited reference is returned as its filtered copy, which a cycle finds still being built.
		if (base.isAlreadyVisited(exp)) return copies.get(exp);
		base.setAlreadyVisited(exp, true);
		// The copy goes into copies before the body is visited, so a cycle back through exp
		// receives this same ReferenceExp, whose exp is set after the body returns.
		ReferenceExp e = new ReferenceExp(exp.name);
		copies.put(exp, e);
		Expression np = exp.exp.visit(this);
		e.exp = np;
		// Unmarking on null or epsilon lets a later visit of exp filter its body again and build a
		// new copy instead of returning the stored one.
		if (np==null) {base.setAlreadyVisited(exp, false); return null;}
		if (np==Expression.epsilon) {base.setAlreadyVisited(exp, false); return Expression.epsilon;}
		return e;
	}
	
	public Expression onEpsilon() 
	{
		return Expression.epsilon;
	}

	public Expression onAnyString() 
	{
		return null;
	}

	public Expression onAttribute(AttributeExp exp) 
	{
		// Attributes are dropped here; they survive only in the per-element model set in
		// onElement.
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
