package fr.dalrirex.wam.treetypes.grammar;

import fr.dalrirex.wam.treelogic.formulas.Formula;
import fr.dalrirex.wam.treelogic.formulas.Variable;

import net.sf.javabdd.pierreConcurrentBDDLibrary.BDD;

/** all information instantiated depends on context */
public abstract class Symbol {
	
	// general info about a symbol (a vertex in the hypertree)
	private String _name;
	protected TG _tg;
	/**
	 * -1 means no degree has been set yet. decrementDegree does not check the value, so it can go
	 * below zero or below -1.
	 */
	private int _degree=-1;
	private boolean _alreadytranslated=false;
	private boolean _nullable_definition;
	
	//  a place to keep generic information about the hypertree node
	// it can be "anything" but you MUST be _very_ sure of what you do
	// for the nodes in the hypertree of interest for you, it WILL BE or it IS attached some information
	// we suggest the following sage rules :
	//     * keep each info0, info1 ... logically well defined and distinct
	//     * take care of YOUR nodes in the prodrules you generate AND test ;
	//            NEVER use getAttachedInfoi() without testing against
	//            Non existing object == null
	//     * erase info when dearmed
	private Object _attached_info0=null;
	private Object _attached_info1=null;
	private Object _attached_info2=null;
	private Object _attached_info3=null;
	private Object _attached_info4=null;
	private Object _attached_info5=null;
	private Object _attached_info6=null;
	private Object _attached_info7=null;
	/**
	 * Typed slot for the translated Variable, read and written through set/getTranslatedVariable.
	 * TG.detach_info8 clears it.
	 */
	private Variable _attached_info8;
	private BDD _bdd=null;
	private Formula _translated_formula;
	
	public Symbol(TG tg, String s)
	{
		_name = s;
		_tg = tg;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public abstract boolean is_terminal();
	public abstract boolean is_nonterminal();
	
	public void setAttachedInfo0(Object ob)	{ _attached_info0 = ob; }
	public Object getAttachedInfo0()		{ return _attached_info0; }
	public void setAttachedInfo1(Object ob)	{ _attached_info1 = ob; }
	public Object getAttachedInfo1()		{ return _attached_info1; }
	public void setAttachedInfo2(Object ob)	{ _attached_info2 = ob; }
	public Object getAttachedInfo2()		{ return _attached_info2; }
	public void setAttachedInfo3(Object ob)	{ _attached_info3 = ob; }
	public Object getAttachedInfo3()		{ return _attached_info3; }
	public void setAttachedInfo4(Object ob)	{ _attached_info4 = ob; }
	public Object getAttachedInfo4()		{ return _attached_info4; }
	public void setAttachedInfo5(Object ob)	{ _attached_info5 = ob; }
	public Object getAttachedInfo5()		{ return _attached_info5; }
	public void setAttachedInfo6(Object ob)	{ _attached_info6 = ob; }
	public Object getAttachedInfo6()		{ return _attached_info6; }
	public void setAttachedInfo7(Object ob)	{ _attached_info7 = ob; }
	public Object getAttachedInfo7()		{ return _attached_info7; }
	public void setBDD(BDD bdd)	{ _bdd = bdd; }
	public BDD getBDD()		{ return _bdd; }
	public void setTranslatedMuFormula(Formula formula) {_translated_formula = formula; }
	public Formula getTranslatedFormula()  {return _translated_formula;}
	/**
	 * There is no way to reset this flag, so once set it stays true for the life of the symbol.
	 */
	public void setalreadytranslated() {_alreadytranslated = true;}
	public boolean getalreadytranslated() {return _alreadytranslated;}
	public void setnullabledefinition(boolean val) {_nullable_definition = val;}
	public boolean getnullabledefinition() {return _nullable_definition;}
	
	public void setTranslatedVariable(Variable variable) {_attached_info8=variable;} 
	public Variable getTranslatedVariable() {return _attached_info8;}
	
	public void setDegree(int degree) {_degree=degree;}
	public void decrementDegree(){_degree=_degree-1;}
	public int getDegree() {return _degree;}
	/**
	 * This overloads equals(Object) rather than overriding it. Both compare identity, so two
	 * distinct symbols with the same name are never equal.
	 */
	public boolean equals (Symbol symb) {
		if (this==symb){return true;}
	return false;}
	
	public TG getTG(){return _tg;}
}
