/*
 * Turns an XPath string into formulas. ExprWalker walks the parse tree, and tests push a name onto
 * one shared stack. Each leave method pops its children's entries and pushes a single Rel.
 * translate pops the Rel the walk leaves on top. select applies it forward to a context formula,
 * and qualif applies it backward to a target formula.
 */
package fr.dalrirex.wam.xpath;

import fr.dalrirex.wam.treelogic.formulas.Formula;
import fr.dalrirex.wam.treelogic.formulas.ReservedPredicates;
import fr.dalrirex.wam.treelogic.formulas.pool.FormulaPool;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.apache.xpath.XPathParser;
import org.apache.xpath.expression.FunctionCall;
import org.apache.xpath.expression.KindTest;
import org.apache.xpath.expression.NameTest;
import org.apache.xpath.expression.OperatorExpr;
import org.apache.xpath.expression.PathExpr;
import org.apache.xpath.expression.StepExpr;

/**
 * Translates an XPath expression into formulas, bottom up: each node of the expression leaves on
 * a stack the relation it denotes, as the function from context nodes to the nodes it selects
 * (forward) and the function from target nodes to the nodes from which it reaches them (backward).
 * A step axis::test[p] from c gives test & qualif(p) & axis(c).
 */
public class XPath2TreeLogic extends BaseVisitor {

	/** the axes by pairs of inverses; self and attribute are their own inverses */
	private static final List<String> INVERSES = Arrays.asList("child", "parent", "descendant", "ancestor",
		"descendant-or-self", "ancestor-or-self", "following-sibling", "preceding-sibling", "following", "preceding");

	/**
	 * axis and test are set only by step(); filters, paths and unions leave them null, which is
	 * how leavePath tells a leading step from anything else.
	 */
	private static class Rel {
		/** for a step, its axis and its test with the predicates */
		final String axis;
		final Formula test;
		final UnaryOperator<Formula> forward, backward;

		Rel(String axis, Formula test, UnaryOperator<Formula> forward, UnaryOperator<Formula> backward) {
			this.axis = axis;
			this.test = test;
			this.forward = forward;
			this.backward = backward;
		}
	}

	private final ReservedPredicates _predicates;
	private final FormulaPool _pool;
	private final ArrayDeque<Object> _stack = new ArrayDeque<Object>();

	public XPath2TreeLogic(ReservedPredicates predicates, FormulaPool pool) {
		_predicates = predicates;
		_pool = pool;
	}

	/** the nodes the expression selects from context nodes */
	public Formula select(String xpath, Formula context) throws Exception {
		return translate(xpath).forward.apply(context);
	}

	/** the nodes from which the expression reaches a target node */
	public Formula qualif(String xpath, Formula target) throws Exception {
		return translate(xpath).backward.apply(target);
	}

	private Rel translate(String xpath) throws Exception {
		ExprWalker.walk(XPathParser.parse(xpath), this);
		return (Rel) _stack.pop();
	}

	private List<Rel> pop(int n) {
		LinkedList<Rel> l = new LinkedList<Rel>();
		// addFirst undoes the popping order: with p1 pushed before p2, the list comes out as [p1,
		// p2].
		for (int i = 0; i < n; i++) l.addFirst((Rel) _stack.pop());
		return l;
	}

	/** f & g, leaving out a T operand */
	private Formula and(Formula f, Formula g) {
		// The test is by identity, so only the pool's own True instance is left out: and(T, a)
		// gives a, and(a, b) gives a & b.
		return f == _pool.getTrue() ? g : g == _pool.getTrue() ? f : _pool.And(f, g);
	}

	private Formula axis(String axis, Formula c) {
		switch (axis) {
		case "child": return _predicates.child(c);
		case "parent": return _predicates.parent(c);
		case "descendant": return _predicates.descendant(c);
		case "ancestor": return _predicates.ancestor(c);
		case "descendant-or-self": return _pool.Or(c, _predicates.descendant(c));
		case "ancestor-or-self": return _pool.Or(c, _predicates.ancestor(c));
		case "following-sibling": return _predicates.following_sibling(c);
		case "preceding-sibling": return _predicates.preceding_sibling(c);
		case "following": return _predicates.following(c);
		case "preceding": return _predicates.preceding(c);
		default: return c;
		}
	}

	private static String inverse(String axis) {
		int i = INVERSES.indexOf(axis);
		// Partners sit at indices 2k and 2k+1, so i ^ 1 swaps them: descendant at 2 gives ancestor
		// at 3. Unlisted names such as self and attribute map to themselves.
		return i < 0 ? axis : INVERSES.get(i ^ 1);
	}

	private Rel step(String axis, Formula test) {
		// Backward first keeps the targets satisfying test and f, then follows the inverse axis
		// back to the nodes the step can start from.
		return new Rel(axis, test, c -> and(test, axis(axis, c)), f -> axis(inverse(axis), and(test, f)));
	}

	private Rel filter(Formula q) {
		return new Rel(null, null, c -> and(c, q), f -> and(q, f));
	}

	@Override
	public VisitResult visitNameTest(NameTest test) {
		_stack.push(test.name);
		return continueVisit;
	}

	@Override
	public VisitResult visitKindTest(KindTest test) {
		_stack.push("*");
		return continueVisit;
	}

	@Override
	public void leaveStep(StepExpr step) {
		List<Rel> predicates = pop(step.predicates.size());
		String name = (String) _stack.pop();
		Formula test = name.equals("*") ? _pool.getTrue() : _pool.Atomic(name, step.axis.equals("attribute") ? 2 : 0);
		// Each predicate adds its qualifier, the nodes from which it reaches anything. For b[@d],
		// the attribute step's backward of True is the d atomic itself, so the test becomes b &
		// @d.
		for (Rel p : predicates) test = and(test, p.backward.apply(_pool.getTrue()));
		_stack.push(step(step.axis, test));
		super.leaveStep(step);
	}

	/**
	 * An absolute path starts at the document, whose only child is the root element isd() &
	 * (c | ancestor(c)): its first step goes child to self and descendant to descendant-or-self,
	 * and //x is descendant-or-self::x.
	 */
	@Override
	public void leavePath(PathExpr path) {
		List<Rel> steps = pop(path.steps.size());
		String first = steps.isEmpty() ? null : steps.get(0).axis;
		if (path.absolute && first != null) {
			// //x parses as descendant-or-self::node() then child::x; this rewrite turns it into
			// descendant-or-self::x from the root element, so //a also finds the root itself.
			if (first.equals("descendant-or-self") && steps.get(0).test == _pool.getTrue() && steps.size() > 1 && "child".equals(steps.get(1).axis)) {
				steps.remove(0);
				first = "descendant";
			}
			String start = first.equals("child") ? "self" : first.startsWith("descendant") ? "descendant-or-self" : null;
			// From the document node, child reaches just the root element, and descendant reaches
			// the root and everything below it. Any other first axis, parent for one, reaches no
			// element and becomes a filter on False. The first step's test and predicates are
			// kept.
			steps.set(0, start == null ? filter(_pool.getFalse()) : step(start, steps.get(0).test));
		}
		Formula isd = _predicates.isd();
		_stack.push(new Rel(null, null, c -> {
			// Starts at the root element when c holds there or at one of its descendants; with c =
			// T, every absolute path starts at the root.
			Formula x = path.absolute ? and(isd, _pool.Or(c, _predicates.ancestor(c))) : c;
			for (Rel s : steps) x = s.forward.apply(x);
			return x;
		}, f -> {
			// Backward runs the steps last to first; an absolute path then holds at every node of
			// a document whose root element qualifies.
			for (int i = steps.size() - 1; i >= 0; i--) f = steps.get(i).backward.apply(f);
			return path.absolute ? axis("descendant-or-self", and(isd, f)) : f;
		}));
		super.leavePath(path);
	}

	@Override
	public void leaveOperator(OperatorExpr operator) {
		List<Rel> operands = pop(operator.operands.size());
		Rel a = operands.get(0), b = operands.get(1);
		Formula T = _pool.getTrue();
		// A union moves, so both directions take the union of the operands. and and or only
		// qualify nodes, so they become filters on the operands' qualifiers. Every operator other
		// than | and and takes the or branch.
		if (operator.operator.equals("|")) {
			_stack.push(new Rel(null, null, c -> _pool.Or(a.forward.apply(c), b.forward.apply(c)),
				f -> _pool.Or(a.backward.apply(f), b.backward.apply(f))));
		}
		else if (operator.operator.equals("and")) _stack.push(filter(_pool.And(a.backward.apply(T), b.backward.apply(T))));
		else _stack.push(filter(_pool.Or(a.backward.apply(T), b.backward.apply(T))));
		super.leaveOperator(operator);
	}

	/** not(p) keeps the nodes where p reaches nothing */
	@Override
	public void leaveFunctionCall(FunctionCall call) {
		// The single argument on top becomes a filter on its negated qualifier, whatever the
		// function name. In a(b(c), b(c), e), not(c) keeps a0, c2, c4 and e5, the nodes with no c
		// child.
		_stack.push(filter(_pool.Negate(((Rel) _stack.pop()).backward.apply(_pool.getTrue()))));
		super.leaveFunctionCall(call);
	}
}
