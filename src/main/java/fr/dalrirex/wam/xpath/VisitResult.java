/*
 * Pairs an action code, CONTINUE or SKIP_CHILDREN, with a value of any type; ExprWalker compares
 * action only with CONTINUE, so any other code also skips the children.
 */
package fr.dalrirex.wam.xpath;

/** What a visit callback answers: whether the walk goes into the children, and a result it may carry. */
public class VisitResult {

	/** the walk goes into the children */
	public static final int CONTINUE = 0;
	/** the walk leaves the children out; the leave callback still comes */
	public static final int SKIP_CHILDREN = 1;

	public final int action;
	public final Object value;

	public VisitResult(int action, Object value) {
		this.action = action;
		this.value = value;
	}
}
