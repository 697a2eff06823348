/*
 * Stand-in for the parser of the Apache XPath expression library, which no registry serves. It
 * reads the subset the project translates: absolute and relative paths, //, ., .., @name, the
 * axes below, name tests, *, node(), predicates made of paths, and, or, not(...), and the union |.
 * Anything else is an error that names the expression.
 */
package org.apache.xpath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.xpath.expression.Expr;
import org.apache.xpath.expression.FunctionCall;
import org.apache.xpath.expression.KindTest;
import org.apache.xpath.expression.NameTest;
import org.apache.xpath.expression.OperatorExpr;
import org.apache.xpath.expression.PathExpr;
import org.apache.xpath.expression.StepExpr;

public class XPathParser {

	private static final List<String> AXES = Arrays.asList("child", "descendant", "descendant-or-self", "self",
		"parent", "ancestor", "ancestor-or-self", "following-sibling", "preceding-sibling", "following",
		"preceding", "attribute");

	private final String _xpath;
	private final List<String> _tokens = new ArrayList<String>();
	private int _next = 0;

	private XPathParser(String xpath) throws Exception {
		_xpath = xpath;
		int i = 0;
		while (i < xpath.length()) {
			char c = xpath.charAt(i);
			int j = i + 1;
			if (Character.isWhitespace(c)) { i++; continue; }
			// Only letters, underscore, whitespace and the marks /[]()|@*. are read here, so
			// quotes, digits, =, < and $ fail at once, whereas XPath itself allows string and
			// number literals, comparisons and variables, as in a[1] or @id='x'.
			if (Character.isLetter(c) || c == '_') {
				while (j < xpath.length() && (Character.isLetterOrDigit(xpath.charAt(j)) || "_-.".indexOf(xpath.charAt(j)) >= 0)) j++;
			}
			else if (xpath.startsWith("//", i) || xpath.startsWith("::", i) || xpath.startsWith("..", i)) j = i + 2;
			else if ("/[]()|@*.".indexOf(c) < 0) throw error("unsupported '" + c + "'");
			_tokens.add(xpath.substring(i, j));
			i = j;
		}
	}

	/** the expression the string denotes */
	public static Expr parse(String xpath) throws Exception {
		XPathParser p = new XPathParser(xpath);
		Expr e = p.expr();
		if (p.peek() != null) throw p.error("unexpected '" + p.peek() + "'");
		return e;
	}

	private Exception error(String what) {
		return new Exception("XPath expression '" + _xpath + "': " + what + ".");
	}

	private String peek() {
		return _next < _tokens.size() ? _tokens.get(_next) : null;
	}

	private boolean accept(String token) {
		if (!token.equals(peek())) return false;
		_next++;
		return true;
	}

	private void expect(String token) throws Exception {
		if (!accept(token)) throw error("'" + token + "' expected");
	}

	/** or, and and | are read left to right, or binding loosest */
	private Expr expr() throws Exception {
		return operator(0);
	}

	private Expr operator(int level) throws Exception {
		String op = new String[] { "or", "and", "|" }[level];
		Expr e = level == 2 ? path() : operator(level + 1);
		while (accept(op)) e = new OperatorExpr(op, Arrays.asList(e, level == 2 ? path() : operator(level + 1)));
		return e;
	}

	private Expr path() throws Exception {
		if ("not".equals(peek()) && _next + 1 < _tokens.size() && _tokens.get(_next + 1).equals("(")) {
			_next += 2;
			Expr e = expr();
			expect(")");
			return new FunctionCall("not", Arrays.asList(e));
		}
		List<StepExpr> steps = new ArrayList<StepExpr>();
		boolean absolute = "/".equals(peek()) || "//".equals(peek());
		if (accept("/") && !startsStep()) return new PathExpr(true, steps);
		do {
			if (accept("//")) steps.add(new StepExpr("descendant-or-self", new KindTest(), new ArrayList<Expr>()));
			steps.add(step());
		} while (accept("/") || "//".equals(peek()));
		return new PathExpr(absolute, steps);
	}

	private boolean startsStep() {
		String t = peek();
		return t != null && (t.equals("@") || t.equals("*") || t.equals(".") || t.equals("..") || Character.isLetter(t.charAt(0)) || t.charAt(0) == '_');
	}

	private StepExpr step() throws Exception {
		String axis = "child";
		Expr test;
		String t = peek();
		if (accept(".") || accept("..")) {
			axis = t.equals(".") ? "self" : "parent";
			test = new KindTest();
		}
		else {
			if (accept("@")) axis = "attribute";
			else if (_next + 1 < _tokens.size() && _tokens.get(_next + 1).equals("::")) {
				axis = t;
				if (!AXES.contains(axis)) throw error("unsupported axis '" + axis + "'");
				_next += 2;
			}
			t = peek();
			if (accept("*")) test = new NameTest("*");
			else if (t == null || !(Character.isLetter(t.charAt(0)) || t.charAt(0) == '_')) {
				throw error(t == null ? "step expected" : "unexpected '" + t + "'");
			}
			else {
				// A name followed by "(" is accepted only as node(); XPath's other node tests such
				// as text() and its functions such as count() end in an error here.
				_next++;
				if (!accept("(")) test = new NameTest(t);
				else if (t.equals("node") && accept(")")) test = new KindTest();
				else throw error("unsupported function '" + t + "'");
			}
		}
		List<Expr> predicates = new ArrayList<Expr>();
		while (accept("[")) {
			predicates.add(expr());
			expect("]");
		}
		return new StepExpr(axis, test, predicates);
	}
}
