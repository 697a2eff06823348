/*
 * Copies an MSV grammar expression tree, renaming each element and attribute whose name-class
 * string is not in the keep list to one fixed local name, so only kept names survive. Composite
 * nodes are rebuilt through the inherited expression pool after their children are visited. Each
 * reference is copied once, using a visited marker and a map from original to copy, which lets
 * cyclic grammars terminate. reset replaces only the visited marker; the copy map keeps its
 * entries.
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
import com.sun.msv.grammar.dtd.LocalNameClass;
import com.sun.msv.grammar.trex.ElementPattern;

import java.util.List;

public class TerminalObfuscation extends ExpressionCloner {
    public final boolean debug=true;

    /**
     * Compared with equals against each name class's toString. It must be non-null, since every
     * element or attribute visit scans it.
     */
    private List<String> _terminals_to_keep;
    private AlreadyVisitedHolder base=null;
    /**
     * Maps each visited original reference to its copy, so a later visit of the same reference
     * returns this copy instead of descending again.
     */
    private java.util.Map<ReferenceExp,ReferenceExp> copies=new java.util.HashMap<ReferenceExp,ReferenceExp>();
    private String obfuscation_localname="_obfuscated_";

    private Expression anyString;
    private Expression nullSet;

    protected TerminalObfuscation (ExpressionPool pool, List<String> terminals_to_keep) {
	super(pool);

	// Each is created once from the pool and returned on every call of onAnyString or onNullSet.
	anyString=pool.createAnyString();
	nullSet=pool.createNullSet();
	_terminals_to_keep=terminals_to_keep; 
	reset();
    }

    public void reset(){ base=new AlreadyVisitedHolder(); }


    public Expression onChoice(ChoiceExp exp) {
	if (debug) System.out.println("choice");
	Expression e1=exp.exp1.visit(this);
	Expression e2=exp.exp2.visit(this);
	return pool.createChoice(e1,e2);
    }

    public Expression onOneOrMore(OneOrMoreExp exp) {
	if (debug) System.out.println("onormore");
	Expression e=exp.exp.visit(this);
	return pool.createOneOrMore(e);
    }

    public Expression onSequence(SequenceExp exp) {
	if (debug) System.out.println("sequence");
	Expression e1=exp.exp1.visit(this);
	Expression e2=exp.exp2.visit(this);
	return pool.createSequence(e1,e2);
    }


    /**
     * The content model is copied first, so the new pattern wraps copied content; only the name
     * class is kept or replaced.
     */
    public Expression onElement(ElementExp exp) {
	if (debug) System.out.println("element");
      Expression np=exp.getContentModel().visit( this );
      String n=exp.getNameClass().toString();
      ElementPattern pattern=null;
      if (find(n,_terminals_to_keep)) {
	if (debug) System.out.println("leaving "+n);
	pattern=new ElementPattern( exp.getNameClass(), np );
      }
      else {
	if (debug) System.out.println("obfuscating "+n);
	pattern=new ElementPattern( new LocalNameClass(obfuscation_localname) , np );
      }
      return pattern;	
    }

    public Expression onAttribute(AttributeExp exp) {
      Expression np=exp.getContentModel().visit( this );
      String n=exp.getNameClass().toString();
      Expression result=null;
      if (find(n,_terminals_to_keep))
	result=new AttributeExp( exp.getNameClass(), np );
      else 
	result=new AttributeExp( new LocalNameClass(obfuscation_localname), np );
      return result;
    }

    
    public Expression onMixed(MixedExp exp) {
	if (debug) System.out.println("mixed");
	Expression e=exp.exp.visit(this);
	return pool.createMixed(e);
    }


    /**
     * The empty copy is marked and registered before its body is visited. For example, with A =
     * element a { A? }, the inner visit of A finds the mark and gets the same copy. That copy's
     * exp is filled in once the outer visit returns.
     */
    public Expression onRef(ReferenceExp exp) {
	if (debug) System.out.println("REF");
	
	// A reference already marked is returned as its copy, which a cycle finds still being built.
	// This is what stops recursion on cyclic grammars.
	if( base.isAlreadyVisited(exp) )  return copies.get(exp);

	base.setAlreadyVisited(exp,true);
	ReferenceExp e=new ReferenceExp(exp.name);
	copies.put(exp,e);
	
	Expression np=exp.exp.visit(this);
	e.exp=np;
	// A null or epsilon body drops the mark, so a later visit rebuilds the copy. The stale copy
	// stays in the map but is read only for marked references.
	if( np==null ){
            base.setAlreadyVisited(exp,false);
	    return null;				
	}
	if( np==Expression.epsilon ) {
	    base.setAlreadyVisited(exp,false);
	    return Expression.epsilon;
	}
	return e;
    }	
   
    public Expression onEpsilon() { 
	if (debug) System.out.println("epsilon");
	return Expression.epsilon; 
    }

    public Expression onAnyString() {
	return anyString;
    }

     /**
      * List, concur, interleave, data, value and other nodes are returned as they are, without
      * visiting their children, so names inside them are not renamed.
      */
     public Expression onList(ListExp exp) {
	 if (debug) System.out.println(" List");
	 return exp;
     }

     public Expression onConcur(ConcurExp exp) {
	 if (debug) System.out.println(" Concur");
     	return exp;
     }

     public Expression onInterleave(InterleaveExp exp) {
	 if (debug) System.out.println(" Interleave");
	 return exp;
     }

     public Expression onNullSet() { 
	 if (debug) System.out.println(" NullSet");
	 return nullSet; 
     }

     public Expression onData(DataExp exp) { 
	 if (debug) System.out.println(" Data");
	 return exp; 
     }

     public Expression onValue(ValueExp exp) {
	 if (debug) System.out.println(" Value");
     	return exp;
     }

     public Expression onOther(OtherExp exp) { 
	 if (debug) System.out.println(" Other");
     	return exp; 
     }

   /**
    * Linear scan with equals; with an empty list every name is renamed.
    */
   private boolean find(String s, List<String> l) {
      for(int i=0;i< l.size();i++)
	if ( l.get(i).equals(s)) return true;
      return false;
   }


}
