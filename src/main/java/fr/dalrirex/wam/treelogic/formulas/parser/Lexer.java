/*
 * Turns a formula program into CUP symbols one at a time. Whitespace is skipped while line and
 * column are tracked, then one switch handles punctuation, the multi-character operators, strings
 * and $ or # names, and two fallbacks read integers, then names or keywords. Any name found in the
 * keyword table becomes that keyword's token instead of NAME. Errors are thrown as plain
 * Exceptions carrying line and column, and Main prints their message.
 */
package fr.dalrirex.wam.treelogic.formulas.parser;

import java.util.HashMap;
import java.util.Map;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

/**
 * The scanner of formula programs. A symbol's left is its line and its right its column. Names are
 * made of letters, digits, '_', '.' and '-', and start with a letter or '_'; a '-' right before
 * '>' is the arrow, not part of the name.
 */
public class Lexer implements Scanner {

	private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();
	static {
		// Keyword text and token id alternate here, and the loop below reads them in pairs.
		Object[] k = { "T", sym.TRUE, "F", sym.FALSE, "let", sym.LET, "in", sym.IN,
			"select", sym.SELECT, "query", sym.QUERY, "qualif", sym.QUALIF, "type", sym.TYPE,
			"roottype", sym.ROOTTYPE, "sch", sym.SCH, "parent", sym.PARENT, "child", sym.CHILD,
			"descendant", sym.DESCENDANT, "ancestor", sym.ANCESTOR, "preceding", sym.PRECEDING,
			"following", sym.FOLLOWING, "preceding_sibling", sym.PRECEDING_SIBLING,
			"following_sibling", sym.FOLLOWING_SIBLING, "xslt", sym.XSLT,
			"added_elements", sym.ADDED_ELEMENTS, "added_attributes", sym.ADDED_ATTRIBUTES,
			"elems", sym.ELEMS, "new_elements", sym.NEW_ELEMENTS, "new_regions", sym.NEW_REGIONS,
			"new_parents", sym.NEW_PARENTS, "new_siblings", sym.NEW_SIBLINGS,
			"new_contents", sym.NEW_CONTENTS, "new_children", sym.NEW_CHILDREN,
			"backward_incompatible", sym.BACKWARD_INCOMPATIBLE,
			"forward_incompatible", sym.FORWARD_INCOMPATIBLE, "exclude", sym.EXCLUDE,
			"non_containment", sym.NON_CONTAINMENT, "non_equivalence", sym.NON_EQUIVALENCE,
			"non_coverage", sym.NON_COVERAGE, "non_subtype", sym.NON_SUBTYPE, "isd", sym.ISD,
			"target_elements", sym.TARGET_ELEMENTS, "satisfiable", sym.SATISFIABLE, "reg_exp", sym.REG_EXP };
		for (int i = 0; i < k.length; i += 2) KEYWORDS.put((String) k[i], (Integer) k[i + 1]);
	}

	private final String _in;
	/**
	 * _lineStart is the index just after the last newline, so the first character of a line is in
	 * column 1.
	 */
	private int _pos = 0, _line = 1, _lineStart = 0;

	public Lexer(String input) {
		_in = input;
	}

	private char at(int i) {
		// Past the end this reads '\0', which is neither whitespace nor a name character and
		// matches no case, so lookahead needs no bounds check.
		return i < _in.length() ? _in.charAt(i) : '\0';
	}

	private boolean isNameChar(int i) {
		char c = at(i);
		// E.g. in a->b the name stops at 'a' and leaves the arrow, while a-b reads as one name.
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || (c == '-' && at(i + 1) != '>');
	}

	/** the name starting at _pos, which is left after it */
	private String name() {
		int start = _pos;
		while (isNameChar(_pos)) _pos++;
		return _in.substring(start, _pos);
	}

	public Symbol next_token() throws Exception {
		while (Character.isWhitespace(at(_pos))) {
			// Only '\n' starts a new line, so the '\r' of "\r\n" is skipped as plain whitespace.
			if (at(_pos) == '\n') { _line++; _lineStart = _pos + 1; }
			_pos++;
		}
		int column = _pos - _lineStart + 1;
		char c = at(_pos);
		// The column is computed before this check, so EOF also carries a position.
		if (_pos >= _in.length()) return new Symbol(sym.EOF, _line, column);
		int id = -1, length = 1;
		Object value = null;
		switch (c) {
		case ';': id = sym.SEMI; break;
		case ',': id = sym.COMMA; break;
		case '(': id = sym.LPAREN; break;
		case ')': id = sym.RPAREN; break;
		case '[': id = sym.LBRACKET; break;
		case ']': id = sym.RBRACKET; break;
		case '|': id = sym.OR; break;
		case '&': id = sym.AND; break;
		case '~': id = sym.NOT; break;
		case '*': id = sym.STAR; break;
		case '@': id = sym.AT; break;
		case '>': id = sym.GT; break;
		case '=': if (at(_pos + 1) == '>') { id = sym.IMPLIES; length = 2; } else id = sym.EQUALS; break;
		// Only the full <=> is EQUIV; '<=' reads as LT followed by EQUALS.
		case '<': if (_in.startsWith("<=>", _pos)) { id = sym.EQUIV; length = 3; } else id = sym.LT; break;
		// A '-' not followed by '>' leaves id at -1, so the number or error checks below decide
		// it.
		case '-': if (at(_pos + 1) == '>') { id = sym.ARROW; length = 2; } break;
		case '"':
			// Strings have no escapes: the next quote ends them, and the value leaves out both
			// quotes.
			int end = _in.indexOf('"', _pos + 1);
			if (end < 0) throw new Exception("Unterminated string at line " + _line + ", column " + column + ".");
			id = sym.STRING;
			value = _in.substring(_pos + 1, end);
			// E.g. "ab" starting at position 0 ends at 3, giving a length of 4.
			length = end + 1 - _pos;
			break;
		case '$':
		case '#':
			// The name is read after the sigil and _pos is wound back, so the shared advance by
			// length below steps over both.
			_pos++;
			String n = name();
			_pos -= n.length() + 1;
			// A bare # is the context symbol with no value; a bare $ gets no value and is rejected
			// below.
			id = c == '$' ? sym.VAR : n.isEmpty() ? sym.CONTEXT : sym.MARK;
			value = n.isEmpty() ? null : n;
			length = n.length() + 1;
			break;
		}
		// Reached only when nothing above matched, e.g. '-5' gives INT -5; Integer.valueOf throws
		// NumberFormatException for a run of digits too large for an int.
		if (id < 0 && (Character.isDigit(c) || (c == '-' && Character.isDigit(at(_pos + 1))))) {
			int start = _pos++;
			while (Character.isDigit(at(_pos))) _pos++;
			return new Symbol(sym.INT, _line, column, Integer.valueOf(_in.substring(start, _pos)));
		}
		// Names start with a letter or '_', because a run starting with a digit was already read
		// as a number above.
		if (id < 0 && (Character.isLetter(c) || c == '_')) {
			String n = name();
			Integer k = KEYWORDS.get(n);
			return new Symbol(k == null ? sym.NAME : k, _line, column, n);
		}
		// Catches characters no rule knows and a $ with no name after it.
		if (id < 0 || (id == sym.VAR && value == null)) {
			throw new Exception("Unexpected character '" + c + "' at line " + _line + ", column " + column + ".");
		}
		_pos += length;
		return new Symbol(id, _line, column, value);
	}
}
