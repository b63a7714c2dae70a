/*
 * Decodes one Solaris memory-diagnosis mailbox message into its fields, then acts on it when
 * processMessage is called. processMessage validates the fields and finds the indicted memory part
 * in the given domain: first the powered CPU board in the named slot, then the DIMM or E-cache
 * module with the matching jnumber. A hex option mask from NVCI decides, per indictment type,
 * whether that part is marked faulty, whether a diagnostic report is logged, or both. The static
 * debugFlag is shared by every instance and only adds notice logging.
 */
package sun.serengeti.mailbox;

import java.io.IOException;
import java.util.Date;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.DramDimm;
import sun.serengeti.EcacheDimm;
import sun.serengeti.Format;
import sun.serengeti.Hpu;
import sun.serengeti.IdProm;
import sun.serengeti.L1Hpu;
import sun.serengeti.NvciDefaults;
import sun.serengeti.NvciHelper;
import sun.serengeti.api.OccupantApi;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.seprom.records.data.DynFruData;
import sun.serengeti.seprom.records.data.StatusDefinitions;
import sun.serengeti.seprom.records.data.StatusEventData;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.util.StringUtil;

public class SolarisDiagMessage {

	/**
	 * Shared by all instances; setDebug changes it, and it only adds notice logging along the
	 * parse and processing path.
	 */
	private static boolean debugFlag = false;

	public static final int MESSAGE_VERSION = 0x1;

	/**
	 * Field separator in the strings built by buildMessage and buildEvent, which is why dots are
	 * removed from solarisVersion.
	 */
	private static final char delimiter = '.';
	public static final int RESERVED = 7;
	public static final int SOLARIS_VERSION_SIZE = 96;

	public static final int SOLARIS_DIAG_VERSION = 1;

	public static final byte TYPE_DIMM_SERD = 1;
	public static final byte TYPE_ECACHE_SERD = 2;
	public static final byte TYPE_ECACHE_UC = 3;
	public static final byte TYPE_MIN = TYPE_DIMM_SERD;
	public static final byte TYPE_MAX = TYPE_ECACHE_UC;

	/**
	 * Report bits sit in the low nibble and commit bits in the next one, one of each per
	 * indictment type; for example, a mask of 0x13 reports DIMM and E-cache SERD faults but
	 * commits only DIMM faults.
	 */
	public static final int OPTION_REPORT_DIMM = 0x00000001;
	public static final int OPTION_REPORT_ECACHE_SERD = 0x00000002;
	public static final int OPTION_REPORT_ECACHE_UC = 0x00000004;
	public static final int OPTION_COMMIT_DIMM = 0x00000010;
	public static final int OPTION_COMMIT_ECACHE_SERD = 0x00000020;
	public static final int OPTION_COMMIT_ECACHE_UC = 0x00000040;

	/**
	 * Only UNCERTAIN_PROCESS leads to any action; the other in-range values pass validation and
	 * are then skipped.
	 */
	public static final byte UNCERTAIN_PROCESS = 0;
	public static final byte UNCERTAIN_SUSPICIOUS = 1;
	public static final byte UNCERTAIN_DISABLED = 2;
	public static final byte UNCERTAIN_MIN = UNCERTAIN_PROCESS;
	public static final byte UNCERTAIN_MAX = UNCERTAIN_DISABLED;

	public byte version;
	public byte indictType;
	public byte indictUncertain;
	public int boardNum;
	public short detectingProc;
	public short syndrome;
	public short jnumber;
	public short[] future;
	public long afsr;
	public long afar;
	public String solarisVersion;

	protected Domain domain;

	/**
	 * The reads follow the message's fixed layout: four bytes, three shorts, RESERVED shorts, two
	 * longs, then a SOLARIS_VERSION_SIZE string, so their order must not change; a failing read
	 * ends construction with IOException.
	 */
	public SolarisDiagMessage(MailboxMessage message, Domain domain) throws IOException {
		future = new short[RESERVED];
		this.domain = domain;
		MailboxDataInputStream msgstream = message.getMailboxDataInputStream();
		
		version = msgstream.readByte();
		indictType = msgstream.readByte();
		indictUncertain = msgstream.readByte();
		// boardNum is read as a signed byte and widened to int, so a byte above 127 gives a
		// negative slot number that no board matches.
		boardNum = msgstream.readByte();
		detectingProc = msgstream.readShort();
		syndrome = msgstream.readShort();
		jnumber = msgstream.readShort();
		for (int i = 0; i < RESERVED; ++i)
			{
				future[i] = msgstream.readShort();
			}
		afsr = msgstream.readLong();
		afar = msgstream.readLong();

		// Dots and spaces become underscores so the version cannot add delimiters to the built
		// message; for example "5.9 Generic" becomes "5_9_Generic".
		solarisVersion = StringUtil.replace(msgstream.readString(SOLARIS_VERSION_SIZE).trim(), ".", "_");
		solarisVersion = StringUtil.replace(solarisVersion, " ", "_");
		if (debugFlag) {
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("Received Solaris Diag message: " + Msg.eol);
			sbuf.append("Version: " + version + Msg.eol);
			sbuf.append("Indictment type: " + indictType + Msg.eol);
			sbuf.append("Indictment uncertain: " + indictUncertain + Msg.eol);
			sbuf.append("Board number: " + boardNum + Msg.eol);
			sbuf.append("Detecting Processor: " + detectingProc + Msg.eol);
			sbuf.append("Syndrome: 0x" + Integer.toHexString(syndrome) + Msg.eol);
			sbuf.append("JNumber: " + jnumber + Msg.eol);
			for (int i = 0; i < RESERVED; ++i)
				sbuf.append("Future[" + i + "]: " + future[i] + Msg.eol);
			sbuf.append("AFSR: 0x" + Long.toHexString(afsr) + Msg.eol);
			sbuf.append("AFAR: 0x" + Long.toHexString(afar) + Msg.eol);
			sbuf.append("Solaris Version: " + solarisVersion + Msg.eol);
			Chassis.logNoticeSCProc(sbuf.toString());
		}
	}

	/**
	 * Returns the previous setting so a caller can restore it afterwards.
	 */
	public static boolean setDebug(boolean onoff) {
		boolean oldval = debugFlag;
		debugFlag = onoff;
		return(oldval);
	}

	public void processMessage() {
		if (!validateParams()) {
			return;
		}
		if (debugFlag)
			Chassis.logNoticeSC("processMessage: validated params");
		// Suspicious or disabled indictments are validated but otherwise ignored, with no error
		// logged.
		if (indictUncertain != UNCERTAIN_PROCESS) {
			if (debugFlag)
				Chassis.logNoticeSC("processMessage: message is skipped");
			return;
		}
		/*
		 * locate the CPU board holding the indicted memory
		 */
		Hpu sbay = null;
		// Takes the first board that is a CPU, has SEPROM power and sits in slot boardNum; without
		// power its SEPROM could not be updated or read.
		L1Hpu[] hpus = domain.getBoardArray();
		for (int hpi = 0; hpi < hpus.length; hpi++) {		
			L1Hpu thisHpu = hpus[hpi];
			if (thisHpu.isCpu() && thisHpu.place.hasSepromPower() &&
			    thisHpu.slot == boardNum) {
				sbay = (Hpu)thisHpu;
				break;
			}
		}
		if (sbay == null) {
			Chassis.logErrorSC(Msg.get("SolarisDiagMessage.noBoard",
						   new Object[] {Integer.toString(boardNum), domain.getTag()}));
			return;
		}
		SepromOps fru = null;
		String name = "";
		// Both E-cache types search the same module list; the default case cannot occur because
		// validateParams already limited indictType.
		switch (indictType) {
		case TYPE_DIMM_SERD:
			DramDimm dd[] = (DramDimm[])TreeHelper.getTypeArray("DramDimm",
									    sbay.getNode());
			for (int ddi = 0; ddi < dd.length; ddi++) {
				if (dd[ddi].jNumber == jnumber) {
					fru = dd[ddi];
					break;
				}
			}
			break;
		case TYPE_ECACHE_SERD:
		case TYPE_ECACHE_UC:
			EcacheDimm ec[] = (EcacheDimm[])
				TreeHelper.getTypeArray("EcacheDimm",
							   sbay.getNode());
			for (int eci = 0; eci < ec.length; eci++) {
				if (ec[eci].jNumber == jnumber) {
					fru = ec[eci];
					break;
				}
			}
			break;
		default:
		}
		if (fru == null) {
			Chassis.logErrorSC(Msg.get("SolarisDiagMessage.noFru",
						   new Object[] {getMemoryType(), Integer.toString(jnumber),
								 Integer.toString(boardNum), domain.getTag()}));
			return;
		}
		
		// One timestamp is used by both the status event and the displayed report, so they carry
		// the same time.
		int tstmp = DynFruData.getTimeStamp();
		boolean display = false;
		boolean commit = false;
		int opts = getNvciOption();
		switch(indictType) {
		case TYPE_DIMM_SERD:
			display = (opts & OPTION_REPORT_DIMM) != 0;
			commit = (opts & OPTION_COMMIT_DIMM) != 0;
			break;
		case TYPE_ECACHE_SERD:
			display = (opts & OPTION_REPORT_ECACHE_SERD) != 0;
			commit = (opts & OPTION_COMMIT_ECACHE_SERD) != 0;
			break;
		case TYPE_ECACHE_UC:
			display = (opts & OPTION_REPORT_ECACHE_UC) != 0;
			commit = (opts & OPTION_COMMIT_ECACHE_UC) != 0;
			break;
		default:
		}
		if (debugFlag)
			{
				String optval =  (display ? "display" : "!display") + (commit ? " commit" : " !commit");
				Chassis.logNoticeSC("SolarisDiagMessage: option = " + optval);
			}
		// Commit records an OK-to-FAULTY status event for the whole FRU, using the dotted string
		// from buildMessage as its text.
		if (commit) {
			StatusEventData ed = new StatusEventData(tstmp,
								 StatusDefinitions.STATUS_OK,
								 StatusDefinitions.STATUS_FAULTY,
								 StatusDefinitions.Initiator.Kernel,
								 StatusDefinitions.WHOLE_FRU,
								 0x01000006,
								 buildMessage());
			if (debugFlag)
				Chassis.logNoticeSC("processMessage: marking " + fru.place.toString() + " as faulty");
			OccupantApi.setOccupantStatus(fru, ed);
		} else if (debugFlag) {
			Chassis.logNoticeSC("SolarisDiagMessage: no seprom updated.");
		}
		if (display) {
			displayDiag(fru, tstmp);
		}
	}

	private boolean validateParams() {
		// Only a lower bound is checked, so messages with a higher version are still accepted.
		if (version < MESSAGE_VERSION) {
			Chassis.logErrorSC(Msg.get("SolarisDiagMessage.badVersion",
						   new Object[] {Integer.toString(version),
								 Integer.toString(MESSAGE_VERSION)}));
			return(false);
		}
		if (indictType < TYPE_MIN || indictType > TYPE_MAX) {
			Chassis.logErrorSC(Msg.get("SolarisDiagMessage.badIndictment",
						   new Object[] {Integer.toString(indictType)}));
			return(false);
		}
		if (indictUncertain < UNCERTAIN_MIN ||
		    indictUncertain > UNCERTAIN_MAX) {
			Chassis.logErrorSC(Msg.get("SolarisDiagMessage.badUncertain",
						   new Object[] {Integer.toString(indictUncertain)}));
			return(false);
		}
		return true;
	}

	/**
	 * Falls back to the NVCI default when the setting is absent; if the value is not hex, logs a
	 * notice, writes the default back and parses that. For example, "41" gives 0x41, which commits
	 * and reports E-cache uncorrectable errors only.
	 */
	private int getNvciOption() {
		int opts = 0;
		String opString = NvciHelper.getString("solaris-chs-option");
		if (opString == null) {
			opString = (String)NvciDefaults.findDefault("solaris-chs-option");
		}
		try {
			opts = Integer.parseInt(opString, 16);
		} catch (NumberFormatException nfe) {
			Chassis.logNoticeSC(Msg.get("SolarisDiagMessage.invalidOption"));
			opString = (String)NvciDefaults.findDefault("solaris-chs-option");
			NvciHelper.putObject("solaris-chs-option", opString);
			opts = Integer.parseInt(opString, 16);
		}
		return(opts);
	}

	/**
	 * Builds a multi-line report, each line after the first indented six spaces, and writes the
	 * same text to the domain log and the chassis log.
	 */
	private void displayDiag(SepromOps fru, int tstmp) {
		StringBuffer errbuf = new StringBuffer();
                errbuf.append(Msg.eol);
		String tab = Format.pad(6, " ");
                errbuf.append(Msg.get("SolarisDiagMessage.LogLine0", new Object[]{buildEvent()}));
                errbuf.append(Msg.eol);
		errbuf.append(tab);
                errbuf.append(Msg.get("SolarisDiagMessage.LogLine1",
				      new Object[]{IdProm.getIdProm().getSysSerial(),
						   domain.getTag(),
						   Integer.toString(MESSAGE_VERSION),
						   solarisVersion}));
                errbuf.append(Msg.eol);
		errbuf.append(tab);
		// tstmp is in seconds; the multiplication is done in long because values above about 2.1
		// million seconds would overflow int once multiplied by 1000.
		Date dte = new Date((long)tstmp * (long)1000);
                errbuf.append(Msg.get("DiagOutput.LogLine2",
				      new Object[]{ dte.toString() } ));
                errbuf.append(Msg.eol);
		errbuf.append(tab);
                errbuf.append(Msg.get("DiagOutput.LogLine3", new Object[] {"1"}));
		errbuf.append("; ");
		SepromManufacturing mfg = fru.getSepromMfr();
		Object parms[];
		// The manufacturing record can be null, in which case part number and serial are reported
		// as "unknown".
		if (mfg != null)
			parms = new Object[] {mfg.getRawPartNumber(),
					      mfg.alphaNumericSerial,
					      fru.place.toString()};
		else
			parms = new Object[] {"unknown", "unknown", fru.place.toString()};
		errbuf.append(Msg.get("DiagOutput.LogLine3a", parms));
                errbuf.append(Msg.eol);
		errbuf .append(tab);
                errbuf.append(Msg.get("DiagOutput.LogLine4", new Object[] {Msg.get("DiagOutput.Action0")}));
		String sysMsg = errbuf.toString();
		domain.logErrorSCProc(sysMsg);
		// also log to the chassis log
		Chassis.logErrorSCProc(sysMsg);
	}

	/**
	 * Produces version.chassis.FAULT.common fields.solarisVersion.diagVersion, all joined by the
	 * delimiter.
	 */
	private String buildMessage() {
		StringBuffer buf = new StringBuffer();
		buf.append(MESSAGE_VERSION);
		buf.append(delimiter);
		buf.append(Chassis.getInstance().getShortDescription());
		buf.append(delimiter);
		buf.append("FAULT");
		buf.append(delimiter);
		addCommon(buf);
		buf.append(delimiter);
		buf.append(solarisVersion);
		buf.append(delimiter);
		buf.append(SOLARIS_DIAG_VERSION);

		return(buf.toString());
	}
	/**
	 * Same common fields as buildMessage, prefixed only by the chassis short description, used as
	 * the report's first line.
	 */
	private String buildEvent() {
		StringBuffer buf = new StringBuffer();
		buf.append(Chassis.getInstance().getShortDescription());
		buf.append(delimiter);
		addCommon(buf);

		return(buf.toString());
	}

	/**
	 * Appends memory type, SERD or UC, then processor, syndrome, AFSR and AFAR in hex without a
	 * prefix; a negative short is sign-extended, so syndrome 0x8001 prints as ffff8001.
	 */
	private void addCommon(StringBuffer buf) {
		buf.append(getMemoryType());
		buf.append(delimiter);
		switch(indictType) {
		case TYPE_DIMM_SERD:
		case TYPE_ECACHE_SERD:
			buf.append("SERD");
			break;
		case TYPE_ECACHE_UC:
			buf.append("UC");
			break;
		default:
		}
		buf.append(delimiter);
		buf.append(Integer.toHexString(detectingProc));
		buf.append(delimiter);
		buf.append(Integer.toHexString(syndrome));
		buf.append(delimiter);
		buf.append(Long.toHexString(afsr));
		buf.append(delimiter);
		buf.append(Long.toHexString(afar));
	}

	/**
	 * Maps DIMM indictments to "DIMM" and both E-cache kinds to "L2SRAM"; any other type yields
	 * "unknown".
	 */
	private String getMemoryType() {
		switch(indictType) {
		case TYPE_DIMM_SERD:
			return("DIMM");
		case TYPE_ECACHE_SERD:
		case TYPE_ECACHE_UC:
			return("L2SRAM");
		default:
		}
		return("unknown");
	}
}
