/*
 * Implements the "show boards" command, which parses its options into a set of section flags and
 * then prints a report of board inventory, memory, firmware versions, clocks, I/O slots, serial
 * parts, CPUs and power grids. The report covers the caller's domain, the domains named with -d,
 * or the whole system. invoke loops over the chosen domains and calls one printX method per
 * enabled section. Most sections ask GlobalApi.showBoards or ShowBoards.getSlotsInfo for a list of
 * string rows, then hand it to a matching showX method that pads each column with the widths in
 * the static header tables. The cheetah section walks the hardware tree directly, and needs each
 * board's read permit held while it reads that board.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.CpuSafariAgent;
import sun.serengeti.Domain;
import sun.serengeti.DramDimm;
import sun.serengeti.EcacheDimm;
import sun.serengeti.Format;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.HpuPlace;
import sun.serengeti.L1Hpu;
import sun.serengeti.MemGroup;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.ScApp;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.TestStates;
import sun.serengeti.api.GlobalApi;
import sun.serengeti.api.ShowBoards;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

/**
 * A command to show all boards
 */
class CliShowBoards extends CliCmd {
    /** Set to true for more debugging output */
    protected static boolean			flag				= false;
    /** The format for the show boards output */
    private static final String[][]	ShowBoardHeader	= {
			{"%-9s", Msg.getMessage("CliShowBoards.header.0")},
			{"%-4s", Msg.getMessage("CliShowBoards.header.2")},
			{"%-31s", Msg.getMessage("CliShowBoards.header.3")},
			{"%-11s", Msg.getMessage("CliShowBoards.header.4")},
			{"%-11s", Msg.getMessage("CliShowBoards.header.5")},
			{"%-s", Msg.getMessage("CliShowBoards.header.6")}
			};
	/** The format for the io board  output */
	private static final String[][] IoBoardHeader = {
			{"%-17s", Msg.getMessage("CliShowBoards.header.0")},
			{"%-10s", Msg.getMessage("CliShowBoards.header.populated")},
			{"%-s", Msg.getMessage("CliShowBoards.header.slotDesc")}
			};
	/** The format for the cpu board  output */
	private static final String[][] CpuBoardHeader = {
			{"%-12s", Msg.getMessage("CliShowBoards.header.component")},
			{"%-57s", Msg.getMessage("CliShowBoards.header.description")}
			};
	/** The format for the cpu board  output in verbose mode */
	private static final String[][] CpuBoardVerboseHeader = {
			{"%-12s", Msg.getMessage("CliShowBoards.header.component")},
			{"%-10s", Msg.getMessage("CliShowBoards.header.cpuMask")},
			{"%-57s", Msg.getMessage("CliShowBoards.header.description")}
			};
	/** The format for the clock board  output */
	private static final String[][] ClockHeader = {
			{"%-15s", Msg.getMessage("CliShowBoards.header.component")},
			{"%-13s", Msg.getMessage("CliShowBoards.header.ssc0signal")},
			{"%-13s", Msg.getMessage("CliShowBoards.header.ssc1signal")},
			{"%-13s", Msg.getMessage("CliShowBoards.header.signalused")},
			{"%-14s", Msg.getMessage("CliShowBoards.header.override")}
			};
	/** The format for the show boards output */
	private static final String[][]	SerialHeader	= {
			{"%-18s", Msg.getMessage("CliShowBoards.header.component")},
			{"%-15s", Msg.getMessage("CliShowBoards.header.part")},
			{"%-10s", Msg.getMessage("CliShowBoards.header.serial")},
			{"%-36s", Msg.getMessage("CliShowBoards.header.description")}
			};

	/** The format for the show boards output */
	private static final String[][]	VersionHeader	= {
			{"%-10s", Msg.getMessage("CliShowBoards.header.component")},
			{"%-10s", Msg.getMessage("CliShowBoards.header.device")},
			{"%-6s", Msg.getMessage("CliShowBoards.header.type")},
			{"%-9s", Msg.getMessage("CliShowBoards.header.version")},
			{"%-11s", Msg.getMessage("CliShowBoards.header.date")},
			{"%-6s", Msg.getMessage("CliShowBoards.header.time")}
			};
	/** The format for the show boards output */
	private static final String[][]	VersionVerboseHeader	= {
			{"%-10s", Msg.getMessage("CliShowBoards.header.component")},
			{"%-10s", Msg.getMessage("CliShowBoards.header.device")},
			{"%-6s", Msg.getMessage("CliShowBoards.header.type")},
			{"%-9s", Msg.getMessage("CliShowBoards.header.version")},
			{"%-11s", Msg.getMessage("CliShowBoards.header.date")},
			{"%-6s", Msg.getMessage("CliShowBoards.header.time")},
			{"%-27s", Msg.getMessage("CliShowBoards.header.info")}
			};
	/** The format for the show boards output */
	private static final String[][]	NewVersionHeader	= {
			{"%-12s", Msg.getMessage("CliShowBoards.header.component")},
			{"%-11s", Msg.getMessage("CliShowBoards.header.compatible")},
			{"%-23s", Msg.getMessage("CliShowBoards.header.version")},
			};
	/** The format for the show boards output */
	private static final String[][]	NewVersionVerboseHeader	= {
			{"%-12s", Msg.getMessage("CliShowBoards.header.component")},
			{"%-8s", Msg.getMessage("CliShowBoards.header.type")},
			{"%-11s", Msg.getMessage("CliShowBoards.header.compatible")},
			{"%-3s", Msg.getMessage("CliShowBoards.header.interface")},
			{"%-11s", Msg.getMessage("CliShowBoards.header.date")},
			{"%-6s", Msg.getMessage("CliShowBoards.header.time")},
			{"%-6s", Msg.getMessage("CliShowBoards.header.build")},
			{"%-23s", Msg.getMessage("CliShowBoards.header.version")}
			};
	/** The format for the show boards output */
	private static final String[][]	MemoryHeader		= {
			{"%-18s", Msg.getMessage("CliShowBoards.header.component")},
			{"%-10s", Msg.getMessage("CliShowBoards.header.size")},
			{"%-40s", Msg.getMessage("CliShowBoards.header.reason")}
			};
	/** The format for the show boards output */
	private static final String[][]	MemoryVerboseHeader	= {
			{"%-18s", Msg.getMessage("CliShowBoards.header.component")},
			{"%-8s", Msg.getMessage("CliShowBoards.header.jnumber")},
			{"%-10s", Msg.getMessage("CliShowBoards.header.size")},
			{"%-40s", Msg.getMessage("CliShowBoards.header.reason")}
			};
	/** The format for the show boards output */
	private static final String[][]	PowerHeader		= {
			{"%-14s", Msg.getMessage("CliShowBoards.header.component")},
			{"%-6s", Msg.getMessage("CliShowBoards.header.2")},
			{"%-60s", Msg.getMessage("CliShowBoards.header.grid")}
			};

	/** Cached class object for CpuSafariAgent */
	static Class cpuSafariAgentClass = null;

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method provides a means to see boards in this system.
	 * @param argt an array of Strings that specifies options
	 */
	int invoke(String argt[]) throws IOException {
		// Each flag turns on one output section or option. Any -p choice sets requested, which
		// stops invoke from falling back to its default section set.
		boolean				all			= false;
		boolean				debug		= false;
		boolean				verbose		= false;
		boolean				empty		= false;
		boolean				boards		= false;
		boolean				cheetahs	= false;
		boolean				drams		= false;
		boolean				proms		= false;
		boolean				requested	= false;
		boolean 			assumeyes 	= false;
		boolean 			assumeno 	= false;
		boolean				clock		= false;
		boolean				io			= false;
		boolean				sprom		= false;
		boolean				cpu			= false;
		boolean				grids		= false;
		// Holds the Domain objects to report on. When it is empty, a null domain is used and each
		// section covers the whole system.
		Vector				domainTags	= new Vector();
		GetOpt				opt			= null;

		// A domain shell is bound to its own domain, so its option string has no -d. Expert mode
		// adds -D, the raw presence-register dump.
		if (isDomainShell()) {
			domainTags.addElement(myDomain());
			if (myShell().isExpertMode()) {
				opt = new GetOpt("aeDh?ynp:v");
			} else {
				opt = new GetOpt("aeh?ynp:v");
			}
		} else {
			if (myShell().isExpertMode()) {
				opt = new GetOpt("d:Deh?ynp:v");
			} else {
				opt = new GetOpt("d:eh?ynp:v");
			}
		}

		// getOpt returns -1 once the options run out. Each case returns early with its own exit
		// code: 10 for a bad domain, 7 for a bad -p value or an unknown option, and 0 after help.
		for (int c; (c = opt.getOpt(argt)) != -1; ) {
			switch (c) {
			case 'a':
				all = true;
				boards = true;
				break;

			case 'e':
				empty = true;
				boards = true;
				break;

			case 'd':
				// parseDomain returns null for a name it cannot resolve. The command then stops
				// with code 10 before printing anything.
				Domain	temp	= parseDomain(opt.optarg);
				if (temp == null) {
					return 10;
				}
				domainTags.addElement(temp);
				break;

			case 'D':
				debug = true;
				break;

			case 'y':
				assumeyes = true;
				break;

			case 'n':
				assumeno = true;
				break;

			case 'p':
				requested = true;
				// The cheetahs, serial and part choices are accepted only in expert or
				// manufacturing mode. Otherwise they fall through to the bad-part message, just
				// like an unknown word.
				if (matches("boards", opt.optarg)) {
					boards = true;
				} else if (matches("cheetahs", opt.optarg, 2) && (myShell().isExpertMode() || ScApp.isManufacturingMode())) {
					cheetahs = true;
				} else if (matches("cpu", opt.optarg, 2)) {
					cpu = true;
				} else if (matches("memory", opt.optarg)) {
					drams = true;
				} else if (matches("version", opt.optarg) || matches("proms", opt.optarg, 2)) {
					proms = true;
				} else if (matches("clock", opt.optarg, 2)) {
					clock = true;
				} else if (matches("io", opt.optarg)) {
					io = true;
				} else if ((matches("serial", opt.optarg) || matches("part", opt.optarg, 2)) && (myShell().isExpertMode() || ScApp.isManufacturingMode())) {
					sprom = true;
				} else if (matches("power", opt.optarg, 2) || matches("grids", opt.optarg)) {
					grids = true;
				} else {
					println(Msg.getMessage("share.badPart", new Object[] {opt.optarg}));
					usage();
					return 7;
				}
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

		// opt.optind is the index of the first argument that is not an option. Any argument left
		// after the options is rejected with code 6.
		if (argt.length != opt.optind) {
			println(Msg.getMessage("share.noArg"));
			usage();
			return 6;
		}

		// With no -p, the board table is the default section. Adding -v instead turns on every
		// section, and the serial/part section is added only in expert mode.
		if (!requested) {
			boards = true;
			if (verbose) {
				all = true;
				empty = true;
				drams = true;
				proms = true;
				cpu = true;
				grids = true;
				clock = true;
				io = true;
				if (myShell().isExpertMode()) {
					sprom = true;
				}
			}
		}

		// The do-while runs the body at least once, so with an empty domainTags a single pass runs
		// with domain null, which means system-wide. Flags changed inside the loop, such as all
		// and empty, stay changed for later domains.
		Enumeration enumeration = domainTags.elements();
		do {
			Domain	domain	= null;
			if (enumeration.hasMoreElements()) {
				domain = (Domain) enumeration.nextElement();
			}

			if (boards) {
				println();
				if (debug) {
					printBoardsDebug();
				} else {
					if (verbose) {
						empty = true;
					}
					// With no domain named, or in verbose mode, all is forced so that getSlotsInfo
					// reports every slot rather than only those of the domain.
					if (domainTags.isEmpty() || verbose) {
						all = true;
					}

					// Each section's domain banner is printed only when more than one domain is
					// being reported, so a single-domain report has no per-domain heading.
					if (domainTags.size() > 1 && domain != null) {
						String	message	= Msg.getMessage("CliShowBoards.header.domain", new Object[] {domain.getTag() });
						println(message);
						println(makeDashes(message.length()));
					}
					// print system information
					printBoards(domain, all, empty, false);
				}
			}

			if (drams) {
				println();
				if (domainTags.size() > 1 && domain != null) {
					String	message	= Msg.getMessage("CliShowBoards.header.domain", new Object[] {domain.getTag() });
					println(message);
					println(makeDashes(message.length()));
				}
				printMemoryInfo(domain, verbose);
			}

			if (proms) {
				println();
				boolean	locked	= false;
				try {
					// PROM versions are read only while holding CliFlashUpdate.flashLock, so this
					// section does not run during a flash update. The first try is a timed attempt
					// with a limit of 500. If it fails, the user is asked (or -y/-n answers)
					// whether to block until the lock is free.
					locked = CliFlashUpdate.flashLock.attempt(500);
					if (locked) {
						if (domainTags.size() > 1 && domain != null) {
							String	message	= Msg.getMessage("CliShowBoards.header.domain", new Object[] {domain.getTag() });
							println(message);
							println(makeDashes(message.length()));
						}
						printProms(domain, verbose);
					} else {
						println(Msg.getMessage("CliShowBoards.flashing"));
						if (userIsSure(assumeyes, assumeno, Msg.getMessage("CliShowBoards.wait"))) {
							CliFlashUpdate.flashLock.acquire();
							locked = true;
							if (domainTags.size() > 1 && domain != null) {
								String	message	= Msg.getMessage("CliShowBoards.header.domain", new Object[] {domain.getTag() });
								println(message);
								println(makeDashes(message.length()));
							}
							printProms(domain, verbose);
						}
					}
				} catch (InterruptedException e) {
					// ignore
				} finally {
					// locked is true only if one of the two acquire paths succeeded, so release
					// runs only for a lock this method actually holds. An interrupt while waiting
					// skips the PROM section silently.
					if (locked) {
						CliFlashUpdate.flashLock.release();
					}
				}
			}

			if (cheetahs) {
				if (domain != null) {
					println("Domain: " + domain.getTag());
				}
				printCheetahs(domain);
			}

			if (clock) {
				println();
				if (domainTags.size() > 1 && domain != null) {
					String	message	= Msg.getMessage("CliShowBoards.header.domain", new Object[] {domain.getTag() });
					println(message);
					println(makeDashes(message.length()));
				}
				printClock(domain, verbose);
			}

			if (io) {
				println();
				if (domainTags.size() > 1 && domain != null) {
					String	message	= Msg.getMessage("CliShowBoards.header.domain", new Object[] {domain.getTag() });
					println(message);
					println(makeDashes(message.length()));
				}
				printIoInfo(domain, verbose);
			}

			if (sprom) {
				println();
				if (domainTags.size() > 1 && domain != null) {
					String	message	= Msg.getMessage("CliShowBoards.header.domain", new Object[] {domain.getTag() });
					println(message);
					println(makeDashes(message.length()));
				}
				printSerialInfo(domain, verbose);
			}

			if (cpu) {
				println();
				if (domainTags.size() > 1 && domain != null) {
					String	message	= Msg.getMessage("CliShowBoards.header.domain", new Object[] {domain.getTag() });
					println(message);
					println(makeDashes(message.length()));
				}
				printCpuInfo(domain, verbose);
			}

			if (grids) {
				// As in the board table, a system-wide report asks getSlotsInfo for every slot
				// when listing power grids.
				if (domainTags.isEmpty()) {
					all = true;
				}

				println();
				if (domainTags.size() > 1 && domain != null) {
					String	message	= Msg.getMessage("CliShowBoards.header.domain", new Object[] {domain.getTag() });
					println(message);
					println(makeDashes(message.length()));
				}
				printPowerInfo(domain, verbose, all);
			}
		} while (enumeration.hasMoreElements());

		return 0;
	}

	/**
	 * Show device registers
	 */
	private void printBoardsDebug() throws IOException {
		// Reads the SBBC presence register and lists every place whose presence bit is set.
		ScSbbcAsic	sc	= ScSbbcAsic.getInstance();
		int			dr;
		try {
			dr = sc.getPresence();
		} catch (CommException e) {
			printStackTrace(e);
			return;
		}
		// only display slots with devices in them
		println(Msg.getMessage("CliShowBoards.devreg", new Object[] {Format.padx(~dr)}));
		Place[]	locArr	= PlaceHelper.findAllPlaces();
		for (int p = 0; p < locArr.length; p++) {
			HpuPlace	loc	= (HpuPlace) locArr[p];
			if (((~dr) & loc.getPresenceMask()) != 0) {
				println("\t" + loc);
			}
		}
	}

	/**
	 * Prints one line per board row using the six column formats in inputarr. It skips rows that
	 * are null or do not have exactly ShowBoards.HPU_DATA_SIZE fields, and skips rows whose status
	 * column matches "Empty" unless showEmpty is set.
	 */
	private void showBoardData(String[][] inputarr, List datas, boolean showEmpty) throws IOException {
		ListIterator	iterator	= datas.listIterator();
		while (iterator.hasNext()) {
			String[]	row	= (String[]) iterator.next();

			if (row == null || row.length != ShowBoards.HPU_DATA_SIZE) {
				continue;
			}

			if (!showEmpty && matches(row[2], "Empty")) {
				continue;
			}

			String	location	= row[0];
			String	slotinfo	= row[1];
			String	boardstatus	= row[2];
			String	boardpower	= row[3];
			String	partmatch	= row[4];
			String	cmdstatus	= row[5];
			// The status column is formatted with width 31, so cutting the text to 30 characters
			// keeps one space before the next column. A 40-character status prints only its first
			// 30 characters.
			if (boardstatus.length() > 30) {
				boardstatus = boardstatus.substring(0, 30);
			}
			print(SpFmtPrint.printString(inputarr[0][0], location));
			print(SpFmtPrint.printString(inputarr[1][0], slotinfo));
			print(SpFmtPrint.printString(inputarr[2][0], boardstatus));
			print(SpFmtPrint.printString(inputarr[3][0], boardpower));
			print(SpFmtPrint.printString(inputarr[4][0], partmatch));
			print(SpFmtPrint.printString(inputarr[5][0], cmdstatus));
			println();
		}
	}
	
	/**
	 * Post the board inventory
	 */
	private void printBoards(Domain domain, boolean show_all, boolean show_empty, boolean noBanner) throws IOException {
		// Fetches the slot rows for one domain, or for all slots when show_all is set. An
		// interrupt prints a notice and ends the section. A null list prints just a blank line
		// with no header.
		List	list	= null;
		try {
			list = ShowBoards.getSlotsInfo(domain, show_all);
		} catch (InterruptedException e) {
			print(Msg.getMessage("share.interrupted"));
			return;
		}
		if (list == null) {
			println();
			return;
		}
		if (!noBanner) {
			printHeader(ShowBoardHeader);
		}
		showBoardData(ShowBoardHeader, list, show_empty);
		println();
	}

	/**
	 * Generate the memory board inventory summary
	 */
	private void printMemory(Domain domain, boolean verbose) throws IOException {
		// Prints a per-domain memory summary by walking the hardware tree rather than using
		// GlobalApi. It adds up the DRAM of each powered, present CPU agent on system boards.
		println();
		printlnUnderlined(Msg.getMessage("CliShowBoards.showMemory"));

		Domain[]	domains;
		if (domain == null) {
			domains = (Domain[]) TreeHelper.getTypeArray("Domain");
		} else {
			domains = (Domain[]) TreeHelper.getTypeArray("Domain", domain.getNode());
		}

		if (domains == null) {
			return;
		}

		for (int i = 0; i < domains.length; i++) {
			Domain	eachDomain	= domains[i];
			print(Msg.getMessage("CliShowBoards.domain"));
			print(" " + eachDomain + ": ");
			if (verbose) {
				println();
			}

			// Each board's read permit is taken before its power and agents are read, and it is
			// dropped in the finally block whatever path the loop body takes.
			L1Hpu[]	hpus	= (L1Hpu[]) TreeHelper.getTypeArray("L1Hpu", eachDomain.getNode());

			int		num_incorrectPowered	= 0;
			int		mb						= 0;
			for (int hpuI = 0; hpuI < hpus.length; hpuI++) {
				L1Hpu	hpu	= hpus[hpuI];
				try {
					hpu.getReadPermit();
					if (hpu.isSysBoard() == false) {
						continue;
					}
					// A powered-off system board, or a powered-off CPU agent, is left out of the
					// total. It is counted in num_incorrectPowered so that the power-off warning
					// is printed after the total.
					if (hpu.getPower() == false) {
						num_incorrectPowered++;
						if (verbose) {
							println("    " + hpu.hwPathname() + " " + Msg.getMessage("CliShowBoards.noPower"));
						}
						continue;
					}

					CpuSafariAgent[]	es	= (CpuSafariAgent[]) TreeHelper.getTypeArray((cpuSafariAgentClass == null ? (cpuSafariAgentClass = classFor("sun.serengeti.CpuSafariAgent")) : cpuSafariAgentClass).getName(), hpu.getNode());
					for (int i2 = 0; i2 < es.length; i2++) {
						boolean	powered;
						try {
							powered = es[i2].getPower();
						} catch (HpuFailedException e) {
							printStackTrace(e);
							continue;
						}
						if (powered == false) {
							num_incorrectPowered++;
							continue;
						}
						if ((es[i2].isPresent() == false) && (verbose == false)) {
							continue;
						}
						// showDramInfo is called without printing, only to get the usable
						// megabytes of the agent's DIMM groups. The result is added to mb only
						// when the agent is present. In verbose mode a non-present agent with
						// DIMMs is still listed, marked Unusable.
						int	show	= showDramInfo(es[i2].memGroups, false, es[i2].isPresent());
						if (es[i2].isPresent()) {
							mb = mb + show;
						}
						if (verbose && ((es[i2].isPresent()) || (show != 0))) {
							println("    " + es[i2].hwPathname() + show + "MB" + (es[i2].isPresent() ? "" : " Unusable"));
						}
					}
					
				} catch (InterruptedException e) {
					println(Msg.getMessage("CliShowBoards.failedMemory"));
				} finally {
					hpu.dropReadPermit();
				}
			}
			println((verbose ? Msg.getMessage("CliShowBoards.total") : "") + Msg.getMessage("CliShowBoards.memory") + " " + mb + Msg.getMessage("CliShowBoards.MB"));
			if (num_incorrectPowered != 0) {
				println(Msg.getMessage("CliShowBoards.warnoff"));
			}
		}
		println();
	}

	/**
	 * Retrieves the E$ info for each domain.
	 */
	private void printCheetahs(Domain domain) throws IOException {
		// Prints the cheetah section header, then the per-agent e$ and DRAM detail from
		// showCheetahVersions.
		println();
		printlnUnderlined(Msg.getMessage("CliShowBoards.showCheetah"));
		showCheetahVersions(domain);
	}

	/**
	 * Prints one PROM version row per entry, dropping rows whose length is not
	 * ShowBoards.PROM_DATA_SIZE and turning null fields into blanks. Verbose mode prints all eight
	 * columns. Otherwise it prints only columns 0, 2 and 7, which match the component, compatible
	 * and version columns of the short header.
	 */
	private void showPromData(String[][] inputarr, List datalist, boolean verbose, boolean legacy_format) throws IOException {
		ListIterator	iterator	= datalist.listIterator();
		while (iterator.hasNext()) {
			String[]	row	= (String[]) iterator.next();
			if (row == null || row.length != ShowBoards.PROM_DATA_SIZE) {
				continue;
			}

			for (int index = 0; index < row.length; index++) {
				if (row[index] == null) {
					row[index] = "";
				}
			}
			print(SpFmtPrint.printString(inputarr[0][0], row[0]));
			if (verbose) {
				print(SpFmtPrint.printString(inputarr[1][0], row[1]));
			}
			print(SpFmtPrint.printString(inputarr[2][0], row[2]));

			if (verbose) {
				print(SpFmtPrint.printString(inputarr[3][0], row[3]));
				print(SpFmtPrint.printString(inputarr[4][0], row[4]));
				print(SpFmtPrint.printString(inputarr[5][0], row[5]));
				print(SpFmtPrint.printString(inputarr[6][0], row[6]));
			}

			print(SpFmtPrint.printString(inputarr[7][0], row[7]));

			println();
		}
	}

	/**
	 * Use GlobalApi
	 * Print the prom versions
	 */
	private void printProms(Domain domain, boolean verbose) throws IOException {
		// The verbose header table is passed to showPromData in both modes because it indexes
		// columns 0 to 7 of that table, and the non-verbose widths for columns 0, 2 and 7 are the
		// same as in the short header.
		try {
			if (verbose) {
				printHeader(NewVersionVerboseHeader);
			} else {
				printHeader(NewVersionHeader);
			}

			List	systemProms	= null;
			// Lists the SC version rows first and then the board PROM rows, under one header. Each
			// result is a list of per-component row lists.
			systemProms = GlobalApi.showBoards(domain, verbose, ShowBoards.SCVERSION_PART);
			if (systemProms != null && systemProms.isEmpty() == false) {
				ListIterator	iterator	= systemProms.listIterator();
				while (iterator.hasNext()) {
					List	tempprom	= (List) iterator.next();
					showPromData(NewVersionVerboseHeader, tempprom, verbose, flag);
				}
			}
			systemProms = GlobalApi.showBoards(domain, verbose, ShowBoards.VERSION_PART);
			if (systemProms != null && systemProms.isEmpty() == false) {
				ListIterator	iterator	= systemProms.listIterator();
				while (iterator.hasNext()) {
					List	tempprom	= (List) iterator.next();
					showPromData(NewVersionVerboseHeader, tempprom, verbose, flag);
				}
			}
			println();
		} catch (InterruptedException e) {
			println(Msg.getMessage("share.interrupted"));
		}
	}

	/**
	 * Retrieves the E$ info for each domain.
	 */
	private void showCheetahVersions(Domain domain) throws IOException {
		// Walks every CpuSafariAgent in the domain, or in the whole tree when domain is null, and
		// prints the agent's serial data, its e$ DIMMs and its DRAM groups.
		CpuSafariAgent[]	agents;
		String				prefix		= "Version (-c option): ";
		// The CpuSafariAgent class object is looked up once and kept in the static field. Later
		// calls reuse it for the tree query by class name.
		String				className	= (cpuSafariAgentClass == null ? (cpuSafariAgentClass = classFor("sun.serengeti.CpuSafariAgent")) : cpuSafariAgentClass).getName();

		EcacheDimm[]		ecache		= null;
		MemGroup[]			memGroups	= null;
		Hpu					lastHpu		= null;
		if (domain == null) {
			agents = (CpuSafariAgent[]) TreeHelper.getTypeArray(className);
		} else {
			agents = (CpuSafariAgent[]) TreeHelper.getTypeArray(className, domain.getNode());
		}
		if (agents == null) {
			return;
		}
		for (int index = 0; index < agents.length; index++) {
			try {
				// disallow hpu changes
				agents[index].sbbcGroup.hpu.getReadPermit();
				// A board that failed its test is skipped while its read permit is still held. The
				// finally block releases the permit.
				if (agents[index].sbbcGroup.hpu.getTestStatus() == TestStates.FAILED_TEST) {
					continue;
				}

				// no power ?
				if (agents[index].getPower() == false) {
					// lastHpu makes sure the no-power message is printed once per board rather
					// than once for each agent on that board.
					if (agents[index].sbbcGroup.hpu != lastHpu) {
						lastHpu = agents[index].sbbcGroup.hpu;
						println(Msg.getMessage("share.noPower", new Object[] {lastHpu.place}));
						println();
					}
					continue;
				}

				boolean emptyboard = true;
				ecache = agents[index].ecache;
				memGroups = agents[index].memGroups;
				// An agent that is not present still counts as non-empty when it has any e$ DIMM
				// or any DRAM DIMM in any group. Only agents with none of these are skipped.
				emptyboard = !agents[index].isPresent();

				// check ecache
				if (emptyboard) {
					for (int eIndex = 0; eIndex < ecache.length; eIndex++) {
						if (ecache[eIndex] != null) {
							emptyboard = false;
							break;
						}
					}
				}

				// check memGroups
				if (emptyboard) {
					for (int i2 = 0; i2 < memGroups.length; i2++) {
						for (int i3 = 0; i3 < memGroups[i2].dimms.length; i3++) {
							if (memGroups[i2].dimms[i3] != null) {
								emptyboard = false;
								break;
							}
						}
					}
				}

				// don't display empty board
				if (emptyboard) {
					continue;
				}

				agents[index].showSerial();

				int		num_ecache	= 0;
				int		dimMB	= -1;
				boolean	mixed	= false;
				// Counts the populated e$ slots and checks that they all have the first populated
				// slot's size. A size mismatch, or any empty e$ slot, gives a warning instead of a
				// total. For example, two 4MB DIMMs in two slots print "e$ (8MB)".
				for (int eIndex = 0; eIndex < ecache.length; eIndex++) {
					if (ecache[eIndex] != null) {
						num_ecache++;
						if (dimMB == -1) {
							dimMB = ecache[eIndex].size;
						} else if (dimMB != ecache[eIndex].size) {
							mixed = true;
						}
					}
				}

				if (num_ecache != 0) {
					if (mixed || (num_ecache != ecache.length)) {
						println("\tWARNING: e$ size mismatch");
					} else {
						println("\te$ (" + dimMB * ecache.length + "MB):");
					}

					for (int eIndex = 0; eIndex < ecache.length; eIndex++) {
						if (ecache[eIndex] != null) {
							print("\t\tJ" + ecache[eIndex].jNumber + ":");
							println(ecache[eIndex].getVersSummary());
						}
					}
				} else if (agents[index].isPresent()) {
					println("\te$ (Empty)");
				}

				// show mem dimm group information

				showDramInfo(memGroups, true, agents[index].isPresent());
			} catch (HpuFailedException e) {
				println(prefix + e);
				printStackTrace(e);
			} catch (CommException e) {
				println(prefix + e);
				printStackTrace(e);
			} catch (InterruptedException e) {
				println(Msg.getMessage("CliShowBoards.failedCPU"));
			} finally {
				// Releasing here pairs with getReadPermit at the top of the try. It covers the
				// continue paths and the caught exceptions as well.
				agents[index].sbbcGroup.hpu.dropReadPermit();
			}
		}
	}

	/**
	 * Used to print out the dram information
	 */
	private int showDramInfo(MemGroup[] memGroups, boolean print, boolean boardPresent) throws IOException {
		// For each memory group, a group counts toward total only when every DIMM slot is
		// populated and all DIMMs have the same bank size. For example, four 256MB DIMMs add
		// 1024MB, while three DIMMs, or mixed sizes, add nothing. When print is set it also lists
		// each group, prints "(Empty)" only for a present board, and prints "(0MB)" with a warning
		// for mixed or partial groups.
		int	total	= 0;
		for (int i2 = 0; i2 < memGroups.length; i2++) {
			int			num_dram	= 0;
			int			dimMB		= -1;
			boolean		mixed		= false;
			DramDimm[]	dimms		= memGroups[i2].dimms;
			for (int index = 0; index < dimms.length; index++) {
				if (dimms[index] != null) {
					num_dram++;
					if (dimMB == -1) {
						dimMB = dimms[index].getBankSize();
					} else if (dimMB != dimms[index].getBankSize()) {
						mixed = true;
					}
				}
			}

			if (print) {
				if (num_dram == 0) {
					if (boardPresent) {
						println("\tDRAM DIMM Group " + i2 + " (Empty):");
					}
				} else {
					print("\tDRAM DIMM Group " + i2 + " ");
					if (mixed || (num_dram != dimms.length)) {
						println("(0MB):");
						println("\t\tWARNING: mixed/partially populated");
					} else {
						println("(" + dimMB * dimms.length + "MB):");
					}

					for (int index = 0; index < dimms.length; index++) {
						if (dimms[index] == null) {
							// An empty slot has no DIMM object to give its J number, so the number
							// is looked up in the group's dimmTab at 2 * slot + instance. For
							// example, slot 1 of an instance-1 group uses dimmTab[3].
							int	jindex	= 2 * index + memGroups[i2].instance;
							println("\t\tJ" + memGroups[i2].dimmTab[jindex] + ": unpopulated");
						} else {
							print("\t\tJ" + dimms[index].jNumber + ":");
							println(dimms[index].getVersSummary());
						}
					}
				}
			}

			if ((mixed == false) && (num_dram == dimms.length)) {
				total += dimMB * dimms.length;
			}
		}
		return total;
	}

	/** Sets the debugging output flag for ShowBoards */
	public static boolean setDebug(boolean t) {
		// The static flag is shared by all instances and is passed to showPromData as its
		// legacy_format argument. The method returns the new value.
		flag = t;
		return flag;
	}

	/** Lists the clock info for the system or selected domains */
	private void printClock(Domain domain, boolean isVerbose) throws IOException {
		try {
			List	list;
			// Missing clock fields are shown as "-" by passing that filler to showData.
			list = GlobalApi.showBoards(domain, isVerbose, ShowBoards.CLOCK_PART);
			printHeader(ClockHeader);
			showData(ClockHeader, list, "-");
			println();
		} catch (InterruptedException e) {
			println(Msg.getMessage("share.interrupted"));
		}
	}

	/** Lists the status of the system boards */
	private void printIoInfo(Domain domain, boolean isVerbose) throws IOException {
		try {
			List			IoSystemBoards;
			// The header is printed before the empty check, so an empty result still shows the
			// header, but it gets no trailing blank line.
			IoSystemBoards = GlobalApi.showBoards(domain, isVerbose, ShowBoards.IO_PART);
			printHeader(IoBoardHeader);
			if (IoSystemBoards == null || IoSystemBoards.isEmpty()) {
				return;
			}
			ListIterator	iterator	= IoSystemBoards.listIterator();
			while (iterator.hasNext()) {
				List	tempipos	= (List) iterator.next();
				showData(IoBoardHeader, tempipos, null);
			}
			println();
		} catch (InterruptedException e) {
			println(Msg.getMessage("share.interrupted"));
		}
	}

	/** Lists the status of the system boards */
	private void printSerialInfo(Domain domain, boolean isVerbose) throws IOException {
		try {
			List	list;
			list = GlobalApi.showBoards(domain, isVerbose, ShowBoards.SERIAL_PART);
			printHeader(SerialHeader);
			showData(SerialHeader, list, null);
			println();
		} catch (InterruptedException e) {
			println(Msg.getMessage("share.interrupted"));
		}
	}
	
	/**
	 * Post the system board inventory
	 */
	private void showCpuBoardInfo(String[][] inputarr,List datalist,boolean isVerbose) throws IOException {
		// Rows must have exactly ShowBoards.CPU_DATA_SIZE fields, and null fields become "-".
		// Outside verbose mode, rows whose description is exactly "empty" are hidden, and the mask
		// column is left out.
		ListIterator	iterator	= datalist.listIterator();
		while (iterator.hasNext()) {
			String[]	row	= (String[]) iterator.next();
			if (row == null || row.length != ShowBoards.CPU_DATA_SIZE) {
				continue;
			}
			/*
			 * Replace missing values with a dash
			 */
			for (int index = 0; index < row.length; index++) {
				if (row[index] == null) {
					row[index] = "-";
				}
			}

			String	location	= row[0];
			String	cpuMask	    = row[1];
			String	boardDesc	= row[2];
			if (isVerbose || !boardDesc.equals("empty")) {
			    print(SpFmtPrint.printString(inputarr[0][0], location));
				if (isVerbose) {
					print(SpFmtPrint.printString(inputarr[1][0], cpuMask));
				}
			    print(SpFmtPrint.printString(inputarr[2][0], boardDesc));
			    println();
			}
		}
	}

	private void printCpuInfo(Domain domain,boolean isVerbose) throws IOException {
		try {
			List	list;
			list = GlobalApi.showBoards(domain, isVerbose, ShowBoards.CPU_PART);
			if (isVerbose) {
				printHeader(CpuBoardVerboseHeader);
			} else {
				printHeader(CpuBoardHeader);
			}
			if (list == null || list.isEmpty()) {
				return;
			}
			ListIterator	iterator	= list.listIterator();
			while (iterator.hasNext()) {
				List	tempipos	= (List) iterator.next();
				// The verbose table is passed even in non-verbose mode: showCpuBoardInfo uses
				// columns 0 and 2 for the location and description and prints column 1 only when
				// verbose.
				showCpuBoardInfo(CpuBoardVerboseHeader, tempipos, isVerbose);
			}
			println();
		} catch (InterruptedException e) {
			println(Msg.getMessage("share.interrupted"));
		}
	}
	
	/**
	 * Post the system board inventory
	 */
	private void showMemoryData(String[][] inputarr, List datalist ,boolean verbose) throws IOException {
		// Rows must have exactly ShowBoards.MEMORY_DATA_SIZE fields, and null fields become blank.
		// The J-number column (index 1) is printed only in verbose mode, so the verbose table's
		// four widths serve both modes.
		ListIterator	iterator	= datalist.listIterator();
		while (iterator.hasNext()) {
			String[]	row	= (String[]) iterator.next();

			if (row == null || row.length != ShowBoards.MEMORY_DATA_SIZE) {
				continue;
			}

			for (int i = 0; i < row.length; i++) {
				if (row[i] == null) {
					row[i] = "";
				}
			}

			print(SpFmtPrint.printString(inputarr[0][0], row[0]));
			if (verbose) {
				print(SpFmtPrint.printString(inputarr[1][0], row[1]));
			}
			print(SpFmtPrint.printString(inputarr[2][0], row[2]));
			print(SpFmtPrint.printString(inputarr[3][0], row[3]));
			println();
		}
	}
	
	/**
	 * Prints the memory section from GlobalApi rows. Like the I/O section, an empty result leaves
	 * the header with no trailing blank line.
	 */
	private void printMemoryInfo(Domain domain, boolean isVerbose) throws IOException {
		try {
			List	list;
			list = GlobalApi.showBoards(domain, isVerbose, ShowBoards.MEMORY_PART);
			if (isVerbose) {
				printHeader(MemoryVerboseHeader);
			} else {
				printHeader(MemoryHeader);
			}
			if (list == null || list.isEmpty()) {
				return;
			}
			ListIterator	iterator	= list.listIterator();
			while (iterator.hasNext()) {
				List	tempipos	= (List) iterator.next();
				showMemoryData(MemoryVerboseHeader, tempipos, isVerbose);
			}
			println();
		} catch (InterruptedException e) {
			print(Msg.getMessage("share.interrupted"));
		}
	}

	/**
	 * Post the system board inventory
	 */
	private void showPowerInfo(String[][] inputarr, List datalist) throws IOException {
		// Reuses the board-slot rows from getSlotsInfo but keeps only the location and slot
		// fields. It looks up each location's power group to build the grid text, and keeps the
		// no-grid message when the place cannot be found or the group is not 0, 1 or 2.
		ListIterator	iterator	= datalist.listIterator();
		while (iterator.hasNext()) {
			String[]	row	= (String[]) iterator.next();
			if (row == null || row.length != ShowBoards.HPU_DATA_SIZE) {
				continue;
			}

			HpuPlace		hpuPlace	= null;
			String	location	= row[0];
			String	slotinfo	= row[1];
			if (location == null) {
				location = "";
			}
			if (slotinfo == null) {
				slotinfo = "";
			}

			String	griddesc	= Msg.getMessage("CliShowBoards.noGrid");
			hpuPlace = (HpuPlace) PlaceHelper.findPlace(location);
			if (hpuPlace != null) {
				int	group	= hpuPlace.getPowerGroup();
				// Groups 0 and 1 name a single grid. Group 2 prints "Grid 0 and/or Grid 1" when
				// the chassis maxGrid is above 0, and otherwise "Grid " followed by maxGrid, so a
				// maxGrid of 0 prints "Grid 0".
				if ((group == 0) || (group == 1)) {
					griddesc = "Grid " + Integer.toString(group);
				} else if (group == 2) {
					int	maxGrid	= Chassis.getInstance().maxGrid();
					if (maxGrid > 0) {
						griddesc = "Grid 0 and/or Grid 1";
					} else {
						griddesc = "Grid " + Integer.toString(maxGrid);
					}
				}
			}

			print(SpFmtPrint.printString(inputarr[0][0], location));
			print(SpFmtPrint.printString(inputarr[1][0], slotinfo));
			print(SpFmtPrint.printString(inputarr[2][0], griddesc));
			println();
		}
	}

	private void printPowerInfo(Domain domain, boolean isVerbose, boolean show_all) throws IOException {
		try {
			List			list;
			list = ShowBoards.getSlotsInfo(domain, show_all);

			printHeader(PowerHeader);
			showPowerInfo(PowerHeader, list);
			println();
		} catch (InterruptedException e) {
			print(Msg.getMessage("share.interrupted"));
		}
	}
	
	/**
	 * Generic row printer used by the clock, I/O and serial sections. A row is printed only if its
	 * length equals the number of header columns. Null fields are replaced in place by clockstr,
	 * or by blank when clockstr is null, and each field is trimmed before padding.
	 */
	private void showData(String[][] inputarr, List datalist, String clockstr) throws IOException {
		ListIterator	iterator	= datalist.listIterator();
		while (iterator.hasNext()) {
			String[]	row	= (String[]) iterator.next();
			if (row == null || row.length != inputarr.length) {
				continue;
			}

			/*
			 * Replace missing values with the given filler
			 */
			for (int i = 0; i < row.length; i++) {
				if (row[i] == null) {
					if (clockstr == null) {
						row[i] = "";
					} else {
						row[i] = clockstr;
					}
				}
				print(SpFmtPrint.printString(inputarr[i][0], row[i].trim()));
			}
			println();
		}
	}

	/**
	 * Returns a class object of the Class specified by name.
	 */
	static Class classFor(String name) {
		// Converts a missing class into the unchecked NoClassDefFoundError, so callers that cache
		// the class object need no checked-exception handling.
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
