/*
 * Checks the schema side. type, roottype and sch read DTD, XML Schema and RELAX NG files into let
 * formulas, and verbose Main.parse prints the intermediate grammars. The grammar classes are also
 * tested directly for name filtering, content-model automata and removal of useless nonterminals.
 */
package fr.dalrirex.wam.treetypes;

import static fr.dalrirex.wam.treelogic.formulas.Trees.DIR;
import static fr.dalrirex.wam.treelogic.formulas.Trees.print;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.msv.grammar.ElementExp;
import com.sun.msv.grammar.Expression;
import com.sun.msv.grammar.ExpressionPool;
import com.sun.msv.grammar.dtd.LocalNameClass;
import com.sun.msv.grammar.trex.ElementPattern;

import fr.dalrirex.wam.Main;
import fr.dalrirex.wam.treelogic.formulas.Trees;
import fr.dalrirex.wam.treelogic.formulas.pool.FormulaPool;
import fr.dalrirex.wam.treetypes.binary.Binary_ProdRule;
import fr.dalrirex.wam.treetypes.binary.btt.BTT;
import fr.dalrirex.wam.treetypes.binary.btt.CFT2BTT;
import fr.dalrirex.wam.treetypes.grammar.NonTerminal;
import fr.dalrirex.wam.treetypes.grammar.TG;
import fr.dalrirex.wam.treetypes.msv.SchemataDecisionProblem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SchemaTest {

	/**
	 * Valid under the doc schema of all three files; the documents below vary it one change at a
	 * time.
	 */
	private static final String VALID = "<doc id='1' lang='en'><head/><sec><sec/></sec><note>n</note></doc>";

	@Test
	public void eachSchemaLanguageGivesTheTypeOfItsDocuments() throws Exception {
		for (String file : new String[] { "doc.dtd", "doc.xsd", "doc.rng" }) {
			String type = "type(\"" + DIR + file + "\", \"doc\")";
			// The attribute part may list @id before or after the optional lang, so the pattern
			// allows both orders.
			assertTrue(file, print(type).matches("let \\$doc = doc & \\((@id = \\* & )?\\(@lang = \\* \\| T\\)( & @id = \\*)?\\) & .* in \\$doc"));
			assertEquals(file, "doc0", new Trees(VALID).holds(type));
			// note may come before sec, and the next document omits lang; both still hold at the
			// root.
			assertEquals(file, "doc0", new Trees("<doc id='1' lang='en'><note/><sec/></doc>").holds(type));
			assertEquals(file, "doc0", new Trees("<doc id='1'><sec/></doc>").holds(type));
			// Each invalid document breaks one rule, for example no sec or note after head, sec
			// inside head, or a missing id. For each of them, no node satisfies the type.
			for (String invalid : new String[] { "<doc id='1' lang='en'><head/></doc>", "<doc id='1' lang='en'><sec/><head/></doc>",
					"<doc id='1' lang='en'><head><sec/></head><sec/></doc>", "<doc id='1' lang='en'><sec><note/></sec></doc>",
					"<doc lang='en'><sec/></doc>" }) {
				assertEquals(file + invalid, "", new Trees(invalid).holds(type));
			}
		}
	}

	@Test
	public void typeColorsEveryElementAndRoottypeTheRootOnly() throws Exception {
		String type = print("type(\"" + DIR + "doc.rng\", \"doc\", #c)");
		assertTrue(type.contains("doc & #c & ") && type.contains("sec & #c & ") && type.contains("note & #c & "));
		String root = print("roottype(\"" + DIR + "doc.rng\", \"doc\", #c)");
		// roottype colours only the root: sec never carries #c, and #c is added in the let body.
		assertFalse(root.contains("sec & #c"));
		assertTrue(root.endsWith(" in #c & $doc"));
	}

	@Test
	public void schJoinsTheTypesOfEveryRootTheSchemaAllows() throws Exception {
		String sch = "sch(\"" + DIR + "doc.dtd\")";
		// Splitting on "(let " gives one piece more than the occurrences, so four lets are joined,
		// as many as the names elems lists for doc.dtd.
		assertEquals(4, print(sch).split("\\(let ").length - 1);
		assertEquals("sec0 sec1", new Trees("<sec><sec/></sec>").holds(sch));
		assertEquals("note1", new Trees("<sec><note/></sec>").holds(sch));
		assertEquals("doc0", new Trees(VALID).holds("sch(\"" + DIR + "doc.rng\")"));
	}

	@Test
	public void verboseShowsTheTreeTypesTheirSizesAndTheFormula() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Main.parse("type(\"" + DIR + "doc.dtd\", \"doc\")", new PrintStream(out), true);
		String s = out.toString();
		assertTrue(s.contains("Resulting CFT is:\n\n$head -> head(epsilon)\n$sec -> sec(((sec)+ | epsilon))\n$note -> note()\n"
			+ "$doc -> doc(((head | epsilon), ((sec | note))+))\n"));
		// The CFT and the BTT both have 8 type variables; the binary form needs 16 rules where the
		// CFT has 4.
		assertTrue(s.contains("\n8 type variables, 4 production rules, 4 element names, 2 attribute names."));
		assertTrue(s.contains("Resulting BTT is:\n\n$doc -> doc($X2, $Epsilon)\n"));
		assertTrue(s.contains("\n8 type variables, 16 production rules, 4 element names, 2 attribute names."));
		assertTrue(s.contains("Tree Logic Formula is:\nlet $doc = "));
		assertFalse(s.contains("$PCData"));
		// The same stream is reused for the XML Schema run.
		out.reset();
		// sec is referenced from doc and from sec: each use gets the filtered reference
		Main.parse("type(\"" + DIR + "doc.xsd\", \"doc\")", new PrintStream(out), true);
		assertTrue(out.toString().contains("$sec -> sec(((sec)+ | epsilon))\n$doc -> doc(((head | epsilon), ((sec | note))+))\n"));
	}

	@Test
	public void unknownRootsAreFalseAndUnreadableSchemasAreErrors() throws Exception {
		// An undeclared root name gives F instead of an error.
		assertEquals("F", print("type(\"" + DIR + "doc.dtd\", \"nothere\")"));
		for (String[] c : new String[][] { { "nothere.dtd", "Given schema 'nothere.dtd' is neither a file, nor URL address." },
				{ DIR + "style.xsl", "The schema could not be read." } }) {
			try {
				print("type(\"" + c[0] + "\", \"doc\")");
				fail(c[0]);
			} catch (Exception e) {
				assertEquals(c[1], e.getMessage());
			}
		}
		// The failed read also leaves a message in Trees.out.
		assertTrue(Trees.out.toString().contains("is not allowed here"));
	}

	@Test
	public void namesOutsideTheKeptSymbolsAreObfuscated() throws Exception {
		List<String> keep = Arrays.asList("doc", "sec", "id");
		SchemataDecisionProblem sdp = new SchemataDecisionProblem(new PrintStream(new ByteArrayOutputStream()), new FormulaPool());
		// With keep holding doc, sec and id, the names head and note no longer appear in the CFT;
		// their places share one other name.
		String cft = sdp.get_cft(sdp.get_grammar(DIR + "doc.dtd", false), "doc", false, keep, false).getStringRepresentation();
		assertTrue(cft.contains("$doc -> doc(((_obfuscated_ | epsilon), ((sec | _obfuscated_))+))"));
		assertFalse(cft.contains("note") || cft.contains("head"));
	}

	/** sequence, choice, repetition and the empty hedge in the Glushkov sets */
	@Test
	public void contentModelsAreReadAsGlushkovAutomata() {
		ExpressionPool pool = new ExpressionPool();
		ElementExp a = element("a"), b = element("b"), c = element("c");
		// The content is (a?, (b | c)+, anyString), with positions a, b, c numbered 0, 1, 2. first
		// is {0, 1, 2} because a is optional, and last is {2, 1}. It is not nullable because +
		// needs one b or c, and every position is followed by b or c.
		CFT2BTT.Automaton m = new CFT2BTT.Automaton(pool.createSequence(pool.createOptional(a),
			pool.createSequence(pool.createOneOrMore(pool.createChoice(b, c)), Expression.anyString)));
		assertEquals(Arrays.asList(a, b, c), m.positions);
		assertEquals("[0, 1, 2] [2, 1] false [[1, 2], [1, 2], [1, 2]]", m.first + " " + m.last + " " + m.nullable + " " + m.follow);
		assertTrue(new CFT2BTT.Automaton(pool.createZeroOrMore(a)).nullable);
		// a* accepts the empty hedge, and nullSet does not.
		assertFalse(new CFT2BTT.Automaton(Expression.nullSet).nullable);
	}

	private static ElementExp element(String name) {
		return new ElementPattern(new LocalNameClass(name), Expression.epsilon);
	}

	@Test
	public void uselessNonTerminalsAndTheirRulesAreRemoved() {
		BTT btt = new BTT(new TG());
		// $S has one rule through $PCData and one through $U, $U only rewrites to itself, and $R
		// is never reached from $S.
		NonTerminal start = btt.addNonTerminal("$S"), empty = btt.addNonTerminal("$U"), pcdata = btt.getPCDataNT(), eps = btt.getEpsilonNT();
		btt.setStartSymbol(start);
		btt.getProdRules().add(new Binary_ProdRule(start, btt.addTerminalElement("a"), pcdata, eps, null));
		btt.getProdRules().add(new Binary_ProdRule(start, btt.addTerminalElement("b"), empty, eps, null));
		btt.getProdRules().add(new Binary_ProdRule(empty, btt.addTerminalElement("c"), empty, eps, null));
		btt.getProdRules().add(new Binary_ProdRule(btt.addNonTerminal("$R"), btt.addTerminalElement("d"), eps, eps, null));
		// Once $PCData is replaced by $Epsilon, only $S -> a survives, with $S and the $Epsilon it
		// uses; all 4 element names are still counted.
		btt.replace(pcdata, eps);
		btt.eliminate_useless_nts();
		assertEquals("$S -> a($Epsilon, $Epsilon)\n", btt.getStringRepresentation());
		assertEquals("2 type variables, 1 production rules, 4 element names.", btt.get_stats());
	}
}
