/*
 * Stand-in for MSV's com.sun.msv.grammar.ElementExp (msv-core 2022.7), with the same public
 * members, written from javap, plus the attribute expression that the project's
 * ElementExpressionFilter attaches to each element. It comes before the msv-core jar on the class
 * path, so it is the class that is loaded.
 */
package com.sun.msv.grammar;

public abstract class ElementExp extends Expression implements NameClassAndExpression {

	public Expression contentModel;

	public boolean ignoreUndeclaredAttributes;

	/** the attribute part of the content model, or null */
	private Expression attribute_expression;

	public ElementExp(Expression contentModel, boolean ignoreUndeclaredAttributes) {
		super(contentModel.hashCode());
		this.contentModel = contentModel;
		this.ignoreUndeclaredAttributes = ignoreUndeclaredAttributes;
	}

	public final Expression getContentModel() { return contentModel; }

	public abstract NameClass getNameClass();

	/**
	 * MSV's own ElementExp has neither this setter nor the getter below; here the value is only
	 * stored, never checked against contentModel, and stays null until set.
	 */
	public void setAttribute_expression(Expression exp) { attribute_expression = exp; }

	public Expression getAttribute_expression() { return attribute_expression; }

	protected final int calcHashCode() { return contentModel.hashCode(); }

	public final boolean equals(Object o) { return this == o; }

	public final Object visit(ExpressionVisitor visitor) { return visitor.onElement(this); }

	public final Expression visit(ExpressionVisitorExpression visitor) { return visitor.onElement(this); }

	public final boolean visit(ExpressionVisitorBoolean visitor) { return visitor.onElement(this); }

	public final void visit(ExpressionVisitorVoid visitor) { visitor.onElement(this); }

	protected final boolean calcEpsilonReducibility() { return false; }
}
