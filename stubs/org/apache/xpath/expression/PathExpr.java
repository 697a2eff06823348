/*
 * Stand-in for the type of the same name in the Apache XPath expression library, which no registry
 * serves: a relative path, or an absolute one that starts at the document.
 */
package org.apache.xpath.expression;

import java.util.List;

public class PathExpr implements Expr {

	public final boolean absolute;
	public final List<StepExpr> steps;

	public PathExpr(boolean absolute, List<StepExpr> steps) {
		this.absolute = absolute;
		this.steps = steps;
	}
}
