/*
 * Turns a tree grammar given as a file path or URL into a tree logic formula in stages.
 * get_grammar loads it through the MSV GrammarLoader with a namespace-aware Xerces SAX factory,
 * get_cft converts it to a CFT with a start symbol, and get_btt converts that to a BTT.
 * grammar2muviaBTT chains these through convertGrammar2BTT and then translates the BTT with
 * BTT2TreeLogic. Progress, timings and optional dumps all go to the PrintStream given at
 * construction, and the FormulaPool given there is handed to the translator.
 */
package fr.dalrirex.wam.treetypes.msv;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.reader.util.GrammarLoader;

import fr.dalrirex.wam.treelogic.formulas.Formula;
import fr.dalrirex.wam.treelogic.formulas.pool.FormulaPool;
import fr.dalrirex.wam.treelogic.treetype.BTT2TreeLogic;
import fr.dalrirex.wam.treetypes.binary.btt.BTT;
import fr.dalrirex.wam.treetypes.binary.btt.CFT2BTT;
import fr.dalrirex.wam.treetypes.contextfree.CFT;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.jaxp.SAXParserFactoryImpl;

public class SchemataDecisionProblem {

    public final String graph_file="btt.dotty";     

    /**
     * Receives every progress line, timing and dump; it is also passed to the loader's debug
     * controller and to each converter.
     */
    private PrintStream _out;

    private FormulaPool pool;

    /**
     * PUBLIC methods
     */
    public SchemataDecisionProblem (PrintStream out, FormulaPool fpool){
	_out=out;
	pool=fpool;
    }

    /**
     * An existing file path is tried first. Only when no file exists is the string taken as a URL,
     * which must open within the five-second connect and read timeouts. Any failure there,
     * including a malformed URL, becomes an IOException naming the schema. Either way the loader
     * gets a URL string, e.g. a local schema.rng becomes a file: URL.
     */
    public Grammar get_grammar(String schema, boolean printTypes) throws Exception {
	URL url = null;
	File file = new File(schema);
	if (!file.exists()) { 
	    try { 
		url = new URL(schema); 
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		// The stream is opened only to check that the URL can be reached; it is closed unread, and
		// the loader fetches the URL again.
		conn.getInputStream().close();
	    } catch (Exception e) { 
		throw new IOException("Given schema '"+schema+"' is neither a file, nor URL address.");
	    }
	} else {
	    url = file.toURI().toURL();
	}
	_out.println("\nParsing tree grammar '" + schema+ "'...");
	return get_schematon(url.toString());
    }
    /**
     * The debug controller is built with both flags false and writes to the same output stream as
     * this class.
     */
    private Grammar get_schematon(String filename) throws Exception {
	SAXParserFactory factory = new SAXParserFactoryImpl();
	factory.setNamespaceAware(true);
	return GrammarLoader.loadSchema(filename,new MyDebugController(false,false, _out), factory);
    }

    /**
     * The start symbol is what addNonTerminal returns for the name prefixed with a dollar sign,
     * e.g. "doc" becomes "$doc".
     */
    public CFT get_cft(Grammar d, String start_nt, boolean removeAttributes, List<String> symbols_to_keep, boolean printTypes) {
	CFT cft=Grammar2CFT.convertGrammar2CFT(d, removeAttributes, symbols_to_keep, _out);
	cft.setStartSymbol(cft.addNonTerminal("$"+start_nt));
	
	if (printTypes) {
	    _out.println("\nResulting CFT is:\n");
	    _out.println(cft.getStringRepresentation());
	    cft.display_startSymbol();
	    _out.println(cft.get_stats());
	}
	return cft;
    }


    public BTT get_btt(CFT cft, boolean printTypes) {
	BTT btt=CFT2BTT.convertCFT2BTT(cft,_out);
	
	// PCDATA should be replace by UNDEFINED non terminals,
	// namely a new EPSILON non terminal is introduced:
	btt.replace(btt.getPCDataNT(),btt.getEpsilonNT());
	// Pruning runs after the replacement, so it sees the BTT with the text non-terminal already
	// swapped for epsilon.
	btt.eliminate_useless_nts();

	if (printTypes) {
	    _out.println("\nResulting BTT is:\n");
	    _out.println(btt.getStringRepresentation());
	    _out.println(btt.get_stats());
	}
	return btt;
    }


    /**
     * The flag named silent is what each stage receives as its print switch, so true prints the
     * intermediate grammars.
     */
    public BTT convertGrammar2BTT(String filename, String start_nt, boolean removeAttributes, List<String> symbols_to_keep, boolean silent) throws Exception{
	Grammar g=get_grammar(filename, silent);
	CFT cft=get_cft(g, start_nt, removeAttributes, symbols_to_keep, silent);
	return get_btt(cft, silent);
    }

    /**
     * Times the grammar-to-BTT and BTT-to-formula stages separately in wall-clock milliseconds.
     * color and conjunct go both to the BTT2TreeLogic constructor and to convertBTT2MUwithLet.
     */
    public Formula grammar2muviaBTT(String filename, String start_elem, Formula color, boolean conjunct, boolean removeAttributes, List<String> symbols_to_keep, boolean display_mu_formula, boolean display_grammars) throws Exception {

	long startTime = System.currentTimeMillis();
	BTT btt=convertGrammar2BTT(filename, start_elem, removeAttributes, symbols_to_keep, display_grammars);
	long stopTime = System.currentTimeMillis();
	long elapsedTime = stopTime - startTime;
	_out.println("Converted tree grammar into BTT ["+elapsedTime+" ms].");

	startTime = System.currentTimeMillis();
	BTT2TreeLogic b =new BTT2TreeLogic(btt, color, conjunct, _out, pool);
	Formula f= b.convertBTT2MUwithLet(btt,color, conjunct, display_grammars);
	stopTime = System.currentTimeMillis();
	elapsedTime = stopTime - startTime;
	_out.println("Translated BTT into Tree Logic ["+elapsedTime+" ms].");
	if (display_mu_formula)
	    _out.println("\nTree Logic Formula is:\n"+f.getStringRepresentation());
	return f;
    }

}
