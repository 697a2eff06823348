/*
 * Stand-in for the type of the same name in the Apache XPath expression library, which no registry
 * serves: a name test, or the wildcard *.
 */
package org.apache.xpath.expression;

public class NameTest implements Expr {

	public final String name;

	public NameTest(String name) {
		this.name = name;
	}
}
