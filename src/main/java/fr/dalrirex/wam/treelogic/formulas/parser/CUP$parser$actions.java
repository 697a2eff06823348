/*
 * Turns each reduction of a CUP LR parser into a semantic value for a tree-logic formula language.
 * CUP$parser$do_action receives the reduction's action number and the parser's symbol stack. It
 * reads the right-hand-side symbols at fixed offsets below top and builds a Formula, a list or a
 * predicate registration through the owning parser's shared pool and reservedPredicates. It
 * returns a new Symbol for the left-hand nonterminal that spans the reduced symbols. Predicate
 * definitions are validated and registered in the pool as a side effect, and LET binders resolve
 * variables by name so that references and bindings share one open Variable until the LET
 * reduction closes them. Malformed definitions or binders are reported by throwing Exception out
 * of the action, which aborts the parse.
 */
package fr.dalrirex.wam.treelogic.formulas.parser;

import fr.dalrirex.wam.treelogic.formulas.Formula;
import fr.dalrirex.wam.treelogic.formulas.Variable;
import fr.dalrirex.wam.treelogic.preliminaries.SetofVariables;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/** 
 * Contains the actions of the parser
 */
class CUP$parser$actions {
    /**
     * The owning parser; every action reads its symbol factory, formula pool, reservedPredicates
     * and _out stream, and several actions mutate the pool, so an actions object is bound to
     * exactly one parser's state.
     */
    private final parser parser;
    
    /** constructor with instance of parser */
    CUP$parser$actions(parser parser) {
        // Only stores the reference; nothing is copied or initialised, so the pool and
        // reservedPredicates are whatever the parser holds at the time each action runs.
        this.parser = parser;
    }

    /** Action part of the generated grammar. */
    public final Symbol CUP$parser$do_action(
        int                actionNumber,
        lr_parser          lrParser,
        Stack              stack,
        int                top)
        throws Exception
    {
        // stack holds Symbol objects with the topmost at index top, so peek() is elementAt(top)
        // and a production with n right-hand symbols has its first at top-(n-1); for "e1 op e2"
        // that is e1 at top-2, the operator at top-1 and e2 at top. Each case returns a Symbol
        // whose left and right positions come from the first and last consumed symbols, and the LR
        // parser pops the consumed symbols itself after this method returns.
        switch (actionNumber) {
        // A program made of a single formula: the formula value passes through unchanged and the
        // new symbol covers only that one stack entry.
        case 0:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.peek()).left;
            int fright = ((Symbol) stack.peek()).right;
            Formula f = (Formula) ((Symbol) stack.peek()).value;
            result = f;
            // Nonterminal "program" has id 4; the same symbol is given as both left and right
            // boundary because only one symbol is reduced.
            Symbol symbol = parser.getSymbolFactory().newSymbol("program", 4, (Symbol) stack.peek(), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // The accepting reduction: the program value lies one below top and becomes the value of
          // the start symbol.
          case 1:
        { 
            Object   result = null;
            int start_valleft = ((Symbol)stack.elementAt(top-1)).left;
            int start_valright = ((Symbol)stack.elementAt(top-1)).right;
            Formula start_val = (Formula)((Symbol) stack.elementAt(top-1)).value;
            result = start_val;
            Symbol symbol = parser.getSymbolFactory().newSymbol("$START", 0, ((Symbol)stack.elementAt(top-1)), ((Symbol)stack.peek()), result);
            // Telling the LR parser that parsing is done must happen before returning, otherwise
            // the parse loop would continue past the accepted input instead of handing this symbol
            // back as the result.
            lrParser.done_parsing();
            return symbol;
        } 
        
          // A program of three symbols whose value is only the final formula on top; the two
          // symbols below it are read for the span only, so whatever they carried (predicate
          // definitions yield null) has already taken effect in the pool during their own
          // reductions.
          case 2:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.peek()).left;
            int fright = ((Symbol) stack.peek()).right;
            Formula f = (Formula) ((Symbol) stack.peek()).value;
            result = f;
            // The span starts at top-2, so the resulting program symbol covers all three reduced
            // entries.
            Symbol symbol = parser.getSymbolFactory().newSymbol("program", 4, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Definition of a predicate without parameters over five symbols: the name is at top-4
          // and the body at top, the middle symbols being tokens that are not read.
          case 3:
        { 
            Object   result = null;
            int nleft = ((Symbol) stack.elementAt(top-4)).left;
            int nright = ((Symbol) stack.elementAt(top-4)).right;
            String n = (String) ((Symbol) stack.elementAt(top-4)).value;
            int fleft = ((Symbol) stack.peek()).left;
            int fright = ((Symbol) stack.peek()).right;
            Formula f = (Formula) ((Symbol) stack.peek()).value;
            
		// With no parameters the variable set is empty; the body is registered as is, without the
		// free-variable check that actions 4 and 6 apply.
		parser.pool.registerPredicate(n, new SetofVariables(), f);
		result = null;
            
            // Predicate definitions carry a null value; their only effect is the registration in
            // the pool made above.
            Symbol symbol = parser.getSymbolFactory().newSymbol("predicate_definitions", 5, (Symbol) stack.elementAt(top-4), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Definition of a predicate with parameters over six symbols: the name is at top-5, the
          // parameter list at top-3 and the body at top. The parameters are checked, unused ones
          // are warned about, and only then is the predicate registered.
          case 4:
        { 
            Object   result = null;
            int nleft = ((Symbol) stack.elementAt(top-5)).left;
            int nright = ((Symbol) stack.elementAt(top-5)).right;
            String n = (String) ((Symbol) stack.elementAt(top-5)).value;
            int fun_paramsleft = ((Symbol) stack.elementAt(top-3)).left;
            int fun_paramsright = ((Symbol) stack.elementAt(top-3)).right;
            ArrayList<Formula> fun_params = (ArrayList<Formula>) ((Symbol) stack.elementAt(top-3)).value;
            int fleft = ((Symbol) stack.peek()).left;
            int fright = ((Symbol) stack.peek()).right;
            Formula f = (Formula) ((Symbol) stack.peek()).value;
            
		// check if predicate parameters are fine
		SetofVariables vars = new SetofVariables();
		// vars receives each parameter's variables through addVariablesOnce while vars_all
		// receives them through addAll, so the two sizes can be compared in the check below.
		SetofVariables vars_all = new SetofVariables();
		// v accumulates the parameters' text joined by ", " without a trailing separator, used
		// only to quote the definition in the error message.
		String v = "";		
		for (int i=0; i<fun_params.size(); i++) {
			vars.addVariablesOnce(fun_params.get(i).getAllVariablesOccurences());
			vars_all.addAll(fun_params.get(i).getAllVariablesOccurences());
			v += fun_params.get(i).getStringRepresentation() + (fun_params.size()-1!=i?", ":"");
		}	
		// Passes only when both sets hold exactly as many entries as there are parameters, i.e. n
		// parameters yield n variables each counted once; with three parameters both vars and
		// vars_all must have size three, and any other count throws before anything is registered.
		if ((vars.size()!=vars_all.size()) || (vars.size()!=fun_params.size())) {
			throw new Exception("Variables in predicate '" + n + "(" + v + ")' are not well-defined.");
		}
		// Every free variable of the body must be a parameter: p($x) = $y throws.
		if (!vars.containsAll(f.getFreeVariables())) {
			throw new Exception("Predicate '" + n + "' contains free variables.");
		}
		// warnings
		for (int i=0; i<vars.size(); i++) {
			// Each parameter variable that is not free in the body triggers a warning; the
			// definition is still accepted and registered afterwards.
			if (!f.getFreeVariables().contains_variable(vars.get(i))) {
				v = "";
				// Rebuilds v from the parameter variables, walking vars from the last index down
				// to 0, so the warning quotes the variables rather than the raw parameter
				// formulas.
				for (int j=vars.size()-1; j>=0; j--) v += vars.get(j).getStringRepresentation() + (j!=0?", ":"");
				// Warnings go to the parser's _out stream, one line per unused variable, and never
				// interrupt parsing.
				parser._out.println("Warning: unused variable '" + vars.get(i).getStringRepresentation() + "' in expression '" + n + "(" + v + ")=" + f.getStringRepresentation() + ";'");
			}
		}
		// Registration happens only after both checks passed, so a rejected definition leaves the
		// pool unchanged; the distinct variable set is what the pool stores as the predicate's
		// parameters.
		parser.pool.registerPredicate(n, vars, f);
		result = null;

            // Six symbols are reduced, from the name's position at top-5 through the body on top.
            Symbol symbol = parser.getSymbolFactory().newSymbol("predicate_definitions", 5, (Symbol) stack.elementAt(top-5), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same registration as action 3 for a parameterless definition, with the name at top-4
          // and the body at top; this production has two more leading symbols, which are read only
          // for the span starting at top-6.
          case 5:
        { 
            Object   result = null;
            int nleft = ((Symbol) stack.elementAt(top-4)).left;
            int nright = ((Symbol) stack.elementAt(top-4)).right;
            String n = (String) ((Symbol) stack.elementAt(top-4)).value;
            int fleft = ((Symbol) stack.peek()).left;
            int fright = ((Symbol) stack.peek()).right;
            Formula f = (Formula) ((Symbol) stack.peek()).value;
            
		// As in action 3, the empty variable set means the body is registered without checking its
		// free variables.
		parser.pool.registerPredicate(n, new SetofVariables(), f);
		result = null;
            
            // Seven symbols are reduced, so the left boundary is top-6.
            Symbol symbol = parser.getSymbolFactory().newSymbol("predicate_definitions", 5, (Symbol) stack.elementAt(top-6), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same validation, warnings and registration as action 4, for a production with two more
          // leading symbols; a change to the parameter rules has to be made in both actions to
          // keep them consistent.
          case 6:
        { 
            Object   result = null;
            int nleft = ((Symbol) stack.elementAt(top-5)).left;
            int nright = ((Symbol) stack.elementAt(top-5)).right;
            String n = (String) ((Symbol) stack.elementAt(top-5)).value;
            int fun_paramsleft = ((Symbol) stack.elementAt(top-3)).left;
            int fun_paramsright = ((Symbol) stack.elementAt(top-3)).right;
            ArrayList<Formula> fun_params = (ArrayList<Formula>) ((Symbol) stack.elementAt(top-3)).value;
            int fleft = ((Symbol) stack.peek()).left;
            int fright = ((Symbol) stack.peek()).right;
            Formula f = (Formula) ((Symbol) stack.peek()).value;
            
		// check if predicate parameters are fine
		SetofVariables vars = new SetofVariables();
		SetofVariables vars_all = new SetofVariables();
		String v = "";		
		for (int i=0; i<fun_params.size(); i++) {
			vars.addVariablesOnce(fun_params.get(i).getAllVariablesOccurences());
			vars_all.addAll(fun_params.get(i).getAllVariablesOccurences());
			v += fun_params.get(i).getStringRepresentation() + (fun_params.size()-1!=i?", ":"");
		}	
		// Same count check as action 4: parameters, distinct variables and all collected variables
		// must all agree in number.
		if ((vars.size()!=vars_all.size()) || (vars.size()!=fun_params.size())) {
			throw new Exception("Variables in predicate '" + n + "(" + v + ")' are not well-defined.");
		}
		// Every free variable of the body must be one of the parameters, otherwise the definition
		// is rejected before registration.
		if (!vars.containsAll(f.getFreeVariables())) {
			throw new Exception("Predicate '" + n + "' contains free variables.");
		}
		// warnings
		for (int i=0; i<vars.size(); i++) {
			// Unused parameters only produce a warning on _out, as in action 4.
			if (!f.getFreeVariables().contains_variable(vars.get(i))) {
				v = "";
				for (int j=vars.size()-1; j>=0; j--) v += vars.get(j).getStringRepresentation() + (j!=0?", ":"");
				parser._out.println("Warning: unused variable '" + vars.get(i).getStringRepresentation() + "' in expression '" + n + "(" + v + ")=" + f.getStringRepresentation() + ";'");
			}
		}
		// Reached only when both checks passed.
		parser.pool.registerPredicate(n, vars, f);
		result = null;
            
            // Eight symbols are reduced, so the span begins at top-7.
            Symbol symbol = parser.getSymbolFactory().newSymbol("predicate_definitions", 5, (Symbol) stack.elementAt(top-7), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Starts a parameter list from a single formula; later actions of kind 8 prepend to this
          // same list object.
          case 7:
        { 
            ArrayList<Formula>    result = null;
            int fleft = ((Symbol) stack.peek()).left;
            int fright = ((Symbol) stack.peek()).right;
            Formula f = (Formula) ((Symbol) stack.peek()).value;
            
		ArrayList<Formula> params = new ArrayList<Formula>();
		params.add(f);
		result = params;
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("function_params", 2, (Symbol) stack.peek(), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Extends an existing parameter list: the list symbol at top-2 came earlier in the input
          // than the formula on top, and the middle token is not read.
          case 8:
        { 
            ArrayList<Formula>    result = null;
            int paramsleft = ((Symbol) stack.elementAt(top-2)).left;
            int paramsright = ((Symbol) stack.elementAt(top-2)).right;
            ArrayList<Formula> params = (ArrayList<Formula>) ((Symbol) stack.elementAt(top-2)).value;
            int fleft = ((Symbol) stack.peek()).left;
            int fright = ((Symbol) stack.peek()).right;
            Formula f = (Formula) ((Symbol) stack.peek()).value;
            
		// Prepending mutates and reuses the list rather than copying it. Because the existing list
		// holds the earlier formulas, the result is in the opposite order to the source text:
		// parameters a, b, c give [a] then [b, a] then [c, b, a].
		params.add(0,f);
		result = params;
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("function_params", 2, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // The constant true from the pool; the token's own value is not used.
          case 9:
        { 
            Formula    result = null;
            int xleft = ((Symbol) stack.peek()).left;
            int xright = ((Symbol) stack.peek()).right;
            Object x = ((Symbol) stack.peek()).value;
            
		result = parser.pool.getTrue();
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.peek(), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // The constant false from the pool; the token's own value is not used.
          case 10:
        { 
            Formula    result = null;
            int xleft = ((Symbol) stack.peek()).left;
            int xright = ((Symbol) stack.peek()).right;
            Object x = ((Symbol) stack.peek()).value;
            
		result = parser.pool.getFalse();
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.peek(), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // An atomic formula named by the token's string, created through the pool with 0 as the
          // second argument.
          case 11:
        { 
            Formula    result = null;
            int xleft = ((Symbol) stack.peek()).left;
            int xright = ((Symbol) stack.peek()).right;
            String x = (String) ((Symbol) stack.peek()).value;
            
            result = parser.pool.Atomic(x,0); 
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.peek(), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same shape as action 11 but passes 1 as the second argument to Atomic; the two actions
          // differ only in that argument.
          case 12:
        { 
            Formula    result = null;
            int xleft = ((Symbol) stack.peek()).left;
            int xright = ((Symbol) stack.peek()).right;
            String x = (String) ((Symbol) stack.peek()).value;
            
            result = parser.pool.Atomic(x,1);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.peek(), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // A formula standing for the pool's current context, the same value that actions 23 uses
          // as the default context.
          case 13:
        { 
            Formula    result = null;
            int xleft = ((Symbol) stack.peek()).left;
            int xright = ((Symbol) stack.peek()).right;
            Object x = ((Symbol) stack.peek()).value;
            
		result = parser.pool.get_context();
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.peek(), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Binary disjunction: operands at top-2 and top, the operator token between them is not
          // read.
          case 14:
        { 
            Formula    result = null;
            int e1left = ((Symbol) stack.elementAt(top-2)).left;
            int e1right = ((Symbol) stack.elementAt(top-2)).right;
            Formula e1 = (Formula) ((Symbol) stack.elementAt(top-2)).value;
            int e2left = ((Symbol) stack.peek()).left;
            int e2right = ((Symbol) stack.peek()).right;
            Formula e2 = (Formula) ((Symbol) stack.peek()).value;
            
            result = parser.pool.Or(e1,e2);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Binary conjunction, read the same way as action 14.
          case 15:
        { 
            Formula    result = null;
            int e1left = ((Symbol) stack.elementAt(top-2)).left;
            int e1right = ((Symbol) stack.elementAt(top-2)).right;
            Formula e1 = (Formula) ((Symbol) stack.elementAt(top-2)).value;
            int e2left = ((Symbol) stack.peek()).left;
            int e2right = ((Symbol) stack.peek()).right;
            Formula e2 = (Formula) ((Symbol) stack.peek()).value;
            
            result = parser.pool.And(e1,e2);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Implication has no constructor of its own and is encoded as Or(Negate(e1), e2), the
          // usual identity that e1 implies e2 exactly when e1 is false or e2 is true.
          case 16:
        { 
            Formula    result = null;
            int e1left = ((Symbol) stack.elementAt(top-2)).left;
            int e1right = ((Symbol) stack.elementAt(top-2)).right;
            Formula e1 = (Formula) ((Symbol) stack.elementAt(top-2)).value;
            int e2left = ((Symbol) stack.peek()).left;
            int e2right = ((Symbol) stack.peek()).right;
            Formula e2 = (Formula) ((Symbol) stack.peek()).value;
            
            result = parser.pool.Or(parser.pool.Negate(e1),e2);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          case 17:
        { 
            Formula    result = null;
            int e1left = ((Symbol) stack.elementAt(top-2)).left;
            int e1right = ((Symbol) stack.elementAt(top-2)).right;
            Formula e1 = (Formula) ((Symbol) stack.elementAt(top-2)).value;
            int e2left = ((Symbol) stack.peek()).left;
            int e2right = ((Symbol) stack.peek()).right;
            Formula e2 = (Formula) ((Symbol) stack.peek()).value;
            
            // Equivalence is encoded as (e1 and e2) or (not e1 and not e2); e1 and e2 each appear
            // twice in the built tree. With e1 true and e2 false both disjuncts are false, so the
            // result is false, as expected.
            result = parser.pool.Or(parser.pool.And(e1,e2),parser.pool.And(parser.pool.Negate(e1),parser.pool.Negate(e2)));
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          case 18:
        { 
            Formula    result = null;
            int eleft = ((Symbol) stack.elementAt(top-1)).left;
            int eright = ((Symbol) stack.elementAt(top-1)).right;
            Formula e = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
            // Parenthesised formula: the value is the inner formula at top-1 and the span covers
            // both surrounding tokens, so grouping leaves no node of its own.
            result = e;
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          case 19:
        { 
            Formula    result = null;
            int eleft = ((Symbol) stack.peek()).left;
            int eright = ((Symbol) stack.peek()).right;
            Formula e = (Formula) ((Symbol) stack.peek()).value;
            
            // Prefix negation: the operator token is at top-1 and the operand on top.
            result = parser.pool.Negate(e);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-1), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          case 20:
        { 
            Formula    result = null;
            int pleft = ((Symbol) stack.elementAt(top-2)).left;
            int pright = ((Symbol) stack.elementAt(top-2)).right;
            Integer p = (Integer) ((Symbol) stack.elementAt(top-2)).value;
            int fleft = ((Symbol) stack.peek()).left;
            int fright = ((Symbol) stack.peek()).right;
            Formula f = (Formula) ((Symbol) stack.peek()).value;
            
            // Four symbols: the Integer carried by the symbol at top-2 and the formula on top are
            // passed to the pool's EMod; the other two tokens are not read.
            result = parser.pool.EMod(p,f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          case 21:
        { 
            Formula    result = null;
            int xleft = ((Symbol) stack.peek()).left;
            int xright = ((Symbol) stack.peek()).right;
            String x = (String) ((Symbol) stack.peek()).value;
            
		// A variable reference first looks up an existing variable with the same user-given name,
		// so that references inside a LET that is still being parsed resolve to the variable its
		// binder will define.
		Variable v = parser.pool.GetNaryFPVarFromUserGivenName(x);
		// A name that is unknown, or whose variable is no longer open because its LET was already
		// closed by action 22, gets a fresh variable with a null bound formula. If that fresh
		// variable reports itself open, a later binder with this name in action 78 or 79 finds it
		// and sets its bound formula, so the reference and the binding share one Variable object.
		if ((v==null) || (!v.isOpen())) {
			v = parser.pool.FreshNaryFPVar(x,null);
		}
		result = v;
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.peek(), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          case 22:
        { 
            Formula    result = null;
            int varsleft = ((Symbol) stack.elementAt(top-2)).left;
            int varsright = ((Symbol) stack.elementAt(top-2)).right;
            ArrayList<Variable> vars = (ArrayList<Variable>) ((Symbol) stack.elementAt(top-2)).value;
            int fleft = ((Symbol) stack.peek()).left;
            int fright = ((Symbol) stack.peek()).right;
            Formula f = (Formula) ((Symbol) stack.peek()).value;
            
		// The fixpoint formula is built before the checks below run; if any check throws, this
		// result is discarded along with the parse. Its body on top was reduced while the binders
		// were still open, so references in it resolve to the bound variables.
		result = parser.pool.FP(true, vars, f);
		// illegal constructs: bound variable use is not guarded
		//	repeated bound variables
		HashSet<Variable> var_set = new HashSet<Variable>(vars);
		// A binder list containing the same Variable object twice is rejected. This happens when a
		// name is bound twice in one LET: the second binding finds the first, still open, variable
		// in action 79 and adds the same object again, so a list of size two collapses to a set of
		// size one.
		if (var_set.size()<vars.size()) {
			throw new Exception("Multiple variable occurence in LET binder of '" + getLet(vars,f) + "'");
		}
		SetofVariables var_set_all = new SetofVariables();
		for (int i=0; i<vars.size(); i++) {
			// Each bound formula must report its variable uses as guarded; the first one that does
			// not aborts with the whole LET quoted through getLet.
			if (!vars.get(i).getBoundFormula().areVariablesGuarded()) {
                             throw new Exception("Unguarded variable use in '" + getLet(vars,f) + "'");
			}
			// The bound formula is replaced by its removeZeroModalities() result only after it
			// passed the guard check, so the check always sees the formula as written.
			vars.get(i).setBoundFormula(vars.get(i).getBoundFormula().removeZeroModalities());
			var_set_all.addVariablesOnce(vars.get(i).getBoundFormula().getFreeVariables());
		}
		// Closing runs only after every binder passed both checks. From then on the lookups in
		// actions 21, 78 and 79 no longer reuse these variables, so the same name used later in
		// the input gets a new, independent variable.
		for (int i=0; i<vars.size(); i++) {
                    vars.get(i).close();
		}
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Four symbols with the string operand at top-1; the context defaults to the pool's
          // current context.
          case 23:
        { 
            Formula    result = null;
            int eleft = ((Symbol) stack.elementAt(top-1)).left;
            int eright = ((Symbol) stack.elementAt(top-1)).right;
            String e = (String) ((Symbol) stack.elementAt(top-1)).value;
            
		// The select call receives the pool's current context because this form has no explicit
		// context argument.
		result = parser.reservedPredicates.select(e, parser.pool.get_context());
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Six symbols: the string operand is at top-3 and an explicit context formula at top-1,
          // replacing the default used by action 23.
          case 24:
        { 
            Formula    result = null;
            int eleft = ((Symbol) stack.elementAt(top-3)).left;
            int eright = ((Symbol) stack.elementAt(top-3)).right;
            String e = (String) ((Symbol) stack.elementAt(top-3)).value;
            int contextleft = ((Symbol) stack.elementAt(top-1)).left;
            int contextright = ((Symbol) stack.elementAt(top-1)).right;
            Formula context = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.select(e, context);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-5), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Identical action to 24 for a second production of the same shape; both pass the string
          // and the explicit context to select.
          case 25:
        { 
            Formula    result = null;
            int eleft = ((Symbol) stack.elementAt(top-3)).left;
            int eright = ((Symbol) stack.elementAt(top-3)).right;
            String e = (String) ((Symbol) stack.elementAt(top-3)).value;
            int contextleft = ((Symbol) stack.elementAt(top-1)).left;
            int contextright = ((Symbol) stack.elementAt(top-1)).right;
            Formula context = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.select(e, context);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-5), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Four symbols with the string operand at top-1; qualif receives the constant true as
          // its context formula when none is written.
          case 26:
        { 
            Formula    result = null;
            int eleft = ((Symbol) stack.elementAt(top-1)).left;
            int eright = ((Symbol) stack.elementAt(top-1)).right;
            String e = (String) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.qualif(e,parser.pool.getTrue());
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same as action 26 but with an explicit context formula at top-1 instead of the
          // constant true.
          case 27:
        { 
            Formula    result = null;
            int eleft = ((Symbol) stack.elementAt(top-3)).left;
            int eright = ((Symbol) stack.elementAt(top-3)).right;
            String e = (String) ((Symbol) stack.elementAt(top-3)).value;
            int contextleft = ((Symbol) stack.elementAt(top-1)).left;
            int contextright = ((Symbol) stack.elementAt(top-1)).right;
            Formula context = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.qualif(e,context);

            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-5), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Eight symbols: two strings at top-5 and top-3 and a formula at top-1 are passed to
          // type with the flag true.
          case 28:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-5)).left;
            int fright = ((Symbol) stack.elementAt(top-5)).right;
            String f = (String) ((Symbol) stack.elementAt(top-5)).value;
            int sleft = ((Symbol) stack.elementAt(top-3)).left;
            int sright = ((Symbol) stack.elementAt(top-3)).right;
            String s = (String) ((Symbol) stack.elementAt(top-3)).value;
            int colorleft = ((Symbol) stack.elementAt(top-1)).left;
            int colorright = ((Symbol) stack.elementAt(top-1)).right;
            Formula color = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.type(f,s,color,true);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-7), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same operands and positions as action 28; only the final flag passed to type differs,
          // here false.
          case 29:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-5)).left;
            int fright = ((Symbol) stack.elementAt(top-5)).right;
            String f = (String) ((Symbol) stack.elementAt(top-5)).value;
            int sleft = ((Symbol) stack.elementAt(top-3)).left;
            int sright = ((Symbol) stack.elementAt(top-3)).right;
            String s = (String) ((Symbol) stack.elementAt(top-3)).value;
            int colorleft = ((Symbol) stack.elementAt(top-1)).left;
            int colorright = ((Symbol) stack.elementAt(top-1)).right;
            Formula color = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.type(f,s,color,false);
     
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-7), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Short form of action 28 with no third operand: six symbols, the two strings at top-3
          // and top-1, the formula defaulting to true and the flag set to true.
          case 30:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-3)).left;
            int fright = ((Symbol) stack.elementAt(top-3)).right;
            String f = (String) ((Symbol) stack.elementAt(top-3)).value;
            int sleft = ((Symbol) stack.elementAt(top-1)).left;
            int sright = ((Symbol) stack.elementAt(top-1)).right;
            String s = (String) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.type(f,s,parser.pool.getTrue(),true);

            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-5), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Four symbols with a single string operand at top-1, passed to sch.
          case 31:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            String f = (String) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.sch(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Four symbols with a single formula operand at top-1 passed to parent; actions 33 to 39
          // share this shape and differ only in the reservedPredicates method called.
          case 32:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.parent(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same shape as action 32, calling child.
          case 33:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.child(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same shape as action 32, calling descendant.
          case 34:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.descendant(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same shape as action 32, calling ancestor.
          case 35:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.ancestor(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same shape as action 32, calling preceding.
          case 36:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.preceding(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same shape as action 32, calling following.
          case 37:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.following(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same shape as action 32, calling preceding_sibling.
          case 38:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.preceding_sibling(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same shape as action 32, calling following_sibling.
          case 39:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.following_sibling(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Four symbols with a string operand at top-1, passed to xslt.
          case 40:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            String f = (String) ((Symbol) stack.elementAt(top-1)).value;
            
		result = parser.reservedPredicates.xslt(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Four symbols with the attribute name at top-2; the value of the token on top is not
          // used.
          case 41:
        { 
            Formula    result = null;
            int attleft = ((Symbol) stack.elementAt(top-2)).left;
            int attright = ((Symbol) stack.elementAt(top-2)).right;
            String att = (String) ((Symbol) stack.elementAt(top-2)).value;
            int xleft = ((Symbol) stack.peek()).left;
            int xright = ((Symbol) stack.peek()).right;
            Object x = ((Symbol) stack.peek()).value;
            
            // An attribute atom is built through Atomic with 2 as the second argument, the same
            // form action 42 conjoins with its value test.
            result = parser.pool.Atomic(att,2);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // An attribute restricted to a list of values: the name at top-2 and the list from
          // actions 75 to 77 on top.
          case 42:
        { 
            Formula    result = null;
            int attleft = ((Symbol) stack.elementAt(top-2)).left;
            int attright = ((Symbol) stack.elementAt(top-2)).right;
            String att = (String) ((Symbol) stack.elementAt(top-2)).value;
            int vleft = ((Symbol) stack.peek()).left;
            int vright = ((Symbol) stack.peek()).right;
            ArrayList<String> v = (ArrayList<String>) ((Symbol) stack.peek()).value;
            
		// Reading index 0 without a size check holds because every list produced by actions 75 to
		// 77 has at least one element: 75 adds one, 76 copies a nonempty list and 77 starts from a
		// nonempty list.
		Formula f = parser.pool.Atomic(att,v.get(0)); // the first value
		// Folds the remaining values into a left-nested disjunction using the String overload of
		// Atomic: values [a, b, c] give Or(Or(a, b), c).
		for (int i=1; i<v.size(); i++) {
			f = parser.pool.Or(f, parser.pool.Atomic(att,v.get(i)));
		}
		// The disjunction of values is conjoined with the plain attribute atom of action 41.
		result = parser.pool.And(parser.pool.Atomic(att,2),f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Six symbols with two formula operands at top-3 and top-1, passed to added_elements.
          case 43:
        { 
            Formula    result = null;
            int f1left = ((Symbol) stack.elementAt(top-3)).left;
            int f1right = ((Symbol) stack.elementAt(top-3)).right;
            Formula f1 = (Formula) ((Symbol) stack.elementAt(top-3)).value;
            int f2left = ((Symbol) stack.elementAt(top-1)).left;
            int f2right = ((Symbol) stack.elementAt(top-1)).right;
            Formula f2 = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.added_elements(f1,f2);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-5), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Eight symbols: two file names at top-5 and top-3 and a root name at top-1 select the
          // string overload of added_elements.
          case 44:
        { 
            Formula    result = null;
            int filename1left = ((Symbol) stack.elementAt(top-5)).left;
            int filename1right = ((Symbol) stack.elementAt(top-5)).right;
            String filename1 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filename2left = ((Symbol) stack.elementAt(top-3)).left;
            int filename2right = ((Symbol) stack.elementAt(top-3)).right;
            String filename2 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.added_elements(filename1,filename2,root);

            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-7), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Formula overload of added_attributes, same positions as action 43.
          case 45:
        { 
            Formula    result = null;
            int f1left = ((Symbol) stack.elementAt(top-3)).left;
            int f1right = ((Symbol) stack.elementAt(top-3)).right;
            Formula f1 = (Formula) ((Symbol) stack.elementAt(top-3)).value;
            int f2left = ((Symbol) stack.elementAt(top-1)).left;
            int f2right = ((Symbol) stack.elementAt(top-1)).right;
            Formula f2 = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.added_attributes(f1,f2);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-5), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // String overload of added_attributes, same positions as action 44.
          case 46:
        { 
            Formula    result = null;
            int filename1left = ((Symbol) stack.elementAt(top-5)).left;
            int filename1right = ((Symbol) stack.elementAt(top-5)).right;
            String filename1 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filename2left = ((Symbol) stack.elementAt(top-3)).left;
            int filename2right = ((Symbol) stack.elementAt(top-3)).right;
            String filename2 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.added_attributes(filename1,filename2,root);

            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-7), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Six symbols: a file name at top-3 and a root name at top-1, passed to elems.
          case 47:
        { 
            Formula    result = null;
            int filenameleft = ((Symbol) stack.elementAt(top-3)).left;
            int filenameright = ((Symbol) stack.elementAt(top-3)).right;
            String filename = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.elems(filename,root);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-5), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Ten symbols: a query at top-7, two file names at top-5 and top-3 and a root at top-1,
          // passed to the one-query form of new_elements.
          case 48:
        { 
            Formula    result = null;
            int queryleft = ((Symbol) stack.elementAt(top-7)).left;
            int queryright = ((Symbol) stack.elementAt(top-7)).right;
            String query = (String) ((Symbol) stack.elementAt(top-7)).value;
            int filename1left = ((Symbol) stack.elementAt(top-5)).left;
            int filename1right = ((Symbol) stack.elementAt(top-5)).right;
            String filename1 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filename2left = ((Symbol) stack.elementAt(top-3)).left;
            int filename2right = ((Symbol) stack.elementAt(top-3)).right;
            String filename2 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.new_elements(query,filename1,filename2,root);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-9), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Twelve symbols: two queries at top-9 and top-7 ahead of the two file names and root,
          // passed to the two-query form of new_elements.
          case 49:
        { 
            Formula    result = null;
            int query1left = ((Symbol) stack.elementAt(top-9)).left;
            int query1right = ((Symbol) stack.elementAt(top-9)).right;
            String query1 = (String) ((Symbol) stack.elementAt(top-9)).value;
            int query2left = ((Symbol) stack.elementAt(top-7)).left;
            int query2right = ((Symbol) stack.elementAt(top-7)).right;
            String query2 = (String) ((Symbol) stack.elementAt(top-7)).value;
            int filename1left = ((Symbol) stack.elementAt(top-5)).left;
            int filename1right = ((Symbol) stack.elementAt(top-5)).right;
            String filename1 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filename2left = ((Symbol) stack.elementAt(top-3)).left;
            int filename2right = ((Symbol) stack.elementAt(top-3)).right;
            String filename2 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.new_elements(query1,query2,filename1,filename2,root);

            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-11), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // One-query form with two file names and a root, same positions as action 48, calling
          // new_regions.
          case 50:
        { 
            Formula    result = null;
            int queryleft = ((Symbol) stack.elementAt(top-7)).left;
            int queryright = ((Symbol) stack.elementAt(top-7)).right;
            String query = (String) ((Symbol) stack.elementAt(top-7)).value;
            int filename1left = ((Symbol) stack.elementAt(top-5)).left;
            int filename1right = ((Symbol) stack.elementAt(top-5)).right;
            String filename1 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filename2left = ((Symbol) stack.elementAt(top-3)).left;
            int filename2right = ((Symbol) stack.elementAt(top-3)).right;
            String filename2 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.new_regions(query,filename1,filename2,root);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-9), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Ten symbols: two queries at top-7 and top-5, one file name at top-3 and a root at
          // top-1.
          case 51:
        { 
            Formula    result = null;
            int query1left = ((Symbol) stack.elementAt(top-7)).left;
            int query1right = ((Symbol) stack.elementAt(top-7)).right;
            String query1 = (String) ((Symbol) stack.elementAt(top-7)).value;
            int query2left = ((Symbol) stack.elementAt(top-5)).left;
            int query2right = ((Symbol) stack.elementAt(top-5)).right;
            String query2 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filenameleft = ((Symbol) stack.elementAt(top-3)).left;
            int filenameright = ((Symbol) stack.elementAt(top-3)).right;
            String filename = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            // The single file name is passed in both file-name positions of the five-argument
            // new_parents, so this form shares that signature with action 52.
            result = parser.reservedPredicates.new_parents(query1,query2,filename,filename,root);

            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-9), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Twelve symbols: two queries and two distinct file names, passed to new_parents along
          // with the root.
          case 52:
        { 
            Formula    result = null;
            int query1left = ((Symbol) stack.elementAt(top-9)).left;
            int query1right = ((Symbol) stack.elementAt(top-9)).right;
            String query1 = (String) ((Symbol) stack.elementAt(top-9)).value;
            int query2left = ((Symbol) stack.elementAt(top-7)).left;
            int query2right = ((Symbol) stack.elementAt(top-7)).right;
            String query2 = (String) ((Symbol) stack.elementAt(top-7)).value;
            int filename1left = ((Symbol) stack.elementAt(top-5)).left;
            int filename1right = ((Symbol) stack.elementAt(top-5)).right;
            String filename1 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filename2left = ((Symbol) stack.elementAt(top-3)).left;
            int filename2right = ((Symbol) stack.elementAt(top-3)).right;
            String filename2 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.new_parents(query1,query2,filename1,filename2,root);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-11), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // One-query form with two file names and a root, same positions as action 48, calling
          // new_siblings.
          case 53:
        { 
            Formula    result = null;
            int queryleft = ((Symbol) stack.elementAt(top-7)).left;
            int queryright = ((Symbol) stack.elementAt(top-7)).right;
            String query = (String) ((Symbol) stack.elementAt(top-7)).value;
            int filename1left = ((Symbol) stack.elementAt(top-5)).left;
            int filename1right = ((Symbol) stack.elementAt(top-5)).right;
            String filename1 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filename2left = ((Symbol) stack.elementAt(top-3)).left;
            int filename2right = ((Symbol) stack.elementAt(top-3)).right;
            String filename2 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.new_siblings(query,filename1,filename2,root);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-9), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Two-query form with two file names and a root, same positions as action 49, calling
          // new_siblings.
          case 54:
        { 
            Formula    result = null;
            int query1left = ((Symbol) stack.elementAt(top-9)).left;
            int query1right = ((Symbol) stack.elementAt(top-9)).right;
            String query1 = (String) ((Symbol) stack.elementAt(top-9)).value;
            int query2left = ((Symbol) stack.elementAt(top-7)).left;
            int query2right = ((Symbol) stack.elementAt(top-7)).right;
            String query2 = (String) ((Symbol) stack.elementAt(top-7)).value;
            int filename1left = ((Symbol) stack.elementAt(top-5)).left;
            int filename1right = ((Symbol) stack.elementAt(top-5)).right;
            String filename1 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filename2left = ((Symbol) stack.elementAt(top-3)).left;
            int filename2right = ((Symbol) stack.elementAt(top-3)).right;
            String filename2 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.new_siblings(query1,query2,filename1,filename2,root);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-11), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // One-query form with two file names and a root, same positions as action 48, calling
          // new_contents.
          case 55:
        { 
            Formula    result = null;
            int queryleft = ((Symbol) stack.elementAt(top-7)).left;
            int queryright = ((Symbol) stack.elementAt(top-7)).right;
            String query = (String) ((Symbol) stack.elementAt(top-7)).value;
            int filename1left = ((Symbol) stack.elementAt(top-5)).left;
            int filename1right = ((Symbol) stack.elementAt(top-5)).right;
            String filename1 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filename2left = ((Symbol) stack.elementAt(top-3)).left;
            int filename2right = ((Symbol) stack.elementAt(top-3)).right;
            String filename2 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.new_contents(query,filename1,filename2,root);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-9), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Ten symbols: two queries, one file name and a root, read at the same positions as
          // action 51.
          case 56:
        { 
            Formula    result = null;
            int query1left = ((Symbol) stack.elementAt(top-7)).left;
            int query1right = ((Symbol) stack.elementAt(top-7)).right;
            String query1 = (String) ((Symbol) stack.elementAt(top-7)).value;
            int query2left = ((Symbol) stack.elementAt(top-5)).left;
            int query2right = ((Symbol) stack.elementAt(top-5)).right;
            String query2 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filenameleft = ((Symbol) stack.elementAt(top-3)).left;
            int filenameright = ((Symbol) stack.elementAt(top-3)).right;
            String filename = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            // As in action 51, the one file name fills both file-name positions of the
            // five-argument call.
            result = parser.reservedPredicates.new_children(query1,query2,filename,filename,root);

            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-9), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Two-query form with two distinct file names, same positions as action 52, calling
          // new_children.
          case 57:
        { 
            Formula    result = null;
            int query1left = ((Symbol) stack.elementAt(top-9)).left;
            int query1right = ((Symbol) stack.elementAt(top-9)).right;
            String query1 = (String) ((Symbol) stack.elementAt(top-9)).value;
            int query2left = ((Symbol) stack.elementAt(top-7)).left;
            int query2right = ((Symbol) stack.elementAt(top-7)).right;
            String query2 = (String) ((Symbol) stack.elementAt(top-7)).value;
            int filename1left = ((Symbol) stack.elementAt(top-5)).left;
            int filename1right = ((Symbol) stack.elementAt(top-5)).right;
            String filename1 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filename2left = ((Symbol) stack.elementAt(top-3)).left;
            int filename2right = ((Symbol) stack.elementAt(top-3)).right;
            String filename2 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.new_children(query1,query2,filename1,filename2,root);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-11), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Eight symbols: two file names at top-5 and top-3 and a root at top-1, passed to
          // backward_incompatible.
          case 58:
        { 
            Formula    result = null;
            int filename1left = ((Symbol) stack.elementAt(top-5)).left;
            int filename1right = ((Symbol) stack.elementAt(top-5)).right;
            String filename1 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filename2left = ((Symbol) stack.elementAt(top-3)).left;
            int filename2right = ((Symbol) stack.elementAt(top-3)).right;
            String filename2 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.backward_incompatible(filename1,filename2,root);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-7), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same operands and positions as action 58, calling forward_incompatible.
          case 59:
        { 
            Formula    result = null;
            int filename1left = ((Symbol) stack.elementAt(top-5)).left;
            int filename1right = ((Symbol) stack.elementAt(top-5)).right;
            String filename1 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filename2left = ((Symbol) stack.elementAt(top-3)).left;
            int filename2right = ((Symbol) stack.elementAt(top-3)).right;
            String filename2 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.forward_incompatible(filename1,filename2,root);

            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-7), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Four symbols with a formula operand at top-1, passed to exclude.
          case 60:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.exclude(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Six symbols with two queries at top-3 and top-1, passed to the two-argument
          // non_containment.
          case 61:
        { 
            Formula    result = null;
            int query1left = ((Symbol) stack.elementAt(top-3)).left;
            int query1right = ((Symbol) stack.elementAt(top-3)).right;
            String query1 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int query2left = ((Symbol) stack.elementAt(top-1)).left;
            int query2right = ((Symbol) stack.elementAt(top-1)).right;
            String query2 = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.non_containment(query1,query2);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-5), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Ten symbols: two queries, a file name and a root select the four-argument overload of
          // non_containment.
          case 62:
        { 
            Formula    result = null;
            int query1left = ((Symbol) stack.elementAt(top-7)).left;
            int query1right = ((Symbol) stack.elementAt(top-7)).right;
            String query1 = (String) ((Symbol) stack.elementAt(top-7)).value;
            int query2left = ((Symbol) stack.elementAt(top-5)).left;
            int query2right = ((Symbol) stack.elementAt(top-5)).right;
            String query2 = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filenameleft = ((Symbol) stack.elementAt(top-3)).left;
            int filenameright = ((Symbol) stack.elementAt(top-3)).right;
            String filename = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.non_containment(query1,query2,filename,root);
           
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-9), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Six symbols with two queries at top-3 and top-1, passed to non_equivalence.
          case 63:
        { 
            Formula    result = null;
            int query1left = ((Symbol) stack.elementAt(top-3)).left;
            int query1right = ((Symbol) stack.elementAt(top-3)).right;
            String query1 = (String) ((Symbol) stack.elementAt(top-3)).value;
            int query2left = ((Symbol) stack.elementAt(top-1)).left;
            int query2right = ((Symbol) stack.elementAt(top-1)).right;
            String query2 = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.non_equivalence(query1,query2);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-5), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Ten symbols: a query at top-7, an element name at top-5, a file name at top-3 and a
          // root at top-1, passed to non_coverage.
          case 64:
        { 
            Formula    result = null;
            int queryleft = ((Symbol) stack.elementAt(top-7)).left;
            int queryright = ((Symbol) stack.elementAt(top-7)).right;
            String query = (String) ((Symbol) stack.elementAt(top-7)).value;
            int elemleft = ((Symbol) stack.elementAt(top-5)).left;
            int elemright = ((Symbol) stack.elementAt(top-5)).right;
            String elem = (String) ((Symbol) stack.elementAt(top-5)).value;
            int filenameleft = ((Symbol) stack.elementAt(top-3)).left;
            int filenameright = ((Symbol) stack.elementAt(top-3)).right;
            String filename = (String) ((Symbol) stack.elementAt(top-3)).value;
            int rootleft = ((Symbol) stack.elementAt(top-1)).left;
            int rootright = ((Symbol) stack.elementAt(top-1)).right;
            String root = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.non_coverage(query,elem,filename,root);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-9), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Six symbols with two formula operands at top-3 and top-1, passed to non_subtype.
          case 65:
        { 
            Formula    result = null;
            int f1left = ((Symbol) stack.elementAt(top-3)).left;
            int f1right = ((Symbol) stack.elementAt(top-3)).right;
            Formula f1 = (Formula) ((Symbol) stack.elementAt(top-3)).value;
            int f2left = ((Symbol) stack.elementAt(top-1)).left;
            int f2right = ((Symbol) stack.elementAt(top-1)).right;
            Formula f2 = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.non_subtype(f1,f2);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-5), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Infix form over three symbols: formulas at top-2 and top with an operator token
          // between them, passed to function_type.
          case 66:
        { 
            Formula    result = null;
            int f1left = ((Symbol) stack.elementAt(top-2)).left;
            int f1right = ((Symbol) stack.elementAt(top-2)).right;
            Formula f1 = (Formula) ((Symbol) stack.elementAt(top-2)).value;
            int f2left = ((Symbol) stack.peek()).left;
            int f2right = ((Symbol) stack.peek()).right;
            Formula f2 = (Formula) ((Symbol) stack.peek()).value;
            
            result = parser.reservedPredicates.function_type(f1,f2);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Same infix shape as action 66, calling product_type.
          case 67:
        { 
            Formula    result = null;
            int f1left = ((Symbol) stack.elementAt(top-2)).left;
            int f1right = ((Symbol) stack.elementAt(top-2)).right;
            Formula f1 = (Formula) ((Symbol) stack.elementAt(top-2)).value;
            int f2left = ((Symbol) stack.peek()).left;
            int f2right = ((Symbol) stack.peek()).right;
            Formula f2 = (Formula) ((Symbol) stack.peek()).value;
            
            result = parser.reservedPredicates.product_type(f1,f2);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // A call of a predicate with no arguments: three symbols with the name at top-2, the
          // other two tokens not read.
          case 68:
        { 
            Formula    result = null;
            int nleft = ((Symbol) stack.elementAt(top-2)).left;
            int nright = ((Symbol) stack.elementAt(top-2)).right;
            String n = (String) ((Symbol) stack.elementAt(top-2)).value;
            
		// A fresh empty list is passed, so calls without arguments never share a list object with
		// other calls.
		result = parser.pool.predicateCall(n, new ArrayList<Formula>());
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // A call with arguments: four symbols with the name at top-3 and the list from actions 7
          // and 8 at top-1.
          case 69:
        { 
            Formula    result = null;
            int nleft = ((Symbol) stack.elementAt(top-3)).left;
            int nright = ((Symbol) stack.elementAt(top-3)).right;
            String n = (String) ((Symbol) stack.elementAt(top-3)).value;
            int fun_paramsleft = ((Symbol) stack.elementAt(top-1)).left;
            int fun_paramsright = ((Symbol) stack.elementAt(top-1)).right;
            ArrayList<Formula> fun_params = (ArrayList<Formula>) ((Symbol) stack.elementAt(top-1)).value;
            
		// The list reaches predicateCall in the order actions 7 and 8 built it, which is the
		// reverse of the source order of the arguments.
		result = parser.pool.predicateCall(n, fun_params);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Three symbols with the formula at top-1, passed to wrap.
          case 70:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.wrap(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Three symbols and no operand: nothing is read from the stack except the boundaries of
          // the span.
          case 71:
        { 
            Formula    result = null;
            
            result = parser.reservedPredicates.isd();
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Four symbols with a formula operand at top-1, passed to target_elements.
          case 72:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.target_elements(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Four symbols with a formula operand at top-1, passed to satisfiable.
          case 73:
        { 
            Formula    result = null;
            int fleft = ((Symbol) stack.elementAt(top-1)).left;
            int fright = ((Symbol) stack.elementAt(top-1)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.satisfiable(f);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Four symbols with a string operand at top-1, passed to reg_exp.
          case 74:
        { 
            Formula    result = null;
            int releft = ((Symbol) stack.elementAt(top-1)).left;
            int reright = ((Symbol) stack.elementAt(top-1)).right;
            String re = (String) ((Symbol) stack.elementAt(top-1)).value;
            
            result = parser.reservedPredicates.reg_exp(re);
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("formula", 3, (Symbol) stack.elementAt(top-3), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // The base case of attribute values: one string token becomes a one-element list.
          case 75:
        { 
            ArrayList<String>    result = null;
            int xleft = ((Symbol) stack.peek()).left;
            int xright = ((Symbol) stack.peek()).right;
            String x = (String) ((Symbol) stack.peek()).value;
            
		ArrayList<String> v = new ArrayList<String>();
		v.add(x);
		result = v; // for simplicity, the the arraylist will be used, even though it has only one argument
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("attribute_value_formula", 1, (Symbol) stack.peek(), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // A parenthesised value list: three symbols with the inner list at top-1.
          case 76:
        { 
            ArrayList<String>    result = null;
            int f1left = ((Symbol) stack.elementAt(top-1)).left;
            int f1right = ((Symbol) stack.elementAt(top-1)).right;
            ArrayList<String> f1 = (ArrayList<String>) ((Symbol) stack.elementAt(top-1)).value;
            
		ArrayList<String> v = new ArrayList<String>();
		// The inner list is copied into a new list instead of being returned, so the result does
		// not share storage with the inner symbol's value.
		v.addAll(f1);
		result = v;
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("attribute_value_formula", 1, (Symbol) stack.elementAt(top-2), (Symbol) stack.peek(), result);
            return symbol;
        } 
        
          // Merges two value lists, read from top-2 and top, into a new list with the values of
          // the left list first.
          case 77:
        { 
            ArrayList<String>    result = null;
            int f1left = ((Symbol) stack.elementAt(top-2)).left;
            int f1right = ((Symbol) stack.elementAt(top-2)).right;
            ArrayList<String> f1 = (ArrayList<String>) ((Symbol) stack.elementAt(top-2)).value;
            int f2left = ((Symbol) stack.peek()).left;
            int f2right = ((Symbol) stack.peek()).right;
            ArrayList<String> f2 = (ArrayList<String>) ((Symbol) stack.peek()).value;
            
		ArrayList<String> v = new ArrayList<String>();
		v.addAll(f1);
		// merge without duplicates
		for (int i=0; i<f2.size(); i++) {
			boolean found = false;
			for (int j=0; j<v.size(); j++) {
				// Compares by string equality against everything already in v, including values
				// just appended from f2, so duplicates inside f2 are dropped too: ["a","b"] merged
				// with ["b","c","c"] gives ["a","b","c"].
				if (f2.get(i).equals(v.get(j))) {
					found = true;
				}
			}
			// A value is appended only when no equal string was found, keeping the first
			// occurrence's position.
			if (!found) {
				v.add(f2.get(i));
			}
		}
		result = v;
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("attribute_value_formula", 1, (Symbol)stack.elementAt(top-2), (Symbol)stack.peek(), result);
            return symbol;
        } 
        
          // A single LET binding "x = f": the name at top-2 and its bound formula on top.
          case 78:
        { 
            ArrayList<Variable>    result = null;
            int xleft = ((Symbol) stack.elementAt(top-2)).left;
            int xright = ((Symbol) stack.elementAt(top-2)).right;
            String x = (String) ((Symbol) stack.elementAt(top-2)).value;
            int fleft = ((Symbol) stack.peek()).left;
            int fright = ((Symbol) stack.peek()).right;
            Formula f = (Formula) ((Symbol) stack.peek()).value;
            
		// The bound formula was reduced before this action, so any reference to x inside it, or in
		// a later sibling binding, went through action 21 and may already have created an open
		// variable with this name.
		Variable v = parser.pool.GetNaryFPVarFromUserGivenName(x);
		// Reusing that open variable and setting its bound formula makes self references point at
		// this binding; only when no open variable exists is a fresh one created with the formula
		// attached.
		if ((v!=null) && (v.isOpen())) {
			v.setBoundFormula(f);
		} else {
			v = parser.pool.FreshNaryFPVar(x,f);
		}
                    
		ArrayList<Variable> vars = new ArrayList<Variable>();
		// A new list is started; action 79 appends to it rather than copying it.
		vars.add(v);
		result = vars;
            
            Symbol symbol = parser.getSymbolFactory().newSymbol("definition", 0, (Symbol)stack.elementAt(top-2), (Symbol)stack.peek(), result);
            return symbol;
        } 
        
          // A binding followed by further bindings: the name at top-4, its formula at top-2 and
          // the list of the remaining bindings on top.
          case 79:
        { 
            ArrayList<Variable>    result = null;
            int xleft = ((Symbol) stack.elementAt(top-4)).left;
            int xright = ((Symbol) stack.elementAt(top-4)).right;
            String x = (String) ((Symbol) stack.elementAt(top-4)).value;
            int fleft = ((Symbol) stack.elementAt(top-2)).left;
            int fright = ((Symbol) stack.elementAt(top-2)).right;
            Formula f = (Formula) ((Symbol) stack.elementAt(top-2)).value;
            int varsleft = ((Symbol) stack.peek()).left;
            int varsright = ((Symbol) stack.peek()).right;
            ArrayList<Variable> vars = (ArrayList<Variable>) ((Symbol) stack.peek()).value;
            
		// The remaining bindings reduced before this one, so a reference to x in any of their
		// bodies already created an open variable that this lookup finds and binds, which lets
		// bindings refer to each other.
		Variable v = parser.pool.GetNaryFPVarFromUserGivenName(x);
		if ((v!=null) && (v.isOpen())) {
			v.setBoundFormula(f);
		} else {
			v = parser.pool.FreshNaryFPVar(x,f);
		}
		// Appending at the end after the later bindings were added puts the list in reverse source
		// order: bindings x, y, z produce [z, y, x]. Appending the same open variable twice is
		// what action 22 detects as a repeated name.
		vars.add(v);
		result = vars;
		
            Symbol symbol = parser.getSymbolFactory().newSymbol("definition", 0, (Symbol)stack.elementAt(top-4), (Symbol)stack.peek(), result);
            return symbol;
        } 
        
          default:
            // Reached only for an action number that no production of this grammar uses.
            throw new Exception("Invalid action number found in internal parse table");
        }
    }

    
    /**
     * Renders a LET for error messages as "LET " followed by each variable and its bound formula
     * joined with "=", separated by ", ", then " IN " and the body; the variables appear in list
     * order, which action 79 leaves reversed relative to the source.
     */
    public String getLet(ArrayList<Variable> vars, Formula f) {
                    String let="";
		    for (int j=0; j<vars.size(); j++) {
			// The separator is omitted after the last binding only, so two bindings give "a=p,
			// b=q" and a single one gives "a=p".
			let+= vars.get(j).getStringRepresentation() + "=" + vars.get(j).getBoundFormula().getStringRepresentation() + (j==vars.size()-1?"":", ");
		    }
                    return "LET " + let + " IN " + f.getStringRepresentation();
    }

}
