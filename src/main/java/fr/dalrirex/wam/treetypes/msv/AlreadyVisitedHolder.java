/*
 * Keeps a set of ReferenceExp compared by == and not by equals, so two distinct references with
 * equal content are tracked apart. Grammar2CFT marks each reference before entering it, so that a
 * recursive grammar is walked only once.
 */
package fr.dalrirex.wam.treetypes.msv;

import com.sun.msv.grammar.ReferenceExp;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Remembers which references a walk over an expression has marked. */
public class AlreadyVisitedHolder {

	private final Set<ReferenceExp> _visited = Collections.newSetFromMap(new IdentityHashMap<ReferenceExp, Boolean>());

	public boolean isAlreadyVisited(ReferenceExp exp) {
		return _visited.contains(exp);
	}

	public void setAlreadyVisited(ReferenceExp exp, boolean visited) {
		if (visited) _visited.add(exp);
		else _visited.remove(exp);
	}
}
