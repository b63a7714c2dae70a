package sun.serengeti;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import sun.serengeti.api.TestBoard;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeName;

/**
 * Serengeti CPU group that adds an interactive peek/poke console and menus for choosing and
 * running POST phases, test lists, test records and subtest records on one port.
 */
public class CpuSafariGroup extends SafariGroup implements
			ComponentNames,
			TreeName,
			VoltageMonitor {


    public Dcb[] dcb = new Dcb[2];


    private int masterPort;
    private SafariGroup testeeSg;


    // This method will enter the peek-poke menu and allow reads and writes.
    public void peekPoke()throws IOException, InterruptedException{

	int port, i = 0;
	int ptr = 0;
	char op;
	char first;
	String cmd = "";
	String hist[] = new String[40];

	// Input typed before the console opened is discarded so it is not run as a command.
	flushConsoleBuffer();

	for (i = 0; i < 40; i++)
	    hist[i] = null;

        displayHelp();

	while (true) {
	    // This only warns. The loop keeps accepting commands.
	    if (isAllTesteeFailed()) {
		StdIO.println("All ports failed");
	    }

	    // Wrap before storing so ptr is always a valid slot index from 0 to 39.
	    if (ptr >= 40)
		ptr = 0;
	    promptCmd();
	    try {
		cmd = (StdIO.readLine()).toLowerCase();
	    } catch (InterruptedException e) {
		StdIO.println("CpuSafariGroup.peekPoke: " + e);
		return;
	    }

	    if ((cmd == null) || (cmd.length() == 0))
		continue;

	    first = cmd.charAt(0);

	    // "!n" recalls history entry n, "!!" recalls the previous command
	    if (first == '!') {
	        if (cmd.length() <= 1) {
		    continue;
		}

		String numCmd = cmd.substring(1);
		int num;
		try {
		    // "!!" picks the slot just before ptr. With ptr 0 after a wrap, (0 + 40 - 1) % 40 =
		    // 39, the last slot.
		    if (numCmd.equals("!"))
			num = (ptr + 40 - 1) % 40;
		    else
			num = (Integer.valueOf(numCmd)).intValue();
		    if (hist[num] == null) {
			StdIO.println("Command " + num + " is null");
			continue;
		    }
		    cmd = hist[num];
		} catch (ArrayIndexOutOfBoundsException e) {
		    StdIO.println("Index out of bound");
		    continue;
		} catch (NumberFormatException e) {
		    StdIO.println("Not a valid number");
		    continue;
		}

		first = cmd.charAt(0);
	    }

	    // History is a 40-slot ring. A recalled command is stored again as the newest entry, so
	    // "!!" repeated keeps replaying the same command.
	    hist[ptr++] = cmd;
	    // "help" anywhere in the line is treated as '?', even after a port digit.
	    if (cmd.indexOf("help") >= 0)
		first = '?';

	    switch (first) {
	    case '0':
		port = 0;
		break;

	    case '1':
		port = 1;
		break;

	    case '?':
		displayHelp();
		continue;

	    case 'e':
		displayExamples();
		continue;

	    case 'h':
		displayHistory(hist);
		continue;

	    case 'q':
		return;

	    default:
		StdIO.println("Invalid port.  Try 'help' and 'examples'");
		continue;
	    }

	    // The first character is the port (0 or 1) and the second is r or w, so at least two
	    // characters are needed.
	    if (cmd.length() < 2) {
		StdIO.println("Command not complete.  Try 'help' and 'examples'");
		continue;
	    }

	    op = cmd.charAt(1);
	    if ("rw".indexOf(op) < 0) {
		StdIO.println("Invalid operation.  Try 'help' and 'examples'");
		continue;
	    }

	    try {
		processCmd(port, cmd, op);
	    } catch (InterruptedException e) {
	        throw e;
	    }
	}

    }


    /**
     * Lists ring slots in slot order and stops at the first empty one. After a wrap, the numbers
     * are slot indexes that "!n" accepts, not the order in which the commands were typed.
     */
    private void displayHistory(String hist[]) {
	for (int i = 0; i < 40; i++) {
	    if (hist[i % 40] == null)
		return;
	    StdIO.print(Format.pad(3, i));
	    StdIO.println(Format.pad(40, hist[i % 40]));
	}

    }

    private void displayHelp() {
	StdIO.println("Enter command in the following format:");
	StdIO.println();
	StdIO.println("\tport_op_size asi address data count increment");
	StdIO.println();
	StdIO.println("\tAll numbers must be in hex format");
	StdIO.println("\tport = 0 or 1");
	StdIO.println("\top = r, w or q");
	StdIO.println("\tsize = b, h, w, x or d");
	StdIO.println("\tasi = 0 to 0xff");
	StdIO.println("\taddress = device or memory address");
	StdIO.println("\tdata (if 'w')= [+-~<>]data to be written");
	StdIO.println("\tcount (optional) = range count");
	StdIO.println("\tincrement (optional) = address increment");
	StdIO.println();
	StdIO.println("\tType 'examples' for a set of examples");
	StdIO.println();
    }

    private void displayExamples() {
	StdIO.println("\tExamples:");
	StdIO.println();
	StdIO.println("\tCPU 0 reads the first 16 doublewords from cacheable space:");
	StdIO.println("\t> 0rx 80 0 10");
	StdIO.println("\tCPU 0 reads all entries in the dmmu tlb:");
	StdIO.println("\t> 0rx 55 0 40");
	StdIO.println("\tCPU 1 writes every other byte in 2 doublewords at address 100:");
	StdIO.println("\t> 1wb 80 100 a5 8 2");
	StdIO.println("\tCPU 0 reads the 2 doublewords at address 100");
	StdIO.println("\t> 0rx 80 100 2");
	StdIO.println("\tCPU 1 writes an incrementing byte pattern to 16 locations");
	StdIO.println("\t> 1wb 15 1d0.f8200a00 +0 16");
	StdIO.println("\tCPU 1 write a complementing pattern to 32 locations");
	StdIO.println("\t> 1wx 15 1d0.f8200a00 ~0 20");
	StdIO.println("\tCPU 1 walks a 1 from bit 0 to bit 31 at specified location");
	StdIO.println("\t> 1wx 15 1d0.f8200a00 <1 20 0");
	StdIO.println();
    }


    private void promptCmd() {
	StdIO.print("Enter command> ");
    }




    /**
     * The size letter is the third character of the first token. "0r" with no letter defaults to 8
     * bytes, and 'x' and 'd' both mean 8 bytes.
     */
    private int getSize(String token) {
	// no size letter given: default to a doubleword
	if (token.length() < 3)
	    return 8;
	switch (token.charAt(2)) {
	case 'b':
	    return 1;
	case 'h':
	    return 2;
	case 'w':
	    return 4;
	case 'x':
	    return 8;
	case 'd':
	    return 8;
	default:
	    StdIO.println("Invalid size");
	}
	return -1;
    }

    private int getInt(String str, int min, int max) throws NumberFormatException {
	int val;
	val = (Integer.decode(str)).intValue();
	if (val < min || val > max) {
	    StdIO.println("CpuSafariGroup.getInt: Value out of range, val=" + val);
	    return -1;
	}
	return val;
    }

    private long getLong(String str, int radix) throws NumberFormatException {
	StringBuffer nStr = new StringBuffer();
	long val = -1;
	// Dots are only visual separators, so "1d0.f8200a00" is read as 1d0f8200a00.
	for (int i = 0; i < str.length(); i++) {
	    char c = str.charAt(i);
	    if (c == '.')
		continue;
	    nStr.append(c);
	}
	// Exactly 16 hex digits (dots removed) are parsed as two 32-bit halves, because a single
	// Long.parseLong rejects values above the signed maximum. For example "ffffffff.00000001"
	// gives (-1 << 32) | 1 = 0xffffffff00000001, while "1d0.f8200a00" has 11 digits and takes the
	// plain parse below.
	if (nStr.length() == 16) {
	    String val64 = nStr.toString();

	    // Format this long-long into a long
	    val = (((long)(int)Long.parseLong(val64.substring(0, 8), 16)) << 32) |
		    ((int)Long.parseLong(val64.substring(8), 16) & 0xffffffffL);
	} else {
	    val = Long.parseLong(nStr.toString(), radix);
	}
	return val;
    }


    private void verifyRange(long address, int asi, int count, int incr) {
    }


    // Parses one peek/poke command and issues it on the given port.
    private void processCmd(int port, String cmd, char op) throws InterruptedException {
	StringTokenizer tok = new StringTokenizer(cmd);
	String token = "";
	long addr, data = 0;
	char pOp = 0;
	int asi, size, incr, count, i;

	try {
	    token = tok.nextToken();
	    size = getSize(token);
	    if (size < 0)
		return;
	    token = tok.nextToken();
	    asi = Integer.parseInt(token, 16);
	    if (asi < 0 || asi > 0x99) {
		StdIO.println("CpuSafariGroup.processCmd: ASI out of range, asi=" +
			    asi);
		return;
	    }
	    token = tok.nextToken();
	    addr = getLong(token, 16);
	    // Only writes take a data token. Its optional leading operator is removed before parsing.
	    // Without an operator, pOp stays 0 and the same data is written each time.
	    if (op == 'w') {
		token = tok.nextToken();
		pOp = token.charAt(0);
		if ("+-~*<>".indexOf(pOp) >= 0) {
		    token = token.substring(1);
		} else {
		    pOp = 0;
		}
		data = getLong(token, 16);
	    }
	} catch (NoSuchElementException e) {
	    StdIO.println("Command incomplete");
	    return;
	} catch (NumberFormatException e) {
	    StdIO.println(token + " is not data format");
	    StdIO.println("CpuSafariGroup.processCmd: " + e);
	    return;
	}
	// If count is omitted, one access is made; if increment is omitted, the address steps by the
	// access size. Both are hex, so "10" means 16 accesses.
	count = 1;
	incr = size;
	try {
	    token = tok.nextToken();
	    count = Integer.parseInt(token, 16);
	    token = tok.nextToken();
	    incr = Integer.parseInt(token, 16);
	    // An increment of 0 repeats the access at the same address, which the bit-walk example
	    // relies on.
	    if (incr < 0 || incr > 8) {
		StdIO.println("CpuSafariGroup.processCmd: Increment out of range, increment=" +
			    incr);
		return;
	    }
	} catch (NoSuchElementException e) {
	} catch (NumberFormatException e) {
	    StdIO.println(token + " is not data format");
	    return;
	}

	verifyRange(addr, asi, count, incr);

	for (i = 0; i < count; i++) {
	    try {
		dcb[port].dcbSetTp1(addr);
		// The ASI goes above a 4-bit size field. For example, ASI 0x80 with size 8 gives 0x808.
		dcb[port].dcbSetTp2(asi << 4 | size);
		if (op == 'r') {
		    dcb[port].dcbSetTp3(0L);
		    // port read command
		    dcb[port].dcbIssueCmd((byte) -93, 0);
		    try {
			waitCmdAck((byte) -93, 15, port);
		    } catch(InterruptedException e) {
			throw e;
		    }
		    byte ack = dcb[port].dcbGetCmdAck();
		    // The read value is printed only when the ack is 1 and verbosity is at its maximum.
		    // Any other case prints the ack and stops the whole range.
		    if (ack == 1 && TestBoard.isVerbErrLevelMax(getDomain().getVerbosityLevel())) {
			data = dcb[port].dcbGetTp3();
			StdIO.print(Format.padx(addr) + "\t");
			StdIO.println(Format.padx(data));
		    } else {
			StdIO.print(Format.padx(addr) + "\t");
			StdIO.println("ack = "+ ack);
			return;
		    }
		} else {
		    dcb[port].dcbSetTp3(data);
		    // port write command
		    dcb[port].dcbIssueCmd((byte) -92, 0);
		    try {
			waitCmdAck((byte) -92, 15, port);
		    } catch(InterruptedException e) {
			throw e;
		    }
		    byte ack = dcb[port].dcbGetCmdAck();
		    // The pattern operator is applied only after a write is acknowledged. So "+0" with
		    // count 16 writes 0 through 15, and "<1" writes 1, 2, 4 and so on.
		    if (ack == 1) {
			switch (pOp) {
			case '+':
			    data++;
			    break;
			case '-':
			    data--;
			    break;
			case '~':
			    data = ~data;
			    break;
			case '*':
			    data = data * data;
			    break;
			case '<':
			    data = data << 1;
			    break;
			case '>':
			    data = data >> 1;
			    break;
			case 0:
			    break;
			default:
			    StdIO.println("Illegal operator" + Msg.eol);
			    return;
			}
		    } else {
			StdIO.print(Format.padx(addr) + "\t");
			StdIO.println("ack = "+ ack);
			return;
		    }
		}
		addr += incr;

	    } catch (SramException e) {
		StdIO.println("CpuSafariGroup.processCmd: " + e);
		setPortFailed(port);
		return;
	    }
	}
    }

    private void selectSubTestRec(int port) throws IOException, InterruptedException {
	int testId;
	while (true) {
	    StdIO.println();
	    postTestList.prtSubTestRecName(postTestList.getCurPhaseId(), postTestList.getCurTestListId(),
		postTestList.getCurTestRecId());
	    StdIO.println("\tr: Run the whole test record");
	    StdIO.println("\tq: Return");
	    StdIO.print("Select to run a subtest record: ");

	    String inp;
	    try {
		inp = (StdIO.readLine()).toLowerCase();
	    } catch (InterruptedException e) {
		StdIO.println("CpuSafariGroup.selectSubTestRec: " + e);
		return;
	    }
	    if ((inp == null) || (inp.length() == 0))
		continue;
	    switch (inp.charAt(0)) {
		case 'q':
		    return;
		case 'r':
		    // The failed flag is cleared before running so a failure from an earlier run does not
		    // block this one.
		    unsetPortFailed(port);
		    try {
			runTestRecord(port);
		    } catch (InterruptedException e) {
			throw e;
		    }
		    break;
		default:
		    try {
			// A non-numeric entry throws NumberFormatException. Its message is printed and the
			// menu is shown again.
			testId = Integer.parseInt(inp);
			postTestList.setSubTestRecId(testId);
			setSubTestRecord(port);
			if (postTestList.isLastSubTestRecord()) {
			    StdIO.println("No such subtest record");
			    break;
			}
			unsetPortFailed(port);
			try {
			    runSubTestRecord(port);
			} catch (InterruptedException e) {
			    throw e;
			}
		    } catch (ArrayIndexOutOfBoundsException e) {
			StdIO.println(e.getMessage());
			continue;
		    } catch (NumberFormatException e) {
			StdIO.println(e.getMessage());
			continue;
		    }
	    }
	}
    }

    private void selectTestRec(int port) throws IOException, InterruptedException {
	String prompt = "Select a test record: ";
	int testId;
	while (true) {
	    StdIO.println();
	    postTestList.prtTestRecName(postTestList.getCurPhaseId(), postTestList.getCurTestListId());
	    StdIO.println("\tr: Run the whole test list");
	    StdIO.println("\tq: Return");
	    StdIO.print(prompt);

	    String inp;
	    try {
		inp = (StdIO.readLine()).toLowerCase();
	    } catch (InterruptedException e) {
		StdIO.println("CpuSafariGroup.selectTestRec: " + e);
		return;
	    }
	    if ((inp == null) || (inp.length() == 0))
		continue;
	    switch (inp.charAt(0)) {
		case 'q':
		    return;
		case 'r':
		    unsetPortFailed(port);
		    try {
			testListSequencer(port);
		    } catch (InterruptedException e) {
			throw e;
		    }
		    break;
		default:
		    try {
			testId = Integer.parseInt(inp);
			postTestList.setTestRecId(testId);
			setTestRecord(port);
			if (postTestList.isLastTestRecord()) {
			    StdIO.println("No such test record");
			    break;
			}
			try {
			    selectSubTestRec(port);
			} catch (InterruptedException e) {
			    throw e;
			}
		    } catch (ArrayIndexOutOfBoundsException e) {
			StdIO.println(e.getMessage());
		    } catch (NumberFormatException e) {
			StdIO.println(e.getMessage());
		    }
	    }
	}
    }

    private void selectTestList(int port) throws IOException, InterruptedException {
	String prompt = "Select a test list: ";
	int testId;
	while (true) {
	    StdIO.println();
	    postTestList.prtTestListName(postTestList.getCurPhaseId());
	    StdIO.println("\tr: Run the whole phase list");
	    StdIO.println("\tq: Return");
	    StdIO.print(prompt);

	    String inp;
	    try {
		inp = (StdIO.readLine()).toLowerCase();
	    } catch (InterruptedException e) {
		StdIO.println("CpuSafariGroup.selectTestList: " + e);
		return;
	    }
	    if ((inp == null) || (inp.length() == 0))
		continue;
	    char id = inp.charAt(0);
	    if (id == 'q') {
		return;
	    } else if (id == 'r') {
		unsetPortFailed(port);
		try {
		    phaseSequencer(port);
		} catch (InterruptedException e) {
		    throw e;
		}
		continue;
	    }
	    try {
		testId = Integer.parseInt(inp);
		postTestList.setTestListId(testId);
		// Starting the phase resets the list position. The list is then stepped forward until it
		// reaches the requested id, and running past the end is reported as no such list.
		startPhase(port);
		postTestList.resetTestListId();
		while (postTestList.getCurTestListId() < testId)
		    postTestList.nextTestList();
		if (postTestList.isLastTestList()) {
		    StdIO.println("No such test list");
		    continue;
		}
		try {
		    selectTestRec(port);
		} catch (InterruptedException e) {
		    throw e;
		}
	    } catch (ArrayIndexOutOfBoundsException e) {
		StdIO.println(e.getMessage());
	    } catch (NumberFormatException e) {
		StdIO.println(e.getMessage());
	    }
	}
    }

    private void selectPhase(int port, int mode) throws IOException, InterruptedException {
	String prompt = "Select a phase: ";
	String warn = "Need to run the following phase(s): ";
	int testId = 0;
	int minPhase = postTestList.getMinPhase();
	int maxPhase = postTestList.getMaxPhase();
	int mask = 0;
	Boolean needSpace = Boolean.FALSE;

	try {
	    // Ports whose status is 3, 8 or 13 are refused, matching the messages printed.
	    if (spd[port].spdGetPortStatus() == 3) {
		StdIO.println("Port " + port +" is not present!");
		return;
	    }
	    if (spd[port].spdGetPortStatus() == 8) {
		StdIO.println("Port " + port +" is disabled!");
		return;
	    }
	    if (spd[port].spdGetPortStatus() == 13) {
		StdIO.println("Port " + port +" is CHS disabled!");
		return;
	    }
	} catch (SramException e) {
	    StdIO.println("CpuSafariGroup.selectPhase: " + e);
	    return;
	}

	while (true) {
	    needSpace = Boolean.FALSE;
	    // In mode 1, phase 0 counts as already chosen, so it is never listed in the warning.
	    if (mode == 1)
		mask = 1;
	    StdIO.println();
	    postTestList.prtPhaseName();
	    if (mode == 1 || mode == 2 || mode == 3) {
		StdIO.println("\tq: Return");
	    } else {
		return;
	    }
	    StdIO.print(prompt);

	    String inp;
	    try {
		inp = (StdIO.readLine()).toLowerCase();
	    } catch (InterruptedException e) {
		StdIO.println("CpuSafariGroup.selectPhase: " + e);
		return;
	    }
	    if ((inp == null) || (inp.length() == 0))
		continue;
	    char id = inp.charAt(0);
	    switch (id) {
		case 'q': return;
		default:
		    try {
			// Only the first character is parsed, so a phase is a single digit from 0 to 9.
			testId = Integer.parseInt(String.valueOf(id));
			if ((testId < minPhase) || (testId > maxPhase)) {
			    StdIO.println("Invalid choice");
			    continue;
			}
			try {
			    // In mode 2, the digit also selects a port of the testee group. That port's AID is
			    // loaded into the master port's DCB. A status-memory error here is reported, but
			    // the phase still proceeds.
			    if (mode == 2) {
				if (testeeSg.spd[testId].spdGetPortStatus() == 3) {
				    StdIO.println("IO Port " + testId +" is not present!");
				    continue;
				}
				if (testeeSg.spd[testId].spdGetPortStatus() == 8) {
				    StdIO.println("IO Port " + testId +" is disabled!");
				    continue;
				}
				if (testeeSg.spd[testId].spdGetPortStatus() == 13) {
				    StdIO.println("IO Port " + testId +" is CHS disabled!");
				    continue;
				}
				dcb[masterPort].dcbSetTesteeAid((short) testeeSg.getAid(testId));
			    }
			} catch (SramException e) {
			    StdIO.println("CpuSafariGroup.selectPhase: " + e);
			}
			// list the earlier phases that have not been selected yet
			for (int i = minPhase; i < testId; i++)
			    if ((mask & (1 << i)) == 0) {
				if (!needSpace.booleanValue()) {
				    needSpace = Boolean.TRUE;
				    StdIO.print(warn);
				}
				StdIO.print(i + " ");
			    }
			if (needSpace.booleanValue())
			    StdIO.println();
			mask |= (1 << testId);
			postTestList.setPhaseId(testId);
			try {
			    selectTestList(port);
			} catch (InterruptedException e) {
			    throw e;
			}
		    } catch (ArrayIndexOutOfBoundsException e) {
			StdIO.println(e.getMessage());
		    } catch (NumberFormatException e) {
			StdIO.println("Invalid phase");
		    }
	    }
	}
    }


}
