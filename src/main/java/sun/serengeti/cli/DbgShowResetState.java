/*
 * Prints saved reset state (XIR format) for each CPU whose save holds data, to the console or to a
 * file named with -f. invoke turns the options into a display mode and a StatePrinter, finds every
 * CpuSafariGroup under the domain node, and for each non-empty save prints the matching CPU's
 * pathname and then its state. StatePrinter holds all the formatting: it reads registers from an
 * XirSave and sends text through abstract print and println, so console and stream printers
 * produce the same text. Once created, the printer is closed in a finally block.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import sun.debugger.RegisterException;
import sun.debugger.RegisterUnavailable;
import sun.serengeti.CommException;
import sun.serengeti.CpuSafariGroup;
import sun.serengeti.Domain;
import sun.serengeti.Format;
import sun.serengeti.lpostdb.XirSave;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

/**
 * The dbg showresetstate sub-command, for printing or saving processor state
 * stored in XIR format.
 */
class DbgShowResetState extends DbgCmd {
    /**
     * Display modes. -w, -s and -v each overwrite the mode, so the last one given wins; with none,
     * the default summary is shown.
     */
    private static final int
	SHOWDEFAULT = 0,
	SHOWWINDOWS = 1, SHOWNEST = 2, SHOWVERBOSE = 3;

    /**
     * Middle part of the default output file name, between the domain node name and the timestamp.
     */
    final static String EXTENSION_STATE = ".resetstate";

    int invoke (String[] args) throws IOException {
	StatePrinter printer = null;

	int modeFlag = SHOWDEFAULT;
	final String myOpts = "h?f:swv";

	GetOpt opt = new GetOpt(myOpts);
	int o;
	while ((o = opt.getOpt (args)) != -1) {
	    switch (o) {
	      case 'w':
		modeFlag = SHOWWINDOWS;
		break;
	      case 's':
		modeFlag = SHOWNEST;
		break;
	      case 'v':
		modeFlag = SHOWVERBOSE;
		break;
	      // -f builds a default name from the node name, ".resetstate." and a twelve-digit
	      // timestamp (two digits each of year, month, day, hour, minute, second) and passes it to
	      // getUrl with the option argument. A null URL or an IOException while opening ends the
	      // command with 12 before anything is printed.
	      case 'f':
		  try {
		      String nodeName = myDomain().getDomainNodeName();
		      String timeFormat = "yyMMddHHmmss";
		      String extraFormat = ".";
		      SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);
		      String timeStamp = formatter.format (new Date());
		      URL outputUrl =
			  getUrl (opt.optarg,
				  nodeName + EXTENSION_STATE + extraFormat + timeStamp,
				  false);
		      if (outputUrl == null) {
			  return 12;
		      } else {
			  // The stream printer takes over this output stream; closing it in the finally block
			  // below closes the stream too.
			  URLConnection urlc = outputUrl.openConnection();
			  OutputStream output = urlc.getOutputStream();
			  printer = new StreamStatePrinter (output);
			  println(Msg.getMessage("DbgShowResetState.created",
						 new Object[] { outputUrl }));
		      }
		  } catch (IOException ex) {
		      println (Msg.getMessage("DbgShowResetState.urlOpen",
					      new Object[] { ex.getMessage() }));
		      return 12;
		  }
		break;
	      case '?':
	      case 'h':
		help (true);
		return 0;
	      default:
	       usage ();
	       return 7;
	    }
	}

	// Without -f, output goes through this command's own print and println.
	if (printer == null) {
	    printer = new CmdStatePrinter (this);
	}
	try {
	    // This check sits inside the try, so a file already opened by -f is still closed when the
	    // command fails with 6.
	    if (args.length != opt.optind) {
		usage ();
		return 6;
	    }
	    Domain dom = myDomain ();
	    // Collects every CpuSafariGroup node under the domain's node.
	    CpuSafariGroup[] sg_array = (CpuSafariGroup[])
		TreeHelper.getTypeArray (CpuSafariGroup.class.getName(),
					 dom.getNode ());
	    for (int j=0; j<sg_array.length; j++) {
		XirSave[] saves = sg_array[j].xirSave;
		// Index i ties each save to the cheetah entry with the same index, whose pathname labels
		// that block of output.
		for (int i=0; i<saves.length; i++) {
		    // A CommException while printing one save is caught here, cutting that save's output
		    // short; the loop then continues with the next save.
		    try {
			XirSave save = saves[i];
			// Absent or empty slots are skipped without any output.
			if (save == null || !save.hasData()) {
			    continue;
			}
			printer.println(sg_array[j].cheetah[i].componentPathname());
			printer.showState(save, modeFlag);
			printer.println();
		    } catch (CommException ex) { }
		}
	    }
	    return 0;
	} finally {
	    printer.close();
	}
    }


    /*_____________________________________________________________________

      inner classes that print out the processor state
    _____________________________________________________________________*/

    static class CmdStatePrinter extends StatePrinter {
	private CliCmd myCmd;
	CmdStatePrinter (CliCmd cmd) {
	    myCmd = cmd;
	}
	/**
	 * Closing does nothing because the console output belongs to the command, not to this printer.
	 */
	void close () { }
	void print (String msg) throws IOException {
	    myCmd.print (msg);
	}
	void println () throws IOException {
	    myCmd.println ();
	}
    }

    static class StreamStatePrinter extends StatePrinter {
	private PrintWriter out;
	StreamStatePrinter (OutputStream output) {
	    // Auto-flush is on, but PrintWriter auto-flushes only on println, printf or format, and
	    // this class calls print only, so buffered text is pushed out by close.
	    out = new PrintWriter (output, true);
	}
	void close () throws IOException {
	    out.flush();
	    out.close();
	}
	void print (String msg) throws IOException {
	    out.print (msg);
	}
	void println () throws IOException {
	    // A bare newline character is written, so file output uses the same line ending on every
	    // platform instead of PrintWriter's line separator.
	    out.print ('\n');
	}
    }

  /**
   * Holds all display logic; subclasses supply only the output channel, so each show method works
   * unchanged for console and file.
   */
  abstract static class StatePrinter {
    abstract void close () throws IOException;
    abstract void print (String msg) throws IOException;
    abstract void println () throws IOException;
    void println (String msg) throws IOException {
	print (msg);
	println ();
    }

    /**
     * Return the Cwp from the tstate register
     */
    private int getCwp(XirSave save)
	throws RegisterException, CommException
    {
	// read tl, then cwp from tstate[tl]
	return (int) XirSave.tstateCwp(save.getRegister(XirSave.TSTATE,
						        (int) save.getRegister(XirSave.TL)));
    }

    /**
     * Show the value of a register with the user-friendly name in front,
     * padding the value to the given number of digits.
     */
    private void showRegister(String label, XirSave save, int regnum, int digits)
	throws IOException, CommException
    {
	// Label first, then the value in hex padded to the given digits. An unavailable register
	// prints <unavailable> and any other register failure prints <invalid>, both passed the
	// negated width; a CommException propagates.
	print(label);
	try {
	    print (Format.padx(digits, save.getRegister(regnum)));
	} catch (RegisterUnavailable ex) {
	    print (Format.pad(-digits, "<unavailable>") );
	} catch (RegisterException ex) {
	    print (Format.pad(-digits, "<invalid>") );
	}
    }

    /**
     * Show the value of a register with the user-friendly name in front.
     */
    private void showRegister(String label, XirSave save, int regnum)
	throws IOException, CommException
     {
	 // The default width of 16 hex digits covers a full 64-bit value.
	 showRegister(label, save, regnum, 16);
     }

    private void showWindowState(XirSave save)
	throws IOException, CommException
    {
	showRegister("%cansave: ", save, XirSave.CANSAVE, 1);
	showRegister("  %canrestore: ", save, XirSave.CANRESTORE, 1);
	showRegister("  %otherwin: ", save, XirSave.OTHERWIN, 1);
	showRegister("  %cleanwin: ", save, XirSave.CLEANWIN, 1);
	showRegister("  %wstate: ", save, XirSave.WSTATE, 1);
	println();
    }

    private void showGlobalRegisters(XirSave save)
	throws IOException, CommException
    {
	// %g0 has no row. Each row shows one global across four banks, and column 0 passes bank
	// selector 0 for the regular globals.
	String rows[] = { "%g1:", "%g2:", "%g3:", "%g4:", "%g5:", "%g6:", "%g7:" };
	int cols[] = {0, XirSave.ALT_G, XirSave.MEM_G, XirSave.INT_G};
	println("      Regular          Alternate        MMU              Interrupt");
	for(int g = 0; g < rows.length; g++) {
	    print(rows[g]);
	    for(int c = 0; c < cols.length; c++) {
		// makeRegNum merges the register and the bank, so g=2, c=1 reads %g3 from the alternate
		// globals.
		int regnum = XirSave.makeRegNum(XirSave.G1 + g, cols[c]);
		showRegister(" ", save, regnum);
	    }
	    println();
	}
    }

    private void showWindowRegisters(XirSave save)
	throws IOException, CommException
    {
	String rows [] = { "%o0-%o3:",   "%o4-%o7:", "%l0-%l3:",
			   "%l4-%l7:", "%i0-%i3:", "%i4-%i7:" };

	// Window-management registers are printed first; canrestore and otherwin below also decide
	// where the section headings fall.
	showWindowState(save);

	int pnum;
	long canrestore, otherwin;
	// If the current window or either count can't be read, printing starts at window 7 with
	// canrestore set to NWINDOWS. That is past every winCount, so no section heading, not even
	// ACTIVE WINDOWS, is printed.
	try {
	    pnum = getCwp(save);
	    canrestore = save.getRegister(XirSave.CANRESTORE);
	    otherwin = save.getRegister(XirSave.OTHERWIN);
	    println();
	    println("ACTIVE WINDOWS");
	} catch (RegisterException ex) {
	    pnum = 7;
	    canrestore = XirSave.NWINDOWS;
	    otherwin = 0;
	}

	// Windows are visited from the current one downward. With canrestore 2 and otherwin 1, counts
	// 0 to 2 are active, count 3 opens OTHER WINDOWS and count 4 opens UNUSED WINDOWS. With
	// otherwin 0 both tests match at 3, and only UNUSED WINDOWS appears.
	for(int winCount = 0; winCount < XirSave.NWINDOWS; winCount++) {
	    if(winCount != 0)
		println();

	    if(winCount == canrestore + otherwin + 1) {
		println();
		println("UNUSED WINDOWS");
	    } else if(winCount == canrestore + 1) {
		println();
		println("OTHER WINDOWS");
	    }

	    // bn is %o0 of window pnum. The 24 registers from bn hold %o0-%o7, %l0-%l7 and %i0-%i7 in
	    // that order, which the rows table and the loop below rely on.
	    int bn = XirSave.makeRegNum(XirSave.O0, pnum);
	    println("%cwp: " + pnum);

	    try {
		String suffix = "";
		// bn+6 is %o6 in that layout. An odd value marks a 64-bit frame, whose address is found by
		// adding V9BIAS.
		long fp = save.getRegister(bn + 6);
		if ((fp&1) != 0) { //64-bit adjust
		    fp += XirSave.V9BIAS; suffix = "(64-bit)";
		} else {
		    suffix = "(32-bit)";
		}
		println("frame address " + suffix + ":   " +
					    Format.padx(fp));
	    } catch (RegisterException err) {
	    }

	    // An unreadable register here only drops this one line, as with the frame address above.
	    try {
		long pc = save.getRegister(bn + 7); // PC of call instruction
		println("PC of call instruction:   " +
					    Format.padx(pc));
	    } catch (RegisterException err) {
	    }

	    // row steps by 4 from 0 to 20, so row/4 picks the label; row 8 prints %l0-%l3 from bn+8
	    // through bn+11.
	    for(int row = 0; row < 24; row += 4) {
		print(rows[row/4]);
		for(int regnum = 0; regnum < 4; regnum++)
		    showRegister(" ", save, bn + row + regnum);
		println();
	    }

	    // Moves to the next lower window, wrapping from 0 back to 7.
	    pnum--;
	    if(pnum < 0)
		pnum = 7;
	} /* end for loop */

    }

    /**
     * fakePstate carries the trap level read from TL. The tstate at that level supplies pstate,
     * which picks the global bank shown, and cwp, which picks the out, local and in banks.
     */
    private void showIntegerRegisters(XirSave save, long fakePstate)
	throws IOException, CommException
    {

	try {
	    long tstate = save.getRegister(XirSave.TSTATE, (int) fakePstate);

	    long pstate = XirSave.tstatePstate(tstate);
	    long cwp = XirSave.tstateCwp(tstate);
	    print("%cwp: " + cwp);
	    int currentGlobals = 0;

	    // Only the first matching global-bank flag counts, checked in the order AG, MG, IG.
	    if(XirSave.pstateAG(pstate)) {
		currentGlobals = XirSave.ALT_G;
		println("; Alternate globals");
	    } else if(XirSave.pstateMG(pstate)) {
		currentGlobals = XirSave.MEM_G;
		println("; MMU globals");
	    } else if(XirSave.pstateIG(pstate)) {
		currentGlobals = XirSave.INT_G;
		println("; Interrupt vector globals");
	    } else {
		println("; Regular globals");
	    }

	    String h = "     %g0-%g7           %o0-%o7           %l0-%l7           %i0-%i7";
	    println(h);

	    int gBank = XirSave.makeRegNum(XirSave.G0, currentGlobals);
	    int oBank = XirSave.makeRegNum(XirSave.O0, (int) cwp);
	    int lBank = XirSave.makeRegNum(XirSave.L0, (int) cwp);
	    int iBank = XirSave.makeRegNum(XirSave.I0, (int) cwp);

	    // Each of the 8 rows shows register reg from the g, o, l and i banks side by side.
	    for(int reg = 0; reg < 8; reg++) {
		print(" "+reg+":");
		showRegister("  ", save, gBank + reg);
		showRegister("  ", save, oBank + reg);
		showRegister("  ", save, lBank + reg);
		showRegister("  ", save, iBank + reg);
		println();
	    }
	} catch (RegisterException ex) {
	    // Any register failure stops the table at that point and prints the exception in its
	    // place.
	    println(ex.toString());
	}

    }

    private void showTstateValues(long tstate) throws IOException {

	// print cc register
	long ccr = XirSave.tstateCcr(tstate);
	print("    %ccr: " + Format.padx(2, ccr));

	/// print ASI register
	long asi = XirSave.tstateAsi(tstate);
	print("  %asi: " + Format.padx(2, asi));

	/// print CWP register
	long cwp = XirSave.tstateCwp(tstate);
	print("  %cwp: " + Format.padx(1, cwp));

	/// print PSTATE register and its flags
	long pstate = XirSave.tstatePstate(tstate);
	print("  %pstate: " + Format.padx(3, pstate));
	print(" (");

	// s holds the separator owed before the next flag and stays empty until a flag is printed.
	// PRIV or USER is always printed, so every later flag starts with a space.
	String s = "";
	if(XirSave.pstateAG(pstate)) {
	    print("AG");
	    s = " ";
	} else if(XirSave.pstateMG(pstate)) {
	    print("MG");
	    s = " ";
	} else if(XirSave.pstateIG(pstate)) {
	    print("IG");
	    s = " ";
	}

	if(XirSave.pstateIE(pstate)) {
	    print(s+"IE");
	    s = " ";
	}

	if(XirSave.pstatePRIV(pstate)) {
	    print(s+"PRIV");
	} else {
	    print(s+"USER");
	}

	if(XirSave.pstateAM(pstate)) {
	    print(" AM");
	}

	if(XirSave.pstatePEF(pstate)) {
	    print(" PEF");
	}

	if(XirSave.pstateRED(pstate)) {
	    print(" RED");
	}


	// The memory-model field indexes this four-entry table; the last entry labels the value 3.
	final String mm[] = new String[] { "TSO", "PSO", "RMO", "?MM" };
	print(" " + mm[(int) XirSave.pstateMM(pstate)]);

	if(XirSave.pstateTLE(pstate)) {
	    print(" TLE");
	}

	if(XirSave.pstateCLE(pstate)) {
	    print(" CLE");
	}

	println(")");

    }

    /**
     * The pstate parameter is really a trap level. For nested saves it arrives with NESTED added:
     * a nested TL of 2 prints levels 2 and 1 while reading registers at NESTED+2 and NESTED+1.
     */
    private void showTrapStack(XirSave save, long pstate) throws IOException, CommException {

	// get the tl value, dropping the 0x100 offset used for nested state
	long tl     = pstate;
	// tlreg keeps any NESTED offset, so register numbers select the nested set, while tl drops the
	// offset for display and counting.
	int tlreg = (int) tl ;
	if(tl >= XirSave.NESTED) {
	    tl -= XirSave.NESTED;
	}
	println("%tl: "+tl);
	// Level 0 has no trap stack, so only the %tl line is printed.
	if(tl == 0) {
	    return;
	}
	println("%tl %tpc              %tnpc             %tstate           %tt");
	while(tl > 0) {
	    print(" "+tl);
	    int regTPC = XirSave.makeRegNum(XirSave.TPC, tlreg);
	    int regTNPC = XirSave.makeRegNum(XirSave.TNPC, tlreg);
	    int regTSTATE = XirSave.makeRegNum(XirSave.TSTATE, tlreg);
	    int regTT = XirSave.makeRegNum(XirSave.TT, tlreg);

	    // read tpc/tnpc
	    showRegister("  ", save, regTPC);
	    showRegister("  ", save, regTNPC);
	    // tstate is shown in 10 hex digits and tt in 3; tstate is then decoded on its own line.
	    showRegister("  ", save, regTSTATE, 10);
	    print("      ");
	    showRegister("  ", save, regTT, 3);
	    println();

	    // An unreadable tstate prints an empty line instead of the decoded fields.
	    try {
		long tstate = save.getRegister(regTSTATE);
		showTstateValues(tstate);
	    } catch (RegisterException ex) {
		println();
	    }
	    tl--;
	    tlreg--;
	}
    }

    /**
     * Show the pil register, tick and stick and compare registers.
     */
    private void showControlRegisters(XirSave save)
	throws IOException, CommException
    {
	// pil gets one hex digit. tick and its compare register share a line, as do sys_tick and its
	// compare register.
	showRegister("%pil: ", save, XirSave.PIL, 1);
	println();
	println();
	// do tick register, tick compare
	showRegister("%tick:          ", save, XirSave.TICK);
	showRegister("  %tick_cmpr:     ", save, XirSave.TICK_CMPR);
	println();

	// do stick register, stick compare
	showRegister("%sys_tick:      ", save, XirSave.SYS_TICK);
	showRegister("  %sys_tick_cmpr: ", save, XirSave.SYS_TICK_CMPR);
	println();
    }

    private void showMMURegisters(XirSave save)
	throws IOException, CommException
    {
	showRegister("AFAR:   ", save, XirSave.AFAR);
	showRegister("  AFSR:   ", save, XirSave.AFSR);
	println();

	// The second error pair and the four memory-address-decode registers are shown only if this
	// save has them.
	if(save.hasRegister(XirSave.AFAR_2)) {
	    showRegister("AFAR_2: ", save, XirSave.AFAR_2);
	    showRegister("  AFSR_2: ", save, XirSave.AFSR_2);
	    println();
	}

	if(save.hasRegister(XirSave.MEM_ADDR_DECODE_0)) {
	    println();
	    showRegister("Bank 0 MADR: ", save, XirSave.MEM_ADDR_DECODE_0);
	    showRegister("  Bank 1 MADR: ", save, XirSave.MEM_ADDR_DECODE_1);
	    println();
	    showRegister("Bank 2 MADR: ", save, XirSave.MEM_ADDR_DECODE_2);
	    showRegister("  Bank 3 MADR: ", save, XirSave.MEM_ADDR_DECODE_3);
	    println();
	}
    }

    /**
     * Show the integer registers, window state, control registers,
     * pstate, trap stack, and MMU registers.
     */
    private void showDefaultRegisters(XirSave save) throws IOException, CommException {

	// TL is read once and serves both as the tstate index for the integer registers and as the
	// starting level of the trap stack. If it can't be read, the exception is printed and level 0
	// is used.
	long fakePstate = 0;
	try {
	    fakePstate = save.getRegister(XirSave.TL); // local is really tl (fake)
	} catch (RegisterException ex) {
	    println(ex.toString());
	}

	showIntegerRegisters(save, fakePstate);

	println();
	showWindowState(save);

	showControlRegisters(save);

	println();
	showMMURegisters(save);

	println();
	showTrapStack(save, fakePstate);
    }

    /**
     * Report the values of the nested save set.
     */
    private void showNestedSave(XirSave save) throws IOException, CommException {
	// do nested state dump if exists
	if (!save.hasNestedData()) {
	    // Without nested data, this mode prints only a message.
	    println(Msg.getMessage("DbgShowResetState.noNestedState"));
	    return;
	}

	try {
	    int count = save.getNestCount();
	    println ("secondary failure count: " + count);

	    // do tick and stick registers
	    showRegister("%tick:          ", save, XirSave.makeRegNum(XirSave.TICK, XirSave.NESTED));
	    println();
	    showRegister("%sys_tick:      ", save, XirSave.makeRegNum(XirSave.SYS_TICK, XirSave.NESTED));
	    println();

	    // do more trap stuff
	    println();
	    // The nested TL is passed with NESTED added, so showTrapStack reads the trap registers of
	    // the nested set.
	    long tl = save.getRegister(XirSave.makeRegNum(XirSave.TL, XirSave.NESTED));
	    showTrapStack(save, tl + XirSave.NESTED);
	} catch (RegisterException ex) {
	    println(ex.toString());
	}
    }

    private void showAllRegisters(XirSave save)
	throws IOException, CommException
    {
	// Verbose order: globals, control, MMU, trap stack, every window, then the nested state.
	showGlobalRegisters(save);
	println();

	// do control registers
	showControlRegisters(save);
	println();

	// do mmu registers
	showMMURegisters(save);
	println();


	// do trap stack
	long fakePstate = 0;
	try {
	    fakePstate = save.getRegister(XirSave.TL); //local is really tl (fake)
	} catch (RegisterException ex) {
	    println(ex.toString());
	}
	showTrapStack(save, fakePstate);


	// do windowed registers
	println();
	showWindowRegisters(save);

	println();

	showNestedSave(save);
    }

    private void showState(XirSave save, int modeFlag)
	throws IOException, CommException
    {
	// modeFlag only ever holds one of the four constants set in invoke, so one branch always runs.
	switch (modeFlag) {
	  case SHOWDEFAULT:
	    showDefaultRegisters(save);
	    break;

	  case SHOWWINDOWS:
	    showWindowRegisters(save);
	    break;

	  case SHOWNEST:
	    showNestedSave(save);
	    break;

	  case SHOWVERBOSE:
	    showAllRegisters(save);
	    break;
	}
    }
  }
}
