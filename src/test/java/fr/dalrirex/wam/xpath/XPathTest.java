/*
 * Checks the XPath translation through select, qualif and query programs evaluated on two small
 * documents. It also covers the axis predicates the translation builds on, the messages for
 * rejected expressions, and the order in which ExprWalker visits a parse tree.
 */
package fr.dalrirex.wam.xpath;

import static fr.dalrirex.wam.treelogic.formulas.Trees.print;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fr.dalrirex.wam.treelogic.formulas.Trees;

import org.apache.xpath.XPathParser;
import org.apache.xpath.expression.NameTest;
import org.junit.Test;

public class XPathTest {

	/** r0 p1 c2 d3 e4 f5 s6 */
	private static final Trees AXES = trees("<r><p/><c x='1'><d/><e><f/></e></c><s/></r>");
	/** a0 b1 c2 b3 c4 e5 */
	private static final Trees DOC = trees("<a><b><c/></b><b d='1'><c/></b><e/></a>");

	/**
	 * Wraps the checked exception so the static fields can be initialised with it.
	 */
	private static Trees trees(String xml) {
		try {
			return new Trees(xml);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void axisPredicatesAreTheirFixpoints() throws Exception {
		// child(a) holds at the first child of an a, through <-1>, and at each later sibling,
		// through <-2>$X.
		assertEquals("let $X = <-1>a | <-2>$X in $X", print("child(a)"));
		assertEquals("<1>(let $X = a | <2>$X in $X)", print("parent(a)"));
		assertEquals("let $X = <-1>(a | $X) | <-2>$X in $X", print("descendant(a)"));
		assertEquals("<1>(let $X = a | <1>$X | <2>$X in $X)", print("ancestor(a)"));
		assertEquals("let $X = <-2>(a | $X) in $X", print("following_sibling(a)"));
		assertEquals("let $X = <2>(a | $X) in $X", print("preceding_sibling(a)"));
		String[][] cases = { { "child", "d3 e4" }, { "parent", "r0" }, { "descendant", "d3 e4 f5" }, { "ancestor", "r0" },
			{ "following_sibling", "s6" }, { "preceding_sibling", "p1" }, { "following", "s6" }, { "preceding", "p1" } };
		for (String[] c : cases) assertEquals(c[0], c[1], AXES.holds(c[0] + "(c)"));
		// From d3, following reaches its later sibling e4 with e4's descendant f5, and c2's later
		// sibling s6, but not the ancestors c2 and r0.
		assertEquals("e4 f5 s6", AXES.holds("following(d)"));
		assertEquals("p1 d3", AXES.holds("preceding(f)"));
	}

	@Test
	public void everyAxisAndTestStepsFromTheContext() throws Exception {
		// From context c2, attribute::x selects c2 itself because attributes hold at their
		// element. d | s gives only d3, since s is no child of c2.
		String[][] cases = { { "child::*", "d3 e4" }, { "descendant::node()", "d3 e4 f5" }, { "descendant-or-self::*", "c2 d3 e4 f5" },
			{ "self::c", "c2" }, { ".", "c2" }, { "parent::*", "r0" }, { "..", "r0" }, { "ancestor::r", "r0" },
			{ "ancestor-or-self::*", "r0 c2" }, { "following-sibling::*", "s6" }, { "preceding-sibling::p", "p1" },
			{ "following::*", "s6" }, { "preceding::node()", "p1" }, { "attribute::x", "c2" }, { "@y", "" },
			{ "e/f", "f5" }, { ".//f", "f5" }, { "child::e//*", "f5" }, { "d | s", "d3" } };
		for (String[] c : cases) assertEquals(c[0], c[1], AXES.holds("select(\"" + c[0] + "\", c)"));
		// With no context argument, the relative path starts below the node where # holds.
		assertEquals("b & (let $X_1 = <-1>(a & (let $X = <-1># | <-2>$X in $X)) | <-2>$X_1 in $X_1)", print("select(\"a/b\")"));
		assertEquals("b3 e5", DOC.holds("select(\"../e | following-sibling::*\", b)"));
		assertEquals("c2 c4", DOC.holds("query(\"c\", b)"));
	}

	/** an absolute path starts at the document, whose child is the root element */
	@Test
	public void absolutePathsStartAtTheDocument() throws Exception {
		// /b is empty because the root is a, and / alone selects the root. //a finds the root
		// itself after the // rewrite. /parent::* is empty since its first axis becomes False.
		String[][] cases = { { "/a", "a0" }, { "/b", "" }, { "/", "a0" }, { "//b", "b1 b3" }, { "//a", "a0" },
			{ "/descendant::c", "c2 c4" }, { "/parent::*", "" }, { "/a//b[c and not(@d)]", "b1" }, { "/a/b[@d or e]/c", "c4" } };
		for (String[] c : cases) assertEquals(c[0], c[1], DOC.holds("select(\"" + c[0] + "\", T)"));
		// An absolute qualifier holds at every node when the path matches anywhere in the
		// document, and nowhere when it matches nothing.
		assertEquals("a0 b1 c2 b3 c4 e5", DOC.holds("qualif(\"/a/e\")"));
		assertEquals("", DOC.holds("qualif(\"//e/c\")"));
	}

	@Test
	public void qualifWalksTheStepsBackwards() throws Exception {
		assertEquals("<1>(let $X_1 = a & <1>(let $X = b & f | <2>$X in $X) | <2>$X_1 in $X_1)", print("qualif(\"a/b\", f)"));
		// .. from True holds at every node that has a parent, which is every node but a0.
		String[][] cases = { { "b/c", "a0" }, { "b[@d]", "a0" }, { "following-sibling::b", "b1" }, { "..", "b1 c2 b3 c4 e5" },
			{ "not(c)", "a0 c2 c4 e5" }, { "descendant::c[..[@d]]", "a0 b3" } };
		for (String[] c : cases) assertEquals(c[0], c[1], DOC.holds("qualif(\"" + c[0] + "\")"));
		// c4 is the child of b3, the only element with @d, so b3 is the one node with a qualifying
		// c child.
		assertEquals("b3", DOC.holds("qualif(\"c\", child(@d = *))"));
	}

	@Test
	public void unsupportedOrMalformedExpressionsAreNamed() {
		String[][] cases = { { "a[1]", "unsupported '1'" }, { "foo::a", "unsupported axis 'foo'" }, { "a/", "step expected" },
			{ "count(a)", "unsupported function 'count'" }, { "a b", "unexpected 'b'" }, { "a[b", "']' expected" } };
		for (String[] c : cases) {
			try {
				print("select(\"" + c[0] + "\")");
				fail(c[0]);
			} catch (Exception e) {
				// Every message has the form XPath expression '<expr>': <reason>.
				assertEquals("XPath expression '" + c[0] + "': " + c[1] + ".", e.getMessage());
			}
		}
	}

	@Test
	public void theWalkerLeavesEachNodeAfterItsChildren() throws Exception {
		StringBuilder trace = new StringBuilder();
		ExprWalker.walk(XPathParser.parse("a[b and not(@c)] | d"), new BaseVisitor() {
			protected void enter() { trace.append('('); }

			protected void leave() { trace.append(')'); }

			public VisitResult visitNameTest(NameTest test) {
				trace.append(test.name);
				return continueVisit;
			}
		});
		// Each node is wrapped in parentheses, and a name test writes its name inside them, so a
		// child's closing parenthesis always comes before its parent's.
		assertEquals("(((a(((b))(((c))))))((d)))", trace.toString());
	}
}
