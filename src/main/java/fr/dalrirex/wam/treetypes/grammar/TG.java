package fr.dalrirex.wam.treetypes.grammar;

import fr.dalrirex.wam.treetypes.binary.Binary_ProdRule;

import java.util.ArrayList;

/** This is the class for describing a tree grammar. */
public class TG {
	
	/** Non Terminals in TG */
	protected NonTerminalPool _non_terminals = new NonTerminalPool(this);
	
	/** Terminals in TG */
	protected TerminalPool _terminals = new TerminalPool(this);
	
	/** Start symbol  */
	private NonTerminal _startSymbol;
	
	/** Prod rules (check their syntax in {@link fr.dalrirex.wam.treetypes.binary.Binary_ProdRule}) */
	protected ArrayList _prodrules = new ArrayList();
	
	/* used to give unique names to NT */
	private NonTerminalGenerator _generator = new NonTerminalGenerator(this);
	
	private NonTerminal _empty_nt;
	
	private NonTerminal _epsilon_nt;
	
	private NonTerminal _pcdata_nt;
	
	private NonTerminal _any_nt;
	
	public TG () {
		_startSymbol = null;
		
		/* add special NT used in internal algorithm */
		_empty_nt = addNonTerminal("$Empty");
		_epsilon_nt = addNonTerminal("$Epsilon");
		_pcdata_nt = addNonTerminal("$PCData");
		_any_nt = addNonTerminal("$Any");
	}
	
	/* get a string with some info about the size of the type. */
	public String get_stats() {
		String s = String.valueOf(getNonTerminals().symbolCount())
		+ " type variables, "
		+ String.valueOf(getProdRules().size())
		+ " production rules, "
		+ String.valueOf(getTerminals().elementCount())
		+ " element names";
		// The attribute part is appended only when at least one attribute name was registered.
		if (getTerminals().attributeCount() > 0) {
			s += ", "
			+ String.valueOf(getTerminals().attributeCount())
			+ " attribute names";
		}
		s += ".";
		return s;
	}
	
	/**
	 * Function to change the prod rules ArrayList
	 * with given one.  
	 */
	public void set_ProdRules (ArrayList pr) {
		// The list is stored by reference, not copied, so later changes made through pr change
		// this grammar's rules.
		this._prodrules = pr;
	}
	
	/**
	 * Sets start symbol
	 */
	public void setStartSymbol (NonTerminal startSymbol) {
		this._startSymbol = startSymbol;
	}
	
	/**
	 * Returns start symbol
	 */
	public NonTerminal getStartSymbol () {
		return _startSymbol;
	}
	
	/**
	 * Display the start symbol
	 */
	public void display_startSymbol() {
		// Throws NullPointerException if setStartSymbol was never called, since the constructor
		// leaves the start symbol null.
		System.out.println("Start symbol is " + _startSymbol.getName() + "\n");
	}
	
	/**
	 * Print list of NTs
	 */
	public void print_nonterminals () {
		String result = "Non-Terminals: ";
		int nb = _non_terminals.symbolCount();
		// The separator is skipped after the last name, so three NTs print as "A, B, C".
		for (int i = 0; i < nb; i++) {
			result += _non_terminals.symbolName(i);
			if (i != nb-1) {
				result += ", ";
			}
		}
		System.out.println (result);
	}

	/**
	 * Return a fresh NT never used before
	 */
	public NonTerminal getFreshNT() {
		// The generator is passed this grammar so the fresh name can be checked against its own
		// pool.
		return _generator.getFreshNT(this);
	}
	
	/** add a non-terminal */
	public NonTerminal addNonTerminal(String s)
	{
		return _non_terminals.addSymbol(s);
	}
	
	/** add a element-terminal */
	public Terminal addTerminalElement(String s)
	{
		// Node type 0 marks an element name; addTerminalAttribute passes 1.
		return _terminals.addTerminal(s, 0);
	}
	
	/** add an attribute-terminal */
	public Terminal addTerminalAttribute(String s)
	{
		return _terminals.addTerminal(s, 1);
	}
	
	/** add a terminal */
	private Terminal addTerminal(String s, int nodetype) {
		return _terminals.addTerminal(s, nodetype);
	}
	
	/**
	 * detach_info methods clear info only on left-hand sides of the current rules. A symbol that
	 * appears only on a right-hand side keeps its value. A left-hand side with several rules is
	 * cleared once per rule.
	 */
	public void detach_info1() {
		Binary_ProdRule pr;
		NonTerminal nt;
		for (int i = 0; i < _prodrules.size(); i++) {
			pr = (Binary_ProdRule)_prodrules.get(i);
			nt = pr.get_lhs();
			nt.setAttachedInfo1(null);
		}
	}
	
	public void detach_info2() {
		Binary_ProdRule pr;
		NonTerminal nt;
		for (int i = 0; i < _prodrules.size(); i++) {
			pr = (Binary_ProdRule)_prodrules.get(i);
			nt = pr.get_lhs();
			nt.setAttachedInfo2(null);
		}
	}
	
	public void detach_info3() {
		Binary_ProdRule pr;
		NonTerminal nt;
		for (int i = 0; i < _prodrules.size(); i++) {
			pr = (Binary_ProdRule)_prodrules.get(i);
			nt = pr.get_lhs();
			nt.setAttachedInfo3(null);
		}
	}

	public void detach_info4() {
		Binary_ProdRule pr;
		NonTerminal nt;
		for (int i = 0; i < _prodrules.size(); i++) {
			pr = (Binary_ProdRule)_prodrules.get(i);
			nt = pr.get_lhs();
			nt.setAttachedInfo4(null);
		}
	}
	/**
	 * This clears the translated formula, not getAttachedInfo7.
	 */
	public void detach_info7() {
		Binary_ProdRule pr;
		NonTerminal nt;
		for (int i = 0; i < _prodrules.size(); i++) {
			pr = (Binary_ProdRule)_prodrules.get(i);
			nt = pr.get_lhs();
			nt.setTranslatedMuFormula(null);
		}
	}

	/**
	 * This clears the translated variable, which is the info8 slot of Symbol.
	 */
	public void detach_info8() {
		Binary_ProdRule pr;
		NonTerminal nt;
		for (int i = 0; i < _prodrules.size(); i++) {
			pr = (Binary_ProdRule)_prodrules.get(i);
			nt = pr.get_lhs();
			nt.setTranslatedVariable(null);
		}
	}
	
	public void detach_info6() {
		Binary_ProdRule pr;
		NonTerminal nt;
		for (int i = 0; i < _prodrules.size(); i++) {
			pr = (Binary_ProdRule)_prodrules.get(i);
			nt = pr.get_lhs();
			nt.setAttachedInfo6(null);
		}
	}
	
	/** returns true if exists a NT without a info4 */
	public boolean exists_nt_without_info4() {
		Binary_ProdRule pr;
		NonTerminal nt;
		int i = 0;
		boolean found = false;
		// Non-short-circuit & is harmless here because both operands are plain booleans. The loop
		// stops after the first left-hand side with null info4. An empty rule list returns false.
		while ((i < _prodrules.size()) & !found){
			pr = (Binary_ProdRule)_prodrules.get(i);
			nt = pr.get_lhs();
			if (nt.getAttachedInfo4() == null) {
				found = true;
			}
			i++;
		}
		return found;
	}
	
	/**
	 * Accessor for the NonTermninal pool 
	 */
	public NonTerminalPool getNonTerminals ()  { return _non_terminals; }
	
	/**
	 * Accessor for the Terminal pool 
	 */
	public TerminalPool getTerminals ()  { return _terminals; }
	
	/**
	 * Accessor for the production rules ArrayList
	 */
	public ArrayList getProdRules ()     { return _prodrules; }
	
	/* special NT */
	public NonTerminal getEpsilonNT() {
		return _epsilon_nt;
	}

	/* special NT */
	public NonTerminal getEmptyNT() {
		return _empty_nt;
	}

	/* special NT */
	public NonTerminal getPCDataNT() {
		return _pcdata_nt;
	}

	/* special NT */
	public NonTerminal getAnyNT() {
		return _any_nt;
	}
}
