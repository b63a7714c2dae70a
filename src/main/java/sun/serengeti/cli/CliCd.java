/*
 * Prints or changes the current tree directory, chosen by how many arguments follow opt.optind:
 * none prints, one sets, more reports too many.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.tree.TreeHelper;

/**
 * Change Directory Command
 */
class CliCd extends CliCmd {

    int invoke(String argv[]) throws IOException {
	GetOpt	opt = new GetOpt("h?");

	switch (argv.length - opt.optind) {
	    case 0:	// print current dir
		println("Current directory: " + TreeHelper.getPwd());
		break;
	    case 1:	// change to specified dir
		String input = argv[opt.optind];
		try {
		    TreeHelper.setPwd(input);
		} catch (ObjectNotFoundException e) {
		    println(e.getMessage());
		    println("Invalid directory: " + input);
		}
		break;
	    default:	// too many args
		println("Too Many Arguments");
		break;
	}
	return 0;
    }
}
