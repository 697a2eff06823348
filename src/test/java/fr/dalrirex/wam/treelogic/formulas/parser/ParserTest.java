/*
 * Checks the formula parser through Trees.print. Programs print in the input syntax, predicate
 * definitions expand at their calls, and each rejected program fails with its exact message.
 */
package fr.dalrirex.wam.treelogic.formulas.parser;

import static fr.dalrirex.wam.treelogic.formulas.Trees.print;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.dalrirex.wam.treelogic.formulas.Trees;

import org.junit.Test;

public class ParserTest {

	private static void assertPrints(String expected, String program) throws Exception {
		assertEquals(expected, print(program));
		// The printed form must parse back to itself.
		assertEquals(expected, print(expected));
	}

	private static void assertFails(String message, String program) {
		try {
			print(program);
			fail(program);
		} catch (Exception e) {
			// The program is the assertion message, so a failing case names its input.
			assertEquals(program, message, e.getMessage());
		}
	}

	@Test
	public void printsTheFormulaInTheInputSyntax() throws Exception {
		// => prints as ~(...) | ..., and <=> expands to the two conjunctions shown on the next
		// line.
		assertPrints("~(a & b | ~c) | (#m & # & T | F)", "a & b | ~c => (#m & # & T | F)");
		assertPrints("a & b | ~a & ~b", "a <=> b");
		assertPrints("(a | b) & <1><-1>(c | d) & <2>~<-2>e & <0>f", "(a | b) & <1><-1>(c | d) & <2>~<-2>e & <0>f");
		assertPrints("let $x = <1>$x | a, $y = <2>$x in $y | b", "let $x = <1>$x | a, $y = <2>$x in $y | b");
		assertPrints("(let $x = <1>$x in $x) | b", "(let $x = <1>$x in $x) | b");
		assertPrints("a | ~(let $x = <1>$x in $x)", "a | ~let $x = <1>$x in $x");
		// Repeated attribute values collapse: "v" | "w" | "v" prints as "v" | "w".
		assertPrints("@a = * & (@b = \"v\" | \"w\") | (@c = \"x\")", "(@a = * & @b = (\"v\" | \"w\" | \"v\")) | @c = \"x\"");
	}

	@Test
	public void predicateCallsTakeTheArgumentAtEachParameterPosition() throws Exception {
		assertPrints("a & <1>c | b & <1>b", "p($x, $y) = $x & <1>$y; q() = c; p(a, q()) | p(b, b)");
		// Both nested child expansions bind the same $X, with the inner let shadowing the outer
		// one.
		assertPrints("let $X = <-1>(let $X = <-1>a | <-2>$X in $X) | <-2>$X in $X", "p($x) = child($x); p(p(a))");
	}

	@Test
	public void checksEndWithTheirMessage() {
		assertFails("Multiple variable occurence in LET binder of 'LET $x=a, $x=a IN $x'", "let $x = a, $x = b in $x");
		assertFails("Unguarded variable use in 'LET $x=$x | a IN $x'", "let $x = $x | a in $x");
		// A variable under <0> counts as unguarded, just as with no modality at all.
		assertFails("Unguarded variable use in 'LET $x=<0>$x IN $x'", "let $x = <0>$x in $x");
		assertFails("Unguarded variable use in 'LET $x=let $y = <1>$y | $x in $y IN $x'", "let $x = (let $y = <1>$y | $x in $y) in $x");
		assertFails("Variables in predicate 'p($x, $x)' are not well-defined.", "p($x, $x) = $x; a");
		assertFails("Variables in predicate 'p(a)' are not well-defined.", "p(a) = a; a");
		assertFails("Predicate 'p' contains free variables.", "p($x) = $x | $y; a");
		assertFails("Unknown predicate 'r'.", "r(a)");
		assertFails("Predicate 'p' takes 1 argument(s), not 2.", "p($x) = $x; p(a, b)");
		assertFails("Syntax error at line 2, column 5.", "a &\nb & & c");
		assertFails("Unexpected character '!' at line 1, column 3.", "a ! b");
	}

	@Test
	public void outerAndParameterVariablesNeedNoGuard() throws Exception {
		assertPrints("let $x = a in let $y = $x | <1>$y in $y", "let $x = a in let $y = $x | <1>$y in $y");
		assertPrints("let $y = a | <1>$y in $y", "p($x) = let $y = $x | <1>$y in $y; p(a)");
	}

	@Test
	public void anUnusedParameterWarnsAndGoesOn() throws Exception {
		assertEquals("a", print("p($x, $y) = $x; p(a, b)"));
		// An unused parameter only writes a warning to Trees.out, and the call still prints a.
		assertTrue(Trees.out.toString().contains("Warning: unused variable '$y' in expression 'p($x, $y)=$x;'"));
	}

	@Test
	public void zeroModalitiesLeaveLetBoundFormulas() throws Exception {
		// <0> is dropped wherever it appears.
		assertPrints("let $x = a | <1>$x in <0>$x", "let $x = <0>a | <1><0>$x in <0>$x");
	}
}
