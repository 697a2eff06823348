/*
 * Declares a visit for each expression form of the Apache XPath expression API, plus a leave for
 * the forms that hold subexpressions. An implementation must provide every method, although
 * ExprWalker only calls the ones for paths, steps, operators, function calls and tests. A visit's
 * VisitResult decides whether the children are walked.
 */
package fr.dalrirex.wam.xpath;

import org.apache.xpath.expression.CastableOrCastExpr;
import org.apache.xpath.expression.ConditionalExpr;
import org.apache.xpath.expression.Expr;
import org.apache.xpath.expression.ForAndQuantifiedExpr;
import org.apache.xpath.expression.FunctionCall;
import org.apache.xpath.expression.InstanceOfExpr;
import org.apache.xpath.expression.KindTest;
import org.apache.xpath.expression.Literal;
import org.apache.xpath.expression.NameTest;
import org.apache.xpath.expression.OperatorExpr;
import org.apache.xpath.expression.PathExpr;
import org.apache.xpath.expression.StepExpr;
import org.apache.xpath.expression.TreatExpr;
import org.apache.xpath.expression.TypeExpr;
import org.apache.xpath.expression.Variable;

/**
 * Callbacks for the XPath expression forms. A walker calls visitX before the children of a node and
 * leaveX after them; literals, variables, the context item, tests and single types have no leave.
 */
public interface Visitor {

	public VisitResult visitFunctionCall(FunctionCall func);

	public void leaveFunctionCall(FunctionCall func);

	public VisitResult visitPath(PathExpr path);

	public void leavePath(PathExpr path);

	public VisitResult visitStep(StepExpr step);

	public void leaveStep(StepExpr step);

	public VisitResult visitLiteral(Literal literal);

	/**
	 * This Variable is the XPath variable reference imported above, not the treelogic formulas
	 * Variable.
	 */
	public VisitResult visitVariable(Variable var);

	public VisitResult visitOperator(OperatorExpr operator);

	public void leaveOperator(OperatorExpr operator);

	public VisitResult visitConditional(ConditionalExpr condition);

	public void leaveConditional(ConditionalExpr condition);

	/**
	 * For, every and some share the ForAndQuantifiedExpr type, so the caller must choose among
	 * visitFor, visitEvery and visitSome from the expression itself.
	 */
	public VisitResult visitFor(ForAndQuantifiedExpr expr);

	public void leaveFor(ForAndQuantifiedExpr expr);

	public VisitResult visitEvery(ForAndQuantifiedExpr expr);

	public void leaveEvery(ForAndQuantifiedExpr expr);

	public VisitResult visitSome(ForAndQuantifiedExpr expr);

	public void leaveSome(ForAndQuantifiedExpr expr);

	public VisitResult visitInstanceOf(InstanceOfExpr expr);

	public void leaveInstanceOf(InstanceOfExpr expr);

	/**
	 * Castable and cast both arrive as CastableOrCastExpr, so the caller chooses between
	 * visitCastableAs and visitCastAs.
	 */
	public VisitResult visitCastableAs(CastableOrCastExpr expr);

	public void leaveCastableAs(CastableOrCastExpr expr);

	public VisitResult visitCastAs(CastableOrCastExpr expr);

	public void leaveCastAs(CastableOrCastExpr expr);

	/**
	 * The context item has no node type of its own here and arrives as a plain Expr.
	 */
	public VisitResult visitContextItem(Expr expr);

	public VisitResult visitKindTest(KindTest expr);

	public VisitResult visitNameTest(NameTest expr);

	public VisitResult visitSingleType(TypeExpr type);

	public VisitResult visitTreatAs(TreatExpr expr);

	public void leaveTreatAs(TreatExpr expr);
}
