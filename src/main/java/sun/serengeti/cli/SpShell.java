/*
 * Runs one interactive command-line session on its own thread, for either a domain or the
 * platform. run() greets the user, then loops: it reads a line through the LineEditor, checks
 * whether the master role has changed, and hands the line to parse(). parse() splits the line on
 * semicolons, resolves each name by case-insensitive prefix through lookupCmd and invokes the
 * command. The command table is rebuilt by updateCommands whenever the mode or master role
 * changes, and is sorted and measured on each install. A static flag guarded by a shared lock
 * holds back most commands in every shell while a failover is pending.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.serengeti.Domain;
import sun.serengeti.NetworkConfig;
import sun.serengeti.ScApp;
import sun.serengeti.ScHpu;
import sun.serengeti.ScThread;
import sun.serengeti.api.DomainApiFactory;
import sun.serengeti.api.DomainApiFactoryImpl;
import sun.serengeti.console.Connection;
import sun.serengeti.console.InputOutput;
import sun.serengeti.console.LineEditor;
import sun.serengeti.text.Msg;
import sun.serengeti.util.ThreadPriority;

public class SpShell
   extends ScThread
   implements  AsciiConstants, Constants, ThreadPriority {



    private     int       authLevel;
	/**
	 * Holds the most recent non-I/O exception thrown by a command run from parse.
	 */
	Exception lastException;
    protected  InputOutput  io;
    protected  LineEditor   editor;
    protected  Domain       myDomain;
    protected     DomainApiFactory  myDomainApiFactory;
    /**
     * Only ever grows: adjustCmdLength never lowers it, so after switching to a smaller command
     * set it still reflects the longest name installed before.
     */
    private     int       longestCommandLength;
    private     CliCmd[]  commands;
    private     int       mode;
    /**
     * Shared by every shell; read and written only while holding lock.
     */
    private static  boolean   failoverInProgress = false;
    private static  Integer    lock = new Integer(0);
    /**
     * Master role at the last refresh; run compares it with ScHpu.isMaster() after each line to
     * detect a failover.
     */
    private boolean    thinksIsMaster;


    public  SpShell(InputOutput io, Domain domain)  {
        this.io =io;
        editor = new LineEditor(io, domain, this);
        myDomain = domain;
        if (myDomain != null) {
            myDomain.setShell(this);
            setName("Domain Shell - " + myDomain.getTag());
            myDomainApiFactory = DomainApiFactoryImpl.getInstance();
        } else {
            // A platform shell requires io to be a Connection; this cast throws ClassCastException
            // otherwise.
            setName("Platform TPC-" + ((Connection)io).getConnectionId() );
        }

        thinksIsMaster = ScHpu.isMaster();
        // mode still holds its default value 0 at this point.
        updateCommands();
    }

    // Select the command set matching the shell type and mode.
    protected void updateCommands() {
	// Order matters: a domain shell gets domain commands whatever the mode, engineering mode wins
	// over service mode, and only then do master and manufacturing status decide.
	if (myDomain != null) {
	    setCmd(new DomainCommands(this).getCommands());
	} else if (isExpertMode()) {
	    setCmd(new EngineerCommands(this).getCommands());
	} else if (isServiceMode()) {
	    setCmd(new ServiceCommands(this).getCommands());
	} else if (!ScHpu.isMaster()) {
	    // the spare SC gets its own set of commands
	    setCmd(new SparePlatformCommands(this).getCommands());
	} else if (ScApp.isManufacturingMode()) {
	    // in manufacturing mode the platform shell uses the manufacturing commands
	    setCmd(new ManufacturingCommands(this).getCommands());
	} else {
	    // update the SC Master with the main platform full set of commands.
	    setCmd(new MainPlatformCommands(this).getCommands());
        }
    }


    /**
     * Records the new role first, then refreshes the prompt (SC or sc) and the command table to
     * match it.
     */
    private void failoverUpdate(boolean nowIsMaster) {
	thinksIsMaster = nowIsMaster;
	setPrompt();
	updateCommands();
    }


    protected int getCmdLength() {
        return commands.length;
    }

   public  InputOutput getInputOutput()  {
      return io;
   } // end of getInputOutput()


    // Install the given commands, then update the longest name and sort them.
	protected void setCmd(CliCmd[] cmd) {
	    // The given array is kept and sorted in place, so the caller's array is reordered too.
	    commands = cmd;
	    adjustCmdLength();
	    sortCmd();
	}

	protected CliCmd[]  getCmd() {
	    return commands;
	}

	/**
	 * Return the specified CliCmd.
	 * Equivalent to getCmd()[i]
	 */
	protected CliCmd getCmd(int i) {
	    return commands[i];
	}


	protected void adjustCmdLength() {
	    for (int i = 0; i < commands.length; i++) {
		if (commands[i].name.length() > longestCommandLength) {
		    longestCommandLength = commands[i].name.length();
		}
	    }
	}

	protected void sortCmd() {
	    // Uses CliCmd's natural ordering, so CliCmd must implement Comparable or the sort throws
	    // ClassCastException.
	    Arrays.sort(commands);
	}


   static public SpShell getNewShell(InputOutput io, Domain domain) {
       return new SpShell(io, domain);
   }


    public boolean isExpertMode() {
        return mode == CLI_ENGINEERING;
    }


    public boolean isServiceMode() {
        return mode == CLI_SERVICE;
    }


    public boolean isServiceOrEngMode() {
        return ((mode == CLI_ENGINEERING) || (mode == CLI_SERVICE));
    }


    public int getMode() {
       return mode;
    }


    protected void setMode(int mode) {
        // The command table is rebuilt at once, but the prompt is not; setPrompt must be called
        // for the [engineering] or [service] tag to appear.
        this.mode =mode;
	updateCommands();
    }


    /**
     * For a system named host, a master platform shell in service mode gets "host:SC[service]> ";
     * a spare SC shows "sc", and a domain shell shows its tag instead.
     */
    void    setPrompt() {
        String systemName = NetworkConfig.getSystemName();
        StringBuffer buf = new  StringBuffer(systemName);
        buf.append(":");
        if (myDomain == null) {
               if (ScHpu.isMaster()) {
                   buf.append("SC");
               } else {
                   buf.append("sc");
               }
        } else {
            buf.append(myDomain.getTag());
        }
        if (isExpertMode()) {
            buf.append("[engineering]");
        } else if (isServiceMode()) {
            buf.append("[service]");
        }
        buf.append("> ");
        editor.setPrompt(buf.toString());
    }

    String getPrompt() {
        return editor.getPrompt();
    }

    boolean isDomainShell() {
        return (myDomain != null);
    }

    int getLongestCommandLength() {
        return longestCommandLength;
    }

    void printHist() throws IOException {
        editor.printHist();
    }


    void parse(String input) throws IOException {
        String tok;
        // Separators come back as tokens, so "a;;b" yields "a", ";", ";", "b" and the bare ";"
        // tokens are skipped.
        StringTokenizer multCommandsTokenizer =
            new StringTokenizer(input, ";", true); // return tokens
	CliCmd cmd;

        boolean gotComment = false;
        for ( ;
		multCommandsTokenizer.hasMoreTokens() && ! gotComment ; ) {
            tok = multCommandsTokenizer.nextToken().trim();
            if (tok.equals(";")) {
                // We found an empty command.... skip to the next one.
                continue;
            }
            // A segment starting with # discards it and every later segment on the line.
            if (tok.startsWith("#")) { // if line is commented out...
                return; // ignore the rest of this line of input
            }

            StringTokenizer cmdTokenizer =
                new StringTokenizer(tok, " \t\n\r\"#", true); // return tokens
            String name= null;

            try {
                name = cmdTokenizer.nextToken();
            } catch (NoSuchElementException ex) {
                return; // empty line
            }
            if (name.equals("")) {
                // We found an empty command.... skip to the next one.
                continue;
            }
            // lookupCmd has already reported an unknown or ambiguous name; the loop moves on to
            // the next segment.
            cmd = lookupCmd(name);
            if (cmd == null) {
                // oops, failed to find a matching command
                continue;
            }

                String[] argv;
                try {
                    // An unterminated quote abandons the whole rest of the line; a comment inside
                    // the arguments still runs this command with the arguments before it, then
                    // stops the loop.
                    argv = cmd.parseArgs(cmdTokenizer);
                } catch (UnmatchedQuoteException ex) {
                    println("syntax error, unterminated string constant");
                    return;
                } catch (CommentFoundException ex) {
                    gotComment = true;
                    argv = ex.argv;
                }

		    //
		    // While a failover is pending, only commands marked
		    // neverDisabled may run, unless in expert mode.
		    //
		    if ((cmd.neverDisabled || isExpertMode())
			|| (isFailoverInProgress() == false)) {
			// isFailoverInProgress is only consulted, and its notice printed, when the command is
			// not neverDisabled and the shell is not in expert mode.
			String threadName = Thread.currentThread().getName();
			// The thread is renamed after the command text and run at normal priority while the
			// command executes.
			Thread.currentThread().setName(threadName + ": " + tok); // name thread after the command
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
			try {
			    // An InterruptedIOException is ignored and the line continues; any other
			    // IOException goes up to run and ends the session; every other exception is saved,
			    // reported with its stack trace, and the shell carries on.
			    cmd.invoke(argv);
			} catch (InterruptedIOException ex) {
			} catch (IOException ex) {
			    throw ex; // rethrow
			} catch (Exception ex) {
				lastException = ex;
				println();
				printStackTrace(ex);
				println();
				println(Msg.getMessage("SpShellInner.fatalError.0"));
				println();
				println(Msg.getMessage("SpShellInner.fatalError.1"));
				println(Msg.getMessage("SpShellInner.fatalError.2"));
				println();
			}
			// Comes after the catch blocks, so a rethrown IOException leaves the thread name and
			// priority changed.
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 1);
			Thread.currentThread().setName(threadName); // set thread name back to old value
		    } else {
			// Once a command is held back, the remaining commands on the line are dropped as well.
			return;
		    }
	    }
    }


	private boolean isFailoverInProgress() throws IOException {

	    // The notice is printed while lock is held, so a concurrent setFailoverInProgress waits
	    // until printing ends.
	    synchronized(lock) {
		if (failoverInProgress) {
		    println();
		    println();
		    println(Msg.getMessage("SpShell.failoverPending.0"));
		    println(Msg.getMessage("SpShell.failoverPending.1"));
		    println();
		    println();
		    return true;

		} else {
		    return false;
		}
	    }
	}


	public static void setFailoverInProgress(boolean value) {

	    synchronized(lock) {
		failoverInProgress = value;
	    }
	}


    // Is text equivalent to prefix on the first prefix.length() characters?
    private boolean matches(String text, String prefix) {
        // Case-insensitive prefix test: matches("showchs", "SHOW") is true, while matches("show",
        // "showchs") is false because the prefix runs past the text.
        return text.regionMatches(true, 0, prefix, 0, prefix.length());
    }


    // lookup command returns null and reports an appropriate error message
    // if command name is ambiguous or if command name does not exist.
    CliCmd lookupCmd(String cmdName) throws IOException {
	    CliCmd  command = null;
	    int     count = 0;

	    // An exact match stops the search at once, even if other names also begin with it; with
	    // showchs and shownvram, "show" counts 2 and is ambiguous, while "showc" counts 1 and
	    // resolves to showchs.
	    for (int i = 0; i < commands.length; i++) {
		CliCmd cc = commands[i];
		if (matches(cc.name, cmdName)) {
		    // since we consider an exact match to be the desired match
		    if (cc.name.equalsIgnoreCase(cmdName) ) {
			command = cc;
			count = 1;
			break;
		    } else {
			count++;
			command = cc;
		    }
		}
	    }

	    // Zero matches reports an unknown command, more than one reports an ambiguous one, and
	    // both return null.
	    if (count != 1) {
		Object[] errArgs = { cmdName };
                if (count == 0) {
                    println(Msg.getMessage("share.unknownCommand", errArgs));
                } else {
                    println(Msg.getMessage("share.ambiguousCommand", errArgs));
                }
		return null;
	    }
	    return command;
	}


	/**
	 *
	 * Returns a vector containing all the visible commands that start with
	 * the given prefix (or null if the prefix is null).
	 *
	 */
    public Vector cmdStartsWith(String prefix) {
	    Vector vect = null;
	    if (prefix == null) {
		return vect;
	    }

	    vect = new Vector();
	    for (int i = 0; i < commands.length; i ++) {
		CliCmd cc = commands[i];
		// only support TAB completion if commands is not hidden
		if (!cc.hidden && matches(cc.name, prefix)) {
		    vect.add(cc.name);
		}
	    }
	    return vect;
	}

    // PrintStream-like methods

    public void print(String s) throws IOException {
	io.print(s);
	// Turns the stream's silent error flag into an IOException, which ends the session loop in
	// run.
	if (io.checkError()) {
	    throw new IOException(); // can't print error
	}
    }

    public void println() throws IOException {
	io.println("");
	if (io.checkError()) {
	    throw new IOException(); // can't print error
	}
    }

    public void println(String s) throws IOException {
	io.println(s);
	if (io.checkError()) {
	    throw new IOException(); // can't print error
	}
    }

    public void println(Object x) throws IOException {
	io.println(x);
	if (io.checkError()) {
	    throw new IOException(); // can't print error
	}
    }

    public void printStackTrace(Throwable x) throws IOException {
        io.printStackTrace(x);
    }

    public void run() {
        // Assumes the running thread is an ScThread and stores the working directory and this
        // shell in its environment.
        ScThread thread =(ScThread)Thread.currentThread();
        thread.putEnv("pwd", "/");
        thread.putEnv("shell", this);
        setPrompt();
            String greeting;
            if (myDomain == null) {
                if (ScHpu.isMaster()) {
		    greeting = Msg.getMessage("SpShell.platform");
                } else {
		    greeting = Msg.getMessage("SpShell.platformSlave");
                }
            } else {
                // A domain shell resumes its domain console before greeting.
                myDomain.domainConsole.cliResume();
                StringBuffer dmnGreeting= new StringBuffer();
                dmnGreeting.append("Domain Shell for Domain ");
                dmnGreeting.append(myDomain.getTag());
                String dmnname= myDomain.getDomainNodeName();
                // A node name of "-" is treated as absent and left out of the greeting.
                if ( !dmnname.equals("-")) {
                    dmnGreeting.append(" - ");
                    dmnGreeting.append(dmnname);
                }
                greeting = dmnGreeting.toString();
            }
            try {
                io.println("");
                io.println(greeting);
                io.println("");
		// The read loop runs one step above normal priority; parse drops to normal only while a
		// command executes.
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 1);


                while (true) {
                    io.print(editor.getPrompt());
                    io.flush();
                    String input;
		    try {
			input = readLine(true);

			// Checked before parse, and even when the input is null, so the commands on this line
			// already use the refreshed prompt and table.
			if (thinksIsMaster != ScHpu.isMaster()) {
			    failoverUpdate(!thinksIsMaster);
			}

			// A null line from the editor ends the session.
			if (input == null) {
			    break;
			}

			parse(input);
		    } catch(InterruptedIOException ex) {
			break;
		    } catch (InterruptedException intEx) {
			break;
		    }
                }
            } catch (IOException ex) {
                // just die
            } finally {
                // A platform shell closes its connection; a domain shell instead detaches itself
                // from the domain and disconnects the domain console.
                if (!isDomainShell()) {
                    try {
                        io.close();
                    } catch(IOException ex){
                        // just swallow ex
                    }
                } else {
                    myDomain.setShell(null);
		    myDomain.domainConsole.disconnect();
                }
            }
    }

    public String readLine() throws IOException, InterruptedException {
        return readLine(false);
    }

    public String readLine(boolean resume) 
         throws IOException, InterruptedException {
        // run passes true for resume; the no-argument readLine passes false.
        return editor.readLine(resume);
    }
}
