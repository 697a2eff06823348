/*
 * Stand-in for the type of the same name in the Apache XPath expression library, which no registry
 * serves. The project's XPath subset has no such construct, so the type has no members.
 */
package org.apache.xpath.core;

import org.apache.xpath.expression.Expr;

public interface CoreModule extends Expr {
}
