/*
 * Reads a formula program from the file named by the last argument, parses it into one formula and
 * prints that formula in the parser's input syntax. parse gives the parser one new FormulaPool,
 * shared with the ReservedPredicates it is handed, so formulas built while parsing and by the
 * predicates come from the same pool. Any failure, whether reading or parsing, ends up in the
 * single catch of main.
 */
package fr.dalrirex.wam;

import fr.dalrirex.wam.treelogic.formulas.Formula;
import fr.dalrirex.wam.treelogic.formulas.ReservedPredicates;
import fr.dalrirex.wam.treelogic.formulas.parser.Lexer;
import fr.dalrirex.wam.treelogic.formulas.parser.parser;
import fr.dalrirex.wam.treelogic.formulas.pool.FormulaPool;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import java_cup.runtime.DefaultSymbolFactory;

/**
 * Main [-v] FILE: reads the formula program in FILE and prints its formula. With -v the schemas'
 * intermediate tree types, their sizes and their formulas are shown too. An error prints its
 * message and ends with status 1.
 */
public class Main {

	/** parses a formula program, with warnings and schema messages on out */
	public static Formula parse(String program, PrintStream out, boolean display) throws Exception {
		FormulaPool pool = new FormulaPool();
		parser p = new parser(new Lexer(program), new DefaultSymbolFactory());
		// The pool reaches the parser and the predicates as the same object, so both build into
		// one pool.
		p.pool = pool;
		p.reservedPredicates = new ReservedPredicates(pool, out, display);
		p._out = out;
		return (Formula) p.parse().value;
	}

	public static void main(String[] args) {
		// -v is recognised only as the first of exactly two arguments; two arguments with another
		// first one leave display false, and the length check below rejects them.
		boolean display = args.length == 2 && args[0].equals("-v");
		if (args.length != (display ? 2 : 1)) {
			System.err.println("usage: Main [-v] FILE");
			System.exit(1);
		}
		try {
			String program;
			try {
				// The file is always the last argument, index 1 with -v and 0 without; the bytes
				// are decoded with the platform default charset.
				program = new String(Files.readAllBytes(Paths.get(args[args.length - 1])));
			} catch (IOException e) {
				throw new Exception("Cannot read '" + args[args.length - 1] + "'.");
			}
			System.out.println(parse(program, System.out, display).getStringRepresentation());
		} catch (Exception e) {
			// An exception without a message, such as a NullPointerException, prints its toString,
			// so the output shows the class name rather than null.
			System.err.println(e.getMessage() == null ? e.toString() : e.getMessage());
			System.exit(1);
		}
	}
}
