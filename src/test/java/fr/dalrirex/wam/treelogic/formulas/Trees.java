/*
 * Runs formula programs through Main.parse and evaluates the resulting formula on a document by
 * direct set computation. eval maps each formula to the BitSet of element numbers, moving along
 * modalities with move. Let bindings are computed by iteration from empty sets. holds turns the
 * final set back into names.
 */
package fr.dalrirex.wam.treelogic.formulas;

import fr.dalrirex.wam.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Test helper: runs formula programs as Main does, and evaluates formulas on a small XML document,
 * whose elements are numbered in document order. The context # holds at the root.
 */
public class Trees {

	public static final String DIR = "src/test/resources/";

	/** what the program's schema translations and warnings printed */
	public static ByteArrayOutputStream out;

	/**
	 * Each call replaces out, so Trees.out holds only the last program's output.
	 */
	public static Formula parse(String program) throws Exception {
		out = new ByteArrayOutputStream();
		return Main.parse(program, new PrintStream(out), false);
	}

	public static String print(String program) throws Exception {
		return parse(program).getStringRepresentation();
	}

	private final ArrayList<Element> _nodes = new ArrayList<Element>();

	public Trees(String xml) throws Exception {
		add(DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement());
	}

	/**
	 * Pre-order: an element gets its number before its children, so <r><p/><c><d/></c></r> numbers
	 * r0 p1 c2 d3. Text and other non-element nodes get no number.
	 */
	private void add(Element e) {
		_nodes.add(e);
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) add((Element) c);
		}
	}

	private Node element(Node n, boolean next) {
		while (n != null && !(n instanceof Element)) n = next ? n.getNextSibling() : n.getPreviousSibling();
		return n;
	}

	/** the node a modality leads to from node i, or -1 */
	private int move(int i, int p) {
		Element e = _nodes.get(i);
		// Modalities read the tree as binary: 1 is the first element child, 2 the next element
		// sibling, -2 the previous one and 0 the node itself. Any other code leads to the parent,
		// but only from a first child that is not the root.
		Node n = p == 0 ? e : p == 1 ? element(e.getFirstChild(), true) : p == 2 ? element(e.getNextSibling(), true)
			: p == -2 ? element(e.getPreviousSibling(), false)
			: element(e.getPreviousSibling(), false) == null && i > 0 ? e.getParentNode() : null;
		// indexOf gives -1 for null, so a move that finds no element leaves node i out of the
		// result.
		return _nodes.indexOf(n);
	}

	/** the nodes where the program's formula holds, as name and number: "a0 b2" */
	public String holds(String program) throws Exception {
		BitSet s = eval(parse(program), new HashMap<Variable, BitSet>());
		String r = "";
		for (int i = s.nextSetBit(0); i >= 0; i = s.nextSetBit(i + 1)) r += (r.isEmpty() ? "" : " ") + _nodes.get(i).getTagName() + i;
		return r;
	}

	private BitSet eval(Formula f, Map<Variable, BitSet> env) {
		BitSet r = new BitSet();
		int n = _nodes.size();
		if (f instanceof Binary) {
			r = eval(((Binary) f)._left, env);
			BitSet b = eval(((Binary) f)._right, env);
			if (f instanceof And) r.and(b);
			else r.or(b);
		}
		else if (f instanceof Not) {
			r = eval(((Not) f)._sub, env);
			// The complement is taken within the document's n nodes only.
			r.flip(0, n);
		}
		else if (f instanceof EMod) {
			String op = ((EMod) f).operator();
			BitSet s = eval(((EMod) f)._sub, env);
			for (int i = 0; i < n; i++) {
				int j = move(i, Integer.parseInt(op.substring(1, op.length() - 1)));
				if (j >= 0 && s.get(j)) r.set(i);
			}
		}
		else if (f instanceof Variable) r.or(env.getOrDefault(f, new BitSet()));
		else if (f instanceof FP) {
			FP fp = (FP) f;
			for (Variable v : fp._vars) env.put(v, new BitSet());
			boolean changed = true;
			while (changed) {
				changed = false;
				for (Variable v : fp._vars) {
					BitSet b = eval(v.getBoundFormula(), env);
					// env.put returns the previous set, so a round that changes no variable's set
					// ends the loop.
					changed |= !b.equals(env.put(v, b));
				}
			}
			r = eval(fp._body, env);
		}
		else if (f instanceof True) r.set(0, n);
		else if (f instanceof Atomic) {
			Atomic a = (Atomic) f;
			for (int i = 0; i < n; i++) {
				Element e = _nodes.get(i);
				// A mark holds only at node 0 and only when its name is empty, so a named mark
				// such as #m holds nowhere.
				boolean h = a.getKind() == Atomic.ELEMENT ? e.getTagName().equals(a.getName())
					: a.getKind() == Atomic.MARK ? a.getName().isEmpty() && i == 0
					: a.getKind() == Atomic.ATTRIBUTE ? e.hasAttribute(a.getName())
					: a.printValue().equals("\"" + e.getAttribute(a.getName()) + "\"");
				if (h) r.set(i);
			}
		}
		return r;
	}
}
