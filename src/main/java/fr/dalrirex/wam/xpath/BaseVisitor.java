/*
 * Gives every method of CoreVisitor a default body, and each visit method returns one shared
 * VisitResult built with the CONTINUE code. For node kinds that have a leave method, the visit
 * side calls the empty enter hook and the leave side calls the empty leave hook. An override of
 * the two hooks therefore sees each enter made by a visit method matched by a leave method that
 * calls leave. Literals, variables, the context item, kind and name tests, single types, and
 * prolog variable and namespace declarations have no leave method here, and they return without
 * calling enter.
 */
package fr.dalrirex.wam.xpath;

import org.apache.xpath.core.CoreConstructor;
import org.apache.xpath.core.CoreFLWORExpr;
import org.apache.xpath.core.CoreFunctionDecl;
import org.apache.xpath.core.CoreModule;
import org.apache.xpath.core.CoreProlog;
import org.apache.xpath.core.CoreTypeSwitchExpr;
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

public class BaseVisitor implements CoreVisitor {

	/**
	 * Built once with the CONTINUE code and a null second argument, and shared by every visit
	 * method of this class.
	 */
	protected static final VisitResult continueVisit = new VisitResult(VisitResult.CONTINUE, null);

	/**
	 * Empty hook reached from each visit method whose node kind also has a leave method; one
	 * override affects all of them.
	 */
	protected void enter() 
{}

	/**
	 * Empty hook reached from every leave method, pairing with the enter made by the matching
	 * visit method.
	 */
	protected void leave() 
{}

@Override
	public VisitResult visitProlog(CoreProlog prolog) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveProlog(CoreProlog prolog) {
		leave();
	}

@Override
	public VisitResult visitModuleDecl(CoreModule module) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveModuleDecl(CoreModule module) {
		leave();
	}

@Override
	public VisitResult visitCoreFunctionDecl(CoreFunctionDecl funcDecl) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveCoreFunctionDecl(CoreFunctionDecl funcDecl) {
		leave();
	}

/**
 * Prolog variable and namespace declarations skip the hooks, so an override of enter and leave
 * never sees them.
 */
@Override
	public VisitResult visitPrologVariableDecl(Variable var, TypeExpr type,
			Expr value) {
		return continueVisit;
	}

@Override
	public VisitResult visitPrologNamespaceDecl(String prefix, String namspace) {
		return continueVisit;
	}

@Override
	public VisitResult visitNamespaceConst(CoreConstructor namespaceConst) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveNamespaceConst(CoreConstructor namespaceConst) {
		leave();
	}

@Override
	public VisitResult visitProcessingInstructionConst(
			CoreConstructor piConst) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveProcessingInstructionConst(CoreConstructor piConst) {
		leave();
	}

@Override
	public VisitResult visitDocumentConstructor(CoreConstructor docConst) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveDocumentConstructor(CoreConstructor docConst) {
		leave();
	}

@Override
	public VisitResult visitCommentConstructor(CoreConstructor commentConst) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveCommentConstructor(CoreConstructor commentConst) {
		leave();
	}

@Override
	public VisitResult visitAttributeConstructor(CoreConstructor attConst) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveAttributeConstructor(CoreConstructor attConst) {
		leave();
	}

@Override
	public VisitResult visitElementConstructor(CoreConstructor eltConst) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveElementConstructor(CoreConstructor eltConst) {
		leave();
	}

@Override
	public VisitResult visitTextConstructor(CoreConstructor textConst) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveTextConstructor(CoreConstructor textConst) {
		leave();
	}

@Override
	public VisitResult visitTypeSwitch(CoreTypeSwitchExpr typeSwitch) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveTypeSwitch(CoreTypeSwitchExpr typeSwitch) {
		leave();
	}

/**
 * Core let and core for share CoreFLWORExpr and are told apart only by which method is called.
 */
@Override
	public VisitResult visitCoreLet(CoreFLWORExpr flwor) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveCoreLet(CoreFLWORExpr flwor) {
		leave();
	}

@Override
	public VisitResult visitCoreFor(CoreFLWORExpr flwor) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveCoreFor(CoreFLWORExpr flwor) {
		leave();
	}

@Override
	public VisitResult visitFunctionCall(FunctionCall func) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveFunctionCall(FunctionCall func) {
		leave();
	}

@Override
	public VisitResult visitPath(PathExpr path) {
		enter();
		return continueVisit;
	}

@Override
	public void leavePath(PathExpr path) {
		leave();
	}

@Override
	public VisitResult visitStep(StepExpr step) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveStep(StepExpr step) {
		leave();
	}

/**
 * Literals and variables have no leave method, so they return continue without calling enter,
 * which keeps the hook calls paired.
 */
@Override
	public VisitResult visitLiteral(Literal literal) {
		return continueVisit;
	}

@Override
	public VisitResult visitVariable(Variable var) {
		return continueVisit;
	}

@Override
	public VisitResult visitOperator(OperatorExpr operator) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveOperator(OperatorExpr operator) {
		leave();
	}

@Override
	public VisitResult visitConditional(ConditionalExpr condition) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveConditional(ConditionalExpr condition) {
		leave();
	}

/**
 * The for, every and some forms share ForAndQuantifiedExpr, but each has its own visit and leave
 * pair, so an override can tell them apart by the method that runs.
 */
@Override
	public VisitResult visitFor(ForAndQuantifiedExpr expr) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveFor(ForAndQuantifiedExpr expr) {
		leave();
	}

@Override
	public VisitResult visitEvery(ForAndQuantifiedExpr expr) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveEvery(ForAndQuantifiedExpr expr) {
		leave();
	}

@Override
	public VisitResult visitSome(ForAndQuantifiedExpr expr) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveSome(ForAndQuantifiedExpr expr) {
		leave();
	}

@Override
	public VisitResult visitInstanceOf(InstanceOfExpr expr) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveInstanceOf(InstanceOfExpr expr) {
		leave();
	}

/**
 * Castable-as and cast-as likewise share CastableOrCastExpr and are separated only by their method
 * pairs.
 */
@Override
	public VisitResult visitCastableAs(CastableOrCastExpr expr) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveCastableAs(CastableOrCastExpr expr) {
		leave();
	}

@Override
	public VisitResult visitCastAs(CastableOrCastExpr expr) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveCastAs(CastableOrCastExpr expr) {
		leave();
	}

/**
 * The context item and the kind, name and single-type tests below also skip enter, as they have no
 * leave method.
 */
@Override
	public VisitResult visitContextItem(Expr expr) {
		return continueVisit;
	}

@Override
	public VisitResult visitKindTest(KindTest expr) {
		return continueVisit;
	}

@Override
	public VisitResult visitNameTest(NameTest expr) {
		return continueVisit;
	}

@Override
	public VisitResult visitSingleType(TypeExpr type) {
		return continueVisit;
	}

/**
 * Treat-as follows the paired pattern, unlike the single-type test just above, which has no leave
 * method.
 */
@Override
	public VisitResult visitTreatAs(TreatExpr expr) {
		enter();
		return continueVisit;
	}

@Override
	public void leaveTreatAs(TreatExpr expr) {
		leave();
	}

}
