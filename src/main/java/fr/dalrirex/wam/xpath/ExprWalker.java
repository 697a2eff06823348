/*
 * Drives a Visitor over path, step, operator and function-call nodes, walking their child lists in
 * order. Name and kind tests are leaves that get a visit but no leave, and their VisitResult is
 * ignored. Expressions of any other kind reach no callback, and their children are not walked.
 */
package fr.dalrirex.wam.xpath;

import org.apache.xpath.expression.Expr;
import org.apache.xpath.expression.FunctionCall;
import org.apache.xpath.expression.KindTest;
import org.apache.xpath.expression.NameTest;
import org.apache.xpath.expression.OperatorExpr;
import org.apache.xpath.expression.PathExpr;
import org.apache.xpath.expression.StepExpr;

import java.util.List;

/**
 * Walks a parsed XPath expression depth first: the visit callback of a node, then its children
 * (unless the visit says SKIP_CHILDREN), then its leave callback. A step's children are its node
 * test, then its predicates.
 */
public class ExprWalker {

	public static void walk(Expr e, Visitor v) {
		if (e instanceof PathExpr) {
			PathExpr p = (PathExpr) e;
			if (v.visitPath(p).action == VisitResult.CONTINUE) walkAll(p.steps, v);
			// The leave callback runs even when the visit skipped the children, so for these four
			// kinds every visit is paired with a leave.
			v.leavePath(p);
		}
		else if (e instanceof StepExpr) {
			StepExpr s = (StepExpr) e;
			if (v.visitStep(s).action == VisitResult.CONTINUE) {
				// For a step such as child::a[@b], the name test a is walked before the predicate.
				walk(s.nodeTest, v);
				walkAll(s.predicates, v);
			}
			v.leaveStep(s);
		}
		else if (e instanceof OperatorExpr) {
			OperatorExpr o = (OperatorExpr) e;
			if (v.visitOperator(o).action == VisitResult.CONTINUE) walkAll(o.operands, v);
			v.leaveOperator(o);
		}
		else if (e instanceof FunctionCall) {
			FunctionCall f = (FunctionCall) e;
			if (v.visitFunctionCall(f).action == VisitResult.CONTINUE) walkAll(f.arguments, v);
			v.leaveFunctionCall(f);
		}
		else if (e instanceof NameTest) v.visitNameTest((NameTest) e);
		else if (e instanceof KindTest) v.visitKindTest((KindTest) e);
	}

	private static void walkAll(List<? extends Expr> es, Visitor v) {
		for (Expr e : es) walk(e, v);
	}
}
