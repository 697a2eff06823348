/*
 * Adds nothing to MSV's text-UI DebugController; the constructor passes the warning flag, quiet
 * flag and output stream to it.
 */
package fr.dalrirex.wam.treetypes.msv;

import com.sun.msv.driver.textui.DebugController;

import java.io.PrintStream;

/** Reports MSV's warnings and errors while a schema is read, on the given stream. */
public class MyDebugController extends DebugController {

	public MyDebugController(boolean displayWarning, boolean quiet, PrintStream out) {
		super(displayWarning, quiet, out);
	}
}
