/*
 * Stand-in for the type of the same name in the Apache XPath expression library, which no registry
 * serves: the operators |, and, or of the project's XPath subset.
 */
package org.apache.xpath.expression;

import java.util.List;

public class OperatorExpr implements Expr {

	public final String operator;
	public final List<Expr> operands;

	public OperatorExpr(String operator, List<Expr> operands) {
		this.operator = operator;
		this.operands = operands;
	}
}
