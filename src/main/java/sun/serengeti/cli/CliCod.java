/*
 * Implements the capacity-on-demand shell commands: adding, deleting and listing COD licenses,
 * showing the COD log and usage, and switching CPU boards into or out of COD mode. invoke picks a
 * handler from the command name. Each handler parses its options with GetOpt, checks the count of
 * operands, then calls ManageCod and prints the result. The usage report combines ManageCod RTU
 * figures with board and CPU data collected from the hardware tree by getCpuSummary and printCpus.
 * The static header tables hold column formats that the row printers reuse, so the headers and the
 * rows stay aligned.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import sun.serengeti.CpuSafariAgent;
import sun.serengeti.CpuSafariGroup;
import sun.serengeti.Domain;
import sun.serengeti.Format;
import sun.serengeti.Hpu;
import sun.serengeti.L1Hpu;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.SystemHpu;
import sun.serengeti.cod.CodException;
import sun.serengeti.cod.CodLicense;
import sun.serengeti.cod.CodMessage;
import sun.serengeti.cod.CodResource;
import sun.serengeti.cod.ManageCod;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreePrune;

class CliCod extends CliCmd {

    /**
     * Label printed after each domain or board tag in the usage rows, for example "A - " followed
     * by this name.
     */
    private final static String cpuResourceName =
	    CodLicense.getNameOfResource(1);

    /**
     * Each entry holds a column format and its heading. showCodLicenses formats each license row
     * with these same format strings, so a new column here needs a matching print call there.
     */
    private final static String[][] licenseHeader = {
	{"%-11s", Msg.getMessage("CliCod.license.header.0")},
	{"%-2s",  ""},
	{"%3s", Msg.getMessage("CliCod.license.header.1")},
	{"%-2s",  ""},
	{"%11s", Msg.getMessage("CliCod.license.header.2")},
	{"%-2s",  ""},
	{"%5s", Msg.getMessage("CliCod.license.header.3")},
	{"%-2s",  ""},
	{"%-s",   Msg.getMessage("CliCod.license.header.4")},
    };

    private final static String[][] resourceHeader = {
	{"%-12s", Msg.getMessage("CliCod.resource.header.0")},
	{"%8s", Msg.getMessage("CliCod.resource.header.1")},
	{"%11s", Msg.getMessage("CliCod.resource.header.2")},
	{"%10s", Msg.getMessage("CliCod.resource.header.3")},
	{"%-2s",  ""},
	{"%-s",   Msg.getMessage("CliCod.resource.header.4")},
    };

    /**
     * The widths 15, 8, 11 and 10 must match the Format.pad widths in showDomainUsage so that the
     * numbers line up under the headings.
     */
    private final static String[][] domainHeader = {
	{"%-15s", Msg.getMessage("CliCod.domain.header.0")},
	{"%8s", Msg.getMessage("CliCod.domain.header.1")},
	{"%11s", Msg.getMessage("CliCod.domain.header.2")},
	{"%10s", Msg.getMessage("CliCod.domain.header.3")},
    };

    /**
     * Adds a heading for the per-CPU status column that printCpus writes when -v is given.
     */
    private final static String[][] domainHeaderVerbose = {
	{"%-15s", Msg.getMessage("CliCod.domain.header.0")},
	{"%8s", Msg.getMessage("CliCod.domain.header.1")},
	{"%11s", Msg.getMessage("CliCod.domain.header.2")},
	{"%10s", Msg.getMessage("CliCod.domain.header.3")},
	{"%-2s",  ""},
	{"%-s",   Msg.getMessage("CliCod.domain.header.4")},
    };

    /**
     * Any command name not listed here gets 14 back, and no handler runs.
     */
    public int invoke(String[] args) throws IOException {
	if (name.equals("addcodlicense")) {
	    return addCodLicense(args);
	} else if (name.equals("deletecodlicense")) {
	    return deleteCodLicense(args);
	} else if (name.equals("showcodlicense")) {
	    return showCodLicenses(args);
	} else if (name.equals("showcodlog")) {
	    return showCodLog(args);
	} else if (name.equals("showcodusage")) {
	    return showCodUsage(args);
	} else if (name.equals("enablecodboard")) {
	    return convertCodBoard(args, true);
	} else if (name.equals("disablecodboard")) {
	    return convertCodBoard(args, false);
	} else {
	    return 14;
	}
    }

    private int addCodLicense(String[] args)  throws IOException {
	GetOpt go = new GetOpt("h?");
	int c;

	// Only the first option is read. -h or -? prints help, and any other option returns 7 after
	// printing usage.
	if ((c = go.getOpt(args)) != -1) {
	    switch (c) {
	    case 'h':
	    case '?':
		help(true);
		return 0;
	    }
	    usage();
	    return 7;
	}
	// Exactly one operand, the license text, is required. Missing or extra operands return 8.
	if (args.length - go.optind < 1) {
	    println(Msg.getMessage("share.args"));
	    usage();
	    return 8;
	}
	if (args.length - go.optind > 1) {
	    println(Msg.getMessage("share.manyArg"));
	    usage();
	    return 8;
	}
	// A CodException from ManageCod is reported as its message and turned into status 8.
	try {
	    ManageCod.addLicense(args[go.optind]);
	} catch (CodException e) {
	    println(e.getMessage());
	    return 8;
	}
	return 0;
    }

    private int deleteCodLicense(String[] args) throws IOException {
	boolean force = false;
	// -f is passed to ManageCod.deleteLicense as its force flag. Its effect is decided there.
	GetOpt go = new GetOpt("h?f");
	int c;

	while ((c = go.getOpt(args)) != -1) {
	    switch (c) {
	    case 'f':
		force = true;
		break;
	    case 'h':
	    case '?':
		help(true);
		return 0;
	    default:
		usage();
		return 7;
	    }
	}
	if (args.length - go.optind < 1) {
	    println(Msg.getMessage("share.args"));
	    usage();
	    return 8;
	}
	if (args.length - go.optind > 1) {
	    println(Msg.getMessage("share.manyArg"));
	    usage();
	    return 8;
	}
	try {
	    ManageCod.deleteLicense(args[go.optind], force);
	} catch (CodException e) {
	    println(e.getMessage());
	    return 8;
	}
	return 0;
    }

    /**
     * -r prints only each license's description line. -v prints both the table row and the
     * description. With no flags only the table row is printed.
     */
    private int showCodLicenses(String[] args)  throws IOException {
	GetOpt go = new GetOpt("h?rv");
	int c;
	boolean multipleLines = true;
	boolean verbose = false;

	while ((c = go.getOpt(args)) != -1) {
	    switch (c) {
	    case 'r':
		multipleLines = false;
		break;
	    case 'v':
		verbose = true;
		break;
	    case 'h':
	    case '?':
		help(true);
		return 0;
	    default:
		usage();
		return 7;
	    }
	}
	if (args.length != go.optind) {
	    println(Msg.getMessage("share.manyArg"));
	    usage();
	    return 8;
	}
	CodLicense[] licenses = ManageCod.getLicenses();

	// The header is printed only when table rows follow, so -r output has no header.
	if (multipleLines || verbose) {
	    printHeader(licenseHeader);
	}

	for (int i = 0; i < licenses.length; i++) {
	    CodLicense l = licenses[i];
	    if (multipleLines || verbose) {
		Date expDate = l.getExpirationDate();
		// A license with a null expiration date shows NONE. Otherwise the date is formatted as
		// day, abbreviated month and four-digit year.
		String exString = "NONE";
		if (expDate != null) {
		    SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy");
		    exString = fmt.format(expDate);
		}
		print(SpFmtPrint.printString(licenseHeader[0][0],
		    l.getNameOfResource()));
		print(SpFmtPrint.printString(licenseHeader[1][0],
		    ""));
		print(SpFmtPrint.printString(licenseHeader[2][0],
		    l.getLicenseVersion()));
		print(SpFmtPrint.printString(licenseHeader[3][0],
		    ""));
		print(SpFmtPrint.printString(licenseHeader[4][0],
		    exString));
		print(SpFmtPrint.printString(licenseHeader[5][0],
		    ""));
		print(SpFmtPrint.printString(licenseHeader[6][0],
		    Integer.toString(l.getCountOfResource())));
		print(SpFmtPrint.printString(licenseHeader[7][0],
		    ""));
		print(SpFmtPrint.printString(licenseHeader[8][0],
		    l.isExpired() ? Msg.get("CliCod.license.expired") :
				    Msg.get("CliCod.license.good")));
		println();
	    }
	    if (!multipleLines || verbose) {
		println(l.getDescription());
	    }
	}
	return 0;
    }

    private int showCodLog(String[] args)  throws IOException {
	GetOpt go = new GetOpt("h?v");
	int c;

	while ((c = go.getOpt(args)) != -1) {
	    switch (c) {
	    case 'v':
		break;
	    case 'h':
	    case '?':
		help(true);
		return 0;
	    default:
		usage();
		return 7;
	    }
	}
	if (args.length != go.optind) {
	    println(Msg.getMessage("share.manyArg"));
	    usage();
	    return 8;
	}
	CodMessage[] messages = ManageCod.getCodLog();

	for (int i = 0; i < messages.length; i++) {
	    println(messages[i].getDescription());
	}
	return 0;
    }

    /**
     * Reports COD usage. -p selects one part per option and may repeat. With no -p, "all" is
     * assumed, which prints the resource and domain sections but not the CPU listing.
     */
    private int showCodUsage(String[] args)  throws IOException {
	GetOpt go = new GetOpt("h?vp:");
	int c;
	boolean partGiven = false;
	boolean resource = false;
	boolean domains = false;
	boolean cpu = false;
	boolean all = false;
	boolean verbose = false;

	while ((c = go.getOpt(args)) != -1) {
	    switch (c) {
	    case 'p':
		partGiven = true;
		if (matches("all", go.optarg)) {
		    all = true;
		    break;
		} else if (matches("resource", go.optarg) && isPlatformShell()) {
		    resource = true;
		    break;
		} else if (matches("domains", go.optarg)) {
		    domains = true;
		    break;
		} else if (matches("cpu", go.optarg)) {
		    cpu = true;
		    break;
		} else {
		    println(Msg.getMessage("share.badPart", new Object[] {go.optarg} ));
		    usage();
		    return 7;
		}
	    case 'v':
		verbose = true;
		break;
	    case 'h':
	    case '?':
		help(true);
		return 0;
	    default:
		usage();
		return 7;
	    }
	}
	if (args.length != go.optind) {
	    println(Msg.getMessage("share.manyArg"));
	    usage();
	    return 8;
	}
	if (!partGiven) {
	    all = true;
	}

	// The resource section appears only in the platform shell, even when "all" is selected.
	if (isPlatformShell() && (all || resource)) {
	    CodResource[] resources = ManageCod.getResources();
	    printHeader(resourceHeader);
	    for (int i = 0; i < resources.length; i++) {
		println(resources[i].getDescription());
	    }
	    if (all) {
		println();
	    }
	}
	if (all || domains) {
	    printHeader(verbose ? domainHeaderVerbose : domainHeader);
	    // A domain shell sees only its own domain. The platform shell lists every domain from
	    // Domain.getDomains.
	    if (!isDomainShell()) {
		Enumeration de = Domain.getDomains();
		while (de.hasMoreElements()) {
		    showDomainUsage((Domain)de.nextElement(), verbose);
		}
	    } else {
		showDomainUsage(myDomain(), verbose);
	    }
	    showDomainUsage(null, verbose); // echo unused line
	}
	// The CPU listing is printed only for an explicit -p cpu, and it covers every COD system board
	// in the tree.
	if (cpu) {
	    printCpus(null);
	}
	return 0;
    }

    /**
     * Prints one summary row for a domain, or for unassigned boards when d is null. The last
     * column is the domain's reserved RTUs, or for null the value from getMaxRtusForDomain(null).
     */
    private void showDomainUsage(Domain d, boolean verbose)
	    throws IOException {
	int[] cpuSummary = getCpuSummary(d, false);
	println(Format.pad(-15, ' ',
	    (d != null ? d.getTag() : "Unused") + " - " + cpuResourceName) +
	    Format.pad(8, cpuSummary[0]) +
	    Format.pad(11, cpuSummary[1]) +
	    Format.pad(10, (d != null ?
		ManageCod.getDomainReservedRtus(d) :
		ManageCod.getMaxRtusForDomain(null))));
	// With verbose, getCpuSummary runs a second time only so it prints per-board rows and their
	// CPUs. The returned totals from that second call are ignored.
	if (verbose) {
	    getCpuSummary(d, true);
	}
    }

    // Return RTUs in use and installed CPUs of the domain's COD boards
    private int[] getCpuSummary(final Domain d, boolean show) throws IOException {
	int[] ret = new int[2];
	L1Hpu[] hpus;
	if (d != null) {
	    hpus = (L1Hpu[]) TreeHelper.getTypeArray(L1Hpu.clazz, d.getNode());
	} else {
	    // For unassigned boards, keeps only L1Hpu nodes that have no domain. In a domain shell it
	    // also requires the slot to be controllable by the shell's domain, so the "Unused" row
	    // never counts boards the user cannot act on.
	    TreePrune pruneAllButUnassignedCods =
		    new TreePrune() {
			public boolean keep(Object o) {
			    if (!(o instanceof L1Hpu)) {
				return false;
			    }
			    L1Hpu hpu = (L1Hpu) o;
			    if (hpu.getDomain() != null) {
				return false;
			    }
			    if (isDomainShell() &&
				    !myDomain().isControllable(hpu.slot)) {
				return false;
			    }
			    return true;
			}
		    };
	    hpus = (L1Hpu[]) TreeHelper.getTypeArray(L1Hpu.clazz,
		    pruneAllButUnassignedCods);
	}

	int rtusInUse = 0;
	int cpus = 0;
	for (int j = 0; j < hpus.length; j++) {
	    L1Hpu board = hpus[j];
	    // Only system boards that are COD boards count. The cast to SystemHpu below relies on
	    // isSysBoard having passed.
	    if (!board.isSysBoard() || !board.isCodBoard()) {
		continue;
	    }
	    // For example, two COD boards with 4 and 2 CPUs and 3 and 1 RTUs in use give a result of
	    // {4, 6}.
	    cpus += ((SystemHpu)board).getInstalledCpus();
	    int boardRtus = ManageCod.getBoardRtusInUse(board);
	    rtusInUse += boardRtus;
	    if (show) {
		println(Format.pad(15, ' ',
		    board.getShortName() + " - " + cpuResourceName) +
		    Format.pad(8, boardRtus) +
		    Format.pad(11, ((SystemHpu)board).getInstalledCpus()));
		printCpus(board);
	    }
	}
	ret[0] = rtusInUse;
	ret[1] = cpus;
	return ret;
    }

    /**
     * With a null board, every L1Hpu in the tree is scanned and rows are not indented. With a
     * given board, only that board is scanned and rows are indented five spaces to sit under its
     * board row.
     */
    private void printCpus(L1Hpu board) throws IOException {
	L1Hpu[] hpus;
	int indent = 0;
	if (board == null) {
	    hpus = (L1Hpu[]) TreeHelper.getTypeArray(L1Hpu.clazz);
	} else {
	    hpus = new L1Hpu[1];
	    hpus[0] = board;
	    indent = 5;
	}
	for (int j = 0; j < hpus.length; j++) {
	    L1Hpu hpu = hpus[j];
	    if (!hpu.isSysBoard() || !hpu.isCodBoard()) {
		continue;
	    }
	    for (int g = 0; g < hpu.sbbcGroup.length; g++) {
		CpuSafariGroup csg = (CpuSafariGroup)hpu.sbbcGroup[g].safariGroup;
		CpuSafariAgent[] agents = csg.cheetah;
		for (int h = 0; h < agents.length; h++) {
		    CpuSafariAgent csa = agents[h];
		    // Agent positions with no CPU present are skipped.
		    if (csa.cpu == null) {
			continue;
		    }
		    String status;
		    // codLicense 0, 1 and 2 map to the unused, licensed and unlicensed messages. Any other
		    // value is printed raw.
		    switch (csa.cpu.codLicense) {
		    case 0:
			status = Msg.get("CliCod.resource.unused");
			break;
		    case 1:
			status = Msg.get("CliCod.resource.licensed");
			break;
		    case 2:
			status = Msg.get("CliCod.resource.unlicensed");
			break;
		    default:
			status = "Bad status: " + csa.cpu.codLicense;
		    }
		    println(Format.pad(indent, ' ', "") +
			Format.pad(-11, ' ', csa.componentPathname()) +
			Format.pad(30, ' ', "") +
			status);
		}
	    }
	}
    }

    private int convertCodBoard(String[] args, boolean enable) throws IOException {
	boolean allYes = false;
	boolean allNo = false;
	// Service mode takes no -y or -n, so the confirmation for each slot cannot be pre-answered
	// there.
	String cmdline = myShell().isServiceMode() ? "h?" : "h?ny";
	GetOpt go = new GetOpt(cmdline);
	int c;

	while ((c = go.getOpt(args)) != -1) {
	    switch (c) {
	    case 'y':
		allYes = true;
		break;
	    case 'n':
		allNo = true;
		break;
	    case 'h':
	    case '?':
		help(true);
		return 0;
	    default:
		usage();
		return 7;
	    }
	}
	if (args.length - go.optind < 1) {
	    println(Msg.getMessage("share.args"));
	    usage();
	    return 8;
	}
	// The enable warning is printed once, before any per-slot prompt.
	if (enable) {
	    println(Msg.getMessage("CliCod.warn.enableBoard.0"));
	    println(Msg.getMessage("CliCod.warn.enableBoard.1"));
	}
	// Each slot is handled on its own. A declined prompt, a board that fails parseCPUBoard, a
	// board already in the wanted mode, or a CodException skips just that slot, and the command
	// still returns 0.
	while (go.optind < args.length) {
	    String slot = args[go.optind++];
	    // Ask the user to confirm the conversion of each board
	    if (!userIsSure(allYes, allNo,
		    enable ?
		    Msg.get("CliCod.sure.enableBoard", new Object[] {slot}) :
		    Msg.get("CliCod.sure.disableBoard", new Object[] {slot}))) {
		println(Msg.get("CliCod.codBoard.skipped",
		    new Object[] {slot}));
		continue;
	    }

	    L1Hpu hpu = parseCPUBoard(slot);
	    if (hpu == null) {
		continue;
	    }
	    try {
		if (enable && hpu.isCodBoard()) {
		    println(Msg.get("CliCod.codBoard.already",
			new Object[] {slot}));
		    continue;
		}
		if (!enable && !hpu.isCodBoard()) {
		    println(Msg.get("CliCod.nonCodBoard.already",
			new Object[] {slot}));
		    continue;
		}
		ManageCod.convertCodBoard(hpu, enable);
		println(Msg.getMessage("CliCod.converted",
			new Object[] {slot}));
	    } catch (CodException e) {
		println(slot + ": " + e.getMessage());
		continue;
	    }
	}
	return 0;
    }


    /**
     * Returns the slot's board only if the slot exists, has FRU class 2, has SEPROM power, has an
     * Hpu, is powered off, and is a CPU L1Hpu. Otherwise it prints the reason for the first failed
     * check and returns null.
     */
    private L1Hpu parseCPUBoard(String slot) throws IOException {
	Place place = PlaceHelper.findPlace(slot);
	if (place == null) {
	    println(Msg.getMessage("CliSetupBox.badAclBadBoard",
		new Object[] {slot} ));
	    return null;
	}
	if (place.getFruClass() != 2) {
	    println(Msg.getMessage("CliCod.notCpuBoard",
		new Object[] {slot} ));
	    return null;
	}
	if (!place.hasSepromPower()) {
	    println(Msg.getMessage("share.noGridPower",
		new Object[] {slot} ));
	    return null;
	}
	Hpu hpu = place.getHpu();
	if (hpu == null) {
	    println(Msg.getMessage("CliCod.cannotGetHpu",
		new Object[] {slot} ));
	    return null;
	}
	if (hpu.isBoardOn()) {
	    println(Msg.getMessage("CliCod.boardPoweredOn",
		new Object[] {slot} ));
	    return null;
	}
	if (hpu instanceof sun.serengeti.L1Hpu && hpu.isCpu()) {
	    return (L1Hpu)hpu;
	}
	println(Msg.getMessage("CliCod.notCpuBoard",
	    new Object[] {slot} ));
	return null;
    }
}
