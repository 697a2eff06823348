/*
 * Stand-in for the type of the same name in the Apache XPath expression library, which no registry
 * serves: a call such as not(...).
 */
package org.apache.xpath.expression;

import java.util.List;

public class FunctionCall implements Expr {

	public final String name;
	public final List<Expr> arguments;

	public FunctionCall(String name, List<Expr> arguments) {
		this.name = name;
		this.arguments = arguments;
	}
}
