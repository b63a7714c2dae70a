package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Asic;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.WciAsic;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

/**
 * real cli-object used by command interpreter.
 *
 */
class CliDumpRegs extends CliCmd {

  CliDumpRegs() {
    super();
  }

  /**
   * invoke dumpregs command work
   */
  int invoke(String arg[]) throws IOException {
    boolean errvalid = false;
    boolean dbstats = false;
    String regstr = null;

    // Options are -e (dump errors instead of registers) and -v (pass statistics flag to the
    // dumps); any other option returns -13.
    GetOpt getOpt;
    getOpt = new GetOpt("ev");

    int ch;
    while ((ch = getOpt.getOpt(arg)) != -1) {
      switch (ch) {
	case 'e':
	  errvalid = true;
	  break;
	case 'v':
	  dbstats = true;
	  break;
	default:
	  return -13; // error return code
      }
    }

    if (getOpt.optind >= arg.length) {
      println("syntax error, no path specified");
      return -13; // error return code
    }

    // The first operand is required and names a tree path; an optional second operand selects one
    // register.
    String pathname = arg[getOpt.optind++];

    if (getOpt.optind < arg.length) {
      regstr = arg[getOpt.optind++];
    }

    if (getOpt.optind < arg.length) {
      println("Too Many Arguments");
      return -13; // error return code
    }

    TreeNode dumpLoc = null;

    try {
      // Path resolution failure throws ObjectNotFoundException, reported below as "no such object"
      // with -13.
      dumpLoc = TreeHelper.resolvePath(pathname);

      // Gracefully deal with pathnames that resolve
      // to something other than an ASIC.

      Object userObj = dumpLoc.getUserObject();

      // A non-ASIC node is treated as a container: every ASIC found beneath it is dumped, and zero
      // found prints nothing and still returns 0.
      if (userObj instanceof Asic == false) {

	// Not an ASIC itself: find all ASICs below it
	// and do what the operator wants.

	Asic asicList[] =
	  (Asic[])TreeHelper.getTypeArray("Asic", dumpLoc);

	for (int i = 0; i < asicList.length; i++) {
	  if (errvalid) {
	    asicList[i].dumpErrors();
	  } else {
	    // Label the dump data.
	    println();
	    // Each ASIC's dump is preceded by a blank line and its hardware path so output from
	    // several ASICs can be told apart.
	    println(asicList[i].hwPathname());

	    // Dump out chains, regs, whatever this database object has.
	    dumpAsicRegs(asicList[i], regstr, dbstats);
	  }
	}
	return 0;
      }

      // ... It must be an ASIC.  Do what it takes.

      Asic asic = (Asic)userObj;

      if (errvalid) {
	asic.dumpErrors();
      } else {
	dumpAsicRegs(asic, regstr, dbstats);
      }

    } catch (ObjectNotFoundException exc) { 
      println("no such object: " + pathname);
      return -13; // error return code
    }

    return 0;
  }

  /**
   * Picks register or chain dumping per ASIC; regstr null means all registers, otherwise one
   * register.
   */
  private void dumpAsicRegs(Asic asic, String regstr, boolean dbstats) {

    // Determine whether this object (always an ASIC) supports regs or chains.
    // Without a register database, only WCI ASICs get register dumps.
    // 
    int ch;
    if (null == asic.registerDB) {
      if (asic instanceof WciAsic) {

	if (regstr == null) {
	  asic.dumpRegs(dbstats);
	} else {
	  // Without a register database only numeric selectors work, so a label here throws
	  // NumberFormatException out of invoke.
	  ch = Integer.decode(regstr).intValue();
	  asic.dumpReg(ch, dbstats);
	}
      }

      else {
	// Non-WCI ASICs without a register database get chains, and regstr is ignored.
	asic.dumpChains();
      }

    } else {

      // Parse the register string to see if this is
      // a register label, or is it numeric?

      if (regstr == null) {
	asic.dumpRegs(dbstats);
      } else {
	try {
	  // Integer.decode accepts decimal, 0x/# hex and leading-0 octal, so "0x1F" and "31" select
	  // the same register.
	  ch = Integer.decode(regstr).intValue();
	  asic.dumpReg(ch, dbstats);
	} catch (java.lang.NumberFormatException e) {
	  // Anything that is not a number is taken as a register label for the database lookup.
	  asic.dumpReg(regstr, dbstats);
	}
      }
    }
  }
}
