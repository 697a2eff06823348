/*
 * Reads each CFT rule's content model into an Automaton, then emits BTT rules in two passes. The
 * first pass creates each rule's start-state non-terminal and element rule, and indexes the CFT
 * rules by element name. The second pass creates a state non-terminal per position and adds the
 * transition rules. Those rules need the start states of every CFT rule, so the second pass can
 * only run after the first is complete. A state that may end with nothing after it is merged into
 * $Epsilon and gets no rules of its own.
 */
package fr.dalrirex.wam.treetypes.binary.btt;

import com.sun.msv.grammar.BinaryExp;
import com.sun.msv.grammar.ChoiceExp;
import com.sun.msv.grammar.ElementExp;
import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.MixedExp;
import com.sun.msv.grammar.OneOrMoreExp;
import com.sun.msv.grammar.OtherExp;
import com.sun.msv.grammar.ReferenceExp;
import com.sun.msv.grammar.SequenceExp;

import fr.dalrirex.wam.treetypes.binary.Binary_ProdRule;
import fr.dalrirex.wam.treetypes.contextfree.CFT;
import fr.dalrirex.wam.treetypes.grammar.NonTerminal;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Binarizes a CFT. Each content model is read as a Glushkov automaton whose positions are its
 * element occurrences: the start state and each position get a non-terminal for the hedge of
 * siblings still to come. For a CFT rule $e -> e(content) the BTT has $e -> e(Start, $Epsilon),
 * and a state q has q -> a(Start', P) for each position P labelled a that may follow q (Start'
 * being the start state of a's content), plus q -> $Epsilon when the content may end at q.
 */
public class CFT2BTT {

	/** the Glushkov sets of a content model */
	public static class Automaton {
		/**
		 * Positions are numbered by their place in this list, and follow.get(i) holds the
		 * positions that may come right after position i.
		 */
		public final ArrayList<ElementExp> positions = new ArrayList<ElementExp>();
		public final ArrayList<LinkedHashSet<Integer>> follow = new ArrayList<LinkedHashSet<Integer>>();
		public LinkedHashSet<Integer> first, last;
		public boolean nullable;

		public Automaton(Expression content) {
			// read fills this instance's positions and follow lists; the Automaton it returns
			// carries only first, last and nullable.
			Automaton a = read(content);
			first = a.first;
			last = a.last;
			nullable = a.nullable;
		}

		private Automaton(boolean nullable) {
			this.nullable = nullable;
			first = new LinkedHashSet<Integer>();
			last = new LinkedHashSet<Integer>();
		}

		/** the sets of e; element contents are not entered, and text, data and attributes match the empty hedge */
		private Automaton read(Expression e) {
			if (e instanceof ElementExp) {
				Automaton a = new Automaton(false);
				a.first.add(positions.size());
				a.last.add(positions.size());
				positions.add((ElementExp) e);
				follow.add(new LinkedHashSet<Integer>());
				return a;
			}
			if (e instanceof ReferenceExp) return read(((ReferenceExp) e).exp);
			if (e instanceof OtherExp) return read(((OtherExp) e).exp);
			if (e instanceof MixedExp) return read(((MixedExp) e).exp);
			if (e instanceof OneOrMoreExp) {
				Automaton a = read(((OneOrMoreExp) e).exp);
				// Each last position of the body may be followed by each first position again,
				// which is what lets the body repeat.
				for (int l : a.last) follow.get(l).addAll(a.first);
				return a;
			}
			if (e instanceof ChoiceExp || e instanceof SequenceExp) {
				Automaton a = read(((BinaryExp) e).exp1), b = read(((BinaryExp) e).exp2);
				boolean sequence = e instanceof SequenceExp;
				Automaton r = new Automaton(sequence ? a.nullable && b.nullable : a.nullable || b.nullable);
				if (sequence) for (int l : a.last) follow.get(l).addAll(b.first);
				r.first.addAll(a.first);
				// Example: (a, b*), with b* read as a choice between b+ and the empty hedge,
				// numbers a as 0 and b as 1. That gives first {0}, last {1, 0} since b* is
				// nullable, follow(0) = {1} and follow(1) = {1}, and the whole is not nullable.
				if (!sequence || a.nullable) r.first.addAll(b.first);
				r.last.addAll(b.last);
				if (!sequence || b.nullable) r.last.addAll(a.last);
				return r;
			}
			// A null content model also lands here and counts as nullable; only Expression.nullSet
			// is not nullable.
			return new Automaton(e != Expression.nullSet);
		}
	}

	private final BTT btt;
	private final ArrayList rules;
	/** the start state of each CFT rule's content */
	private final ArrayList<NonTerminal> startNTs = new ArrayList<NonTerminal>();
	/** the CFT rules of each element name */
	private final HashMap<String, ArrayList<Integer>> byName = new HashMap<String, ArrayList<Integer>>();

	private CFT2BTT(CFT cft) {
		btt = new BTT(cft);
		rules = cft.getProdRules();
		// the element non-terminals come first, so that no fresh one takes their names
		for (Object o : rules) btt.addNonTerminal(((CFT.ProdRule) o).lhs.getName());
	}

	public static BTT convertCFT2BTT(CFT cft, PrintStream out) {
		CFT2BTT c = new CFT2BTT(cft);
		BTT btt = c.btt;
		ArrayList<Automaton> automata = new ArrayList<Automaton>();
		for (int i = 0; i < c.rules.size(); i++) {
			CFT.ProdRule r = (CFT.ProdRule) c.rules.get(i);
			Automaton a = new Automaton(r.element.contentModel);
			// The start is $Epsilon for empty content, that is, when no position comes first and
			// the content is nullable.
			NonTerminal start = c.state(a.first, a.nullable);
			automata.add(a);
			c.startNTs.add(start);
			c.byName.computeIfAbsent(r.label.getName(), k -> new ArrayList<Integer>()).add(i);
			// The siblings that follow this element are described by the state rules that use it,
			// not by this rule.
			btt.getProdRules().add(new Binary_ProdRule(btt.addNonTerminal(r.lhs.getName()), r.label, start,
				btt.getEpsilonNT(), r.element.getAttribute_expression()));
		}
		for (int i = 0; i < automata.size(); i++) {
			Automaton a = automata.get(i);
			ArrayList<NonTerminal> states = new ArrayList<NonTerminal>();
			// Every position gets its state before any rule is added, since a rule of one state
			// targets the state of the position it reads.
			for (int p = 0; p < a.positions.size(); p++) states.add(c.state(a.follow.get(p), a.last.contains(p)));
			c.addRules(c.startNTs.get(i), a, a.first, a.nullable, states);
			for (int p = 0; p < a.positions.size(); p++) c.addRules(states.get(p), a, a.follow.get(p), a.last.contains(p), states);
		}
		// The start symbol is the element non-terminal of the CFT start symbol's name, already
		// created in the constructor when a rule has that left-hand side.
		btt.setStartSymbol(btt.addNonTerminal(cft.getStartSymbol().getName()));
		return btt;
	}

	/** the non-terminal of a state: $Epsilon when nothing may follow and the hedge may end */
	private NonTerminal state(LinkedHashSet<Integer> next, boolean last) {
		return next.isEmpty() && last ? btt.getEpsilonNT() : btt.getFreshNT();
	}

	/** the rules of state q: one per position that may come next and per CFT rule of its name */
	private void addRules(NonTerminal q, Automaton a, LinkedHashSet<Integer> next, boolean last, ArrayList<NonTerminal> states) {
		if (q == btt.getEpsilonNT()) return;
		for (int p : next) {
			String name = a.positions.get(p).getNameClass().toString();
			// An element name may have several CFT rules, one per ElementExp of that name, and
			// each gives its own BTT rule; a name with no CFT rule gives none.
			for (int j : byName.getOrDefault(name, new ArrayList<Integer>())) {
				btt.getProdRules().add(new Binary_ProdRule(q, btt.getTerminals().addTerminal(name, 0), startNTs.get(j),
					states.get(p), ((CFT.ProdRule) rules.get(j)).element.getAttribute_expression()));
			}
		}
		if (last) btt.getProdRules().add(new Binary_ProdRule(q, null, null, null, null));
	}
}
