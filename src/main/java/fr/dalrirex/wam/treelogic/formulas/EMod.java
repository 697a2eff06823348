/*
 * A diamond modality over a numbered move, printed <n>f. Program 0 stays at the same node, so it
 * is treated as no move at all: it does not guard a variable, and removeZeroModalities drops it.
 */
package fr.dalrirex.wam.treelogic.formulas;

/**
 * Existential modality <p>f: f holds at the first child (1), the next sibling (2), the parent seen
 * from a first child (-1), the previous sibling (-2), or at the node itself (0).
 */
public class EMod extends Unary {

	private final int _program;

	public EMod(int program, Formula sub) {
		super(sub);
		_program = program;
	}

	protected Formula make(Formula sub) { return new EMod(_program, sub); }

	protected String operator() { return "<" + _program + ">"; }

	/** only a real move guards a variable */
	public boolean areVariablesGuarded() { return _program != 0 || super.areVariablesGuarded(); }

	public Formula removeZeroModalities() {
		// Nested zero modalities vanish recursively, e.g. <0><0><1>a becomes <1>a.
		return _program == 0 ? _sub.removeZeroModalities() : super.removeZeroModalities();
	}
}
