/*
 * Checks derived predicates on schema versions, XPath queries and formulas. Each is checked either
 * through the printed formula or through the nodes of a small document where the program holds, as
 * reported by Trees.
 */
package fr.dalrirex.wam.treelogic.formulas;

import static fr.dalrirex.wam.treelogic.formulas.Trees.DIR;
import static fr.dalrirex.wam.treelogic.formulas.Trees.print;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DerivedPredicatesTest {

	/**
	 * V1 and V2 are quoted schema paths and ROOT closes a call with the root name, so
	 * "added_elements(" + V1 + ", " + V2 + ROOT reads added_elements("src/test/resources/doc.dtd",
	 * "src/test/resources/doc2.dtd", "doc").
	 */
	private static final String V1 = "\"" + DIR + "doc.dtd\"", V2 = "\"" + DIR + "doc2.dtd\"", ROOT = ", \"doc\")";
	/** doc0 head1 sec2 sec3 sec4 note5, valid in both versions */
	private static final String D = "<doc id='1' lang='en'><head/><sec><sec><sec/></sec></sec><note/></doc>";

	private static String holds(String xml, String program) throws Exception {
		return new Trees(xml).holds(program);
	}

	@Test
	public void schemaChangesCompareTheTwoVersions() throws Exception {
		assertEquals("fig", print("added_elements(" + V1 + ", " + V2 + ROOT));
		assertEquals("@src = *", print("added_attributes(" + V1 + ", " + V2 + ROOT));
		// Comparing a version with itself adds no element, which prints as F.
		assertEquals("F", print("added_elements(" + V1 + ", " + V1 + ROOT));
		assertEquals("c", print("added_elements(a & <1>b, b & <1>(a | c))"));
		assertEquals("@b = *", print("added_attributes(@a = *, @a = * & @b = \"v\")"));
		assertEquals("sec | note | head | doc", print("elems(" + V1 + ROOT));
		String fig = "<doc id='1' lang='en'><sec><fig src='x'/></sec></doc>";
		// A document using fig is flagged at its root by forward_incompatible from V1 to V2, and
		// by backward_incompatible only with the two versions swapped.
		assertEquals("doc0", holds(fig, "forward_incompatible(" + V1 + ", " + V2 + ROOT));
		assertEquals("", holds(fig, "backward_incompatible(" + V1 + ", " + V2 + ROOT));
		assertEquals("doc0", holds(fig, "backward_incompatible(" + V2 + ", " + V1 + ROOT));
	}

	/** each new_* form relates the nodes the new version selects, its new names made _obfuscated_ */
	@Test
	public void newNodeFormsFollowTheirRelation() throws Exception {
		String d2 = "<doc id='1' lang='en'><sec><sec><sec/></sec><_obfuscated_ _obfuscated_='x'/></sec><note/></doc>";
		// two drops the leading parenthesis of one and puts a second query in front, giving
		// ("/doc/sec", "/doc/sec", V1, V2, "doc").
		String one = "(\"/doc/sec\", " + V1 + ", " + V2 + ROOT, two = "(\"/doc/sec\", " + one.substring(1);
		String[][] cases = { { "new_elements" + one, "sec1" }, { "new_regions" + one, "sec1 sec2 sec3 _obfuscated_4" },
			{ "new_contents" + one, "sec2 sec3 _obfuscated_4" }, { "new_siblings" + one, "note5" },
			{ "new_parents" + two, "doc0" }, { "new_children" + two, "sec2 _obfuscated_4" } };
		// Each case passes its program as the assertion message, so a failure names the program.
		for (String[] c : cases) assertEquals(c[0], c[1], holds(d2, c[0]));
		String queries = "(\"//sec/sec/sec\", \"/doc/sec\", ";
		assertEquals("sec2", holds(D, "new_elements" + queries + V1 + ", " + V2 + ROOT));
		assertEquals("head1 note5", holds(D, "new_siblings" + queries + V1 + ", " + V2 + ROOT));
		assertEquals("doc0", holds(D, "new_parents" + queries + V1 + ROOT));
		assertEquals("sec3", holds(D, "new_children" + queries + V1 + ROOT));
	}

	@Test
	public void queryAnalysesFindTheNodesThatTellQueriesApart() throws Exception {
		assertEquals("sec3 sec4", holds(D, "non_containment(\"//sec\", \"/doc/sec\")"));
		assertEquals("sec3 sec4", holds(D, "non_containment(\"//sec\", \"/doc/sec\", " + V1 + ROOT));
		assertEquals("head1 note5", holds(D, "non_equivalence(\"//head\", \"//note\")"));
		assertEquals("sec3 sec4", holds(D, "non_coverage(\"/doc/sec\", \"sec\", " + V1 + ROOT));
		assertEquals("sec & ~head", print("non_subtype(sec, head)"));
		assertEquals("head1 note5", holds(D, "exclude(sec)"));
	}

	@Test
	public void constructions() throws Exception {
		assertEquals("~a | b", print("a -> b"));
		// * nests to the right through <2>, and & binds looser than *, as the next line shows.
		assertEquals("a & <2>(b & <2>c)", print("a * b * c"));
		assertEquals("a & (b & <2>c)", print("a & b * c"));
		assertEquals("doc0", holds(D, "isd()"));
		assertEquals("", holds(D, "[sec]"));
		assertEquals("a | b | c", print("target_elements(a & <1>(b | ~c) & #m & @d = *)"));
		// True holds no element name, so the result is F.
		assertEquals("F", print("target_elements(T)"));
		assertEquals("doc0", holds(D, "satisfiable(note)"));
		assertEquals("", holds(D, "satisfiable(fig)"));
	}

	@Test
	public void regularExpressionsMatchTheChildrenSequence() throws Exception {
		// A pattern holds where the element children spell a match. sec* also holds at the leaves
		// head1, sec4 and note5, whose empty sequence matches, but not at doc0, whose children
		// include head and note.
		String[][] cases = { { "head?, (sec | note)+", "doc0 sec2 sec3" }, { "sec*", "head1 sec2 sec3 sec4 note5" }, { "sec+", "sec2 sec3" },
			{ "head, sec?, note", "doc0" }, { "(head | sec)*, note", "doc0" }, { "head, note", "" } };
		for (String[] c : cases) assertEquals(c[0], c[1], holds(D, "reg_exp(\"" + c[0] + "\")"));
		// Each malformed pattern, the empty one included, must throw with the exact message
		// quoting it.
		for (String bad : new String[] { "a, (b", "a |", "" }) {
			try {
				print("reg_exp(\"" + bad + "\")");
				fail(bad);
			} catch (Exception e) {
				assertEquals("Malformed regular expression '" + bad + "'.", e.getMessage());
			}
		}
	}

	@Test
	public void xsltIsWhatTheTemplatePatternsMatch() throws Exception {
		assertEquals("doc0 sec3 sec4 note5", holds(D, "xslt(\"" + DIR + "style.xsl\")"));
		assertEquals("F", print("xslt(\"" + DIR + "empty.xsl\")"));
	}
}
