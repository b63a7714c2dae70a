package sun.serengeti.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import sun.serengeti.NetworkFileInputStream;
import sun.serengeti.ScThread;

/**
 * Dumps the contents of a file to the display. Either the local tftpboot 
 * directory or a URL can be specified.
 * When invoked as "evaluate", each line is also interpreted as a Cli
 * command.
 */
class CliCat extends CliCmd {
   /**
    * Default path used when specifying local file for catting, useful for
    * specifying abbreviated file paths.
    */
   private String   defaultPath = "ftp://files.example/tftpboot/sc-commands/";

    int invoke(String argv[]) throws IOException {
	InputStream	in = null;
	SpShell		sh = myShell();

	// The same class serves both "cat" and "evaluate"; only the command name chosen decides
	// whether lines are run.
	boolean		interpret = name.equals("evaluate");

	if(argv.length == 1) {
	    // must specify a URL
	    println("syntax error, no URL specified");
	    return -13;
	}
	if (argv.length > 2) {
	    // too many args
	    println("Too Many Arguments");
	    return -13;
	}

	String pathname = argv[1];

	// if it is not a URL and the first char is not a slash, assume a
	// local file and prepend the last used or the default path.
	try {
	    // The URL object is built only to test the syntax; a malformed URL means a plain file
	    // path.
	    URL u = new URL(pathname);
	} catch(MalformedURLException me) {
	    if(pathname.charAt(0) != '/') {
		// The directory saved by an earlier cat or evaluate on this thread comes first, so later
		// names can be given relative to it.
		String nfsDir = (String)((ScThread)Thread.currentThread()).
		    getEnv("lastNfsDir");

		if(nfsDir == null) {
		    nfsDir = defaultPath;
		}

		pathname = nfsDir + pathname;
	    }
	}

	try {
	    // try to open source file (will either be in local "tftpboot"
	    // directory or specified as a URL.
	    in = new NetworkFileInputStream(pathname);

	    BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    String textLine;

	    while((textLine = br.readLine()) != null) {
		if(interpret) {
		    /*
		     * Only need to "execute" the line if this was invoked
		     * as 'evaluate'.
		     */
		    println(sh.getPrompt() + textLine);
		    // Each line goes through the same shell, so a command read from the file can itself
		    // run another evaluate.
		    sh.parse(textLine);
		} else {
		    println(textLine);
		}
	    }

	    // Setting in to null after closing keeps the finally block from closing it a second time.
	    in.close();
	    in = null;
	} catch(IOException e) {
	    println("Caught " + e);
	    return -13;
	} finally {
	    // close input stream if it was opened successfully
	    if(in != null) {
		try { in.close(); } 
		catch(IOException e) {}
	    }
	}
	
	// save directory path for future commands
	int slashpos = pathname.lastIndexOf('/');
	// The directory is saved only after a read with no error, so a failed open leaves the previous
	// lastNfsDir in place.
	if(slashpos >= 0) {
	    ((ScThread)Thread.currentThread()).
		putEnv("lastNfsDir", pathname.substring(0, slashpos+1));
	}

	return 0;
    }
}
