/*
 * Stand-in for the type of the same name in the Apache XPath expression library, which no registry
 * serves: any parsed XPath expression.
 */
package org.apache.xpath.expression;

public interface Expr {
}
