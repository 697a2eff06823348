/*
 * Stand-in for the type of the same name in the Apache XPath expression library, which no registry
 * serves: axis::test[predicate]...
 */
package org.apache.xpath.expression;

import java.util.List;

public class StepExpr implements Expr {

	public final String axis;
	public final Expr nodeTest;
	public final List<Expr> predicates;

	public StepExpr(String axis, Expr nodeTest, List<Expr> predicates) {
		this.axis = axis;
		this.nodeTest = nodeTest;
		this.predicates = predicates;
	}
}
