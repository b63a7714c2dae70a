/*
 * Prints the current directory reported by TreeHelper, failing with -13 when more than one
 * argument is given.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.tree.TreeHelper;

class CliPwd extends CliCmd {
	int invoke(String[] inArgs) throws IOException {
		if (inArgs.length > 1) {
			println("Too Many Arguments");
			return -13;
		}
		println("Current directory: " + TreeHelper.getPwd());
		return 0;
	}
}
