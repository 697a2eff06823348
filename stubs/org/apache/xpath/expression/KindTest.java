/*
 * Stand-in for the type of the same name in the Apache XPath expression library, which no registry
 * serves: the node() test, the only kind test of the project's XPath subset.
 */
package org.apache.xpath.expression;

public class KindTest implements Expr {
}
