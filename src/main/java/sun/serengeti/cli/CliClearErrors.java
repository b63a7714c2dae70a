/*
 * Clears errors on every Asic found under a tree node, by default the thread's pwd or else the one
 * path argument.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Asic;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.ScThread;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 * Clears errors of ASIC's
 */
class CliClearErrors extends CliCmd {

    int invoke(String argv[]) throws IOException {

	String pwd = (String) ((ScThread) Thread.currentThread()).getEnv("pwd");
	TreeNode cwd = null;

	if (argv.length > 2) {
	    println("Too Many Arguments");
	    return -13;
	} else if (argv.length > 1) {
	    pwd = argv[1];
	}

	// An unresolvable path prints its stack trace and returns -13, the same code as too many
	// arguments.
	try {
	    cwd = TreeHelper.resolvePath(pwd);
	} catch (ObjectNotFoundException e) {
	    printStackTrace(e);
	    return -13;
	}

	Asic arr[] = (Asic[]) TreeHelper.getTypeArray("Asic", cwd);

	for (int i = 0; i < arr.length; i++) {
	    arr[i].clearErrors();
	}
	return 0;
    }
}
