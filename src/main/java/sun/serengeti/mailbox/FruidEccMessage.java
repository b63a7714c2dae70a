/*
 * Decodes one ECC error notice from a mailbox message and records it as a soft-error entry on the
 * CPU board FRU and, when it is found, on the matching E$ or DRAM DIMM node. The constructor reads
 * the fixed-order fields from the message stream, turns the leading digits of the Jnumber text
 * into an int, and builds a MemLayout for the reporting processor. processMessage then runs
 * validateParams, validateJnumber and getFru in that order, stopping at the first false. It then
 * fills a SoftErrorData with a packed component byte, the error code and a two-byte syndrome.
 * validateJnumber sets memlayoutJnumber, and getFru sets boardFru and targetFru, so those steps
 * must run before the records are updated.
 */
package sun.serengeti.mailbox;

import java.io.IOException;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.DramDimm;
import sun.serengeti.EcacheDimm;
import sun.serengeti.Format;
import sun.serengeti.Hpu;
import sun.serengeti.L1Hpu;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.data.DynFruData;
import sun.serengeti.seprom.records.data.SoftErrorData;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.util.ArrayUtil;

public class FruidEccMessage {

	/**
	 * Shared by all instances; debugFlag lets callers skip building log strings when debugging is
	 * off.
	 */
	private static int debugLevel = 0;
	private static boolean debugFlag = false;

	/**
	 * A negative level clears debugFlag just as zero does.
	 */
	public static void setDebugLevel(int debugLevel) {
		FruidEccMessage.debugLevel = debugLevel;
		if (debugLevel > 0)
			debugFlag = true;
		else
			debugFlag = false;
	}

	/**
	 * Logs only when level <= debugLevel: with debugLevel 1, level-1 messages go out and level-2
	 * ones are dropped.
	 */
	private void logDebug(int level, String message) {
		if (level <= debugLevel)
			Chassis.logErrorSCProc(message);
	}

	private void noteException(String s) {
		Chassis.logErrorSC(s);
	}

	private Domain domain;
	private MemLayout memLayout;

	private SepromOps boardFru;
	private SepromOps targetFru;
	private String JnumberString;
	private int boardId;

	/**
	 * The Jnumber that the memory layout gives for the reported CPU and E$ or DIMM; set by
	 * validateJnumber and used by the later getFru call in processMessage.
	 */
	private int memlayoutJnumber;

	byte	version;	/* Mailbox version number */
	byte	errorCode;	/* 1 - 12, see CEDI .. UEDM */
	short	procNum;	/* Processor number */
	byte	bankNo;		/* For DIMM errors: 0 or 1 */
	byte	ecacheDimmNum;	/* E$ number (0 - 1) or DIMM number (0 - 7) on the port */
	byte	errorType;	/* See UNKNOWN_BIT_ERROR .. MULTI_BIT_ERROR */
	byte	databitType;	/* 1 - Mtag data */
							/* 2 - Mtag ECC */
							/* 3 - ECC bits */
							/* 4 - Data bits */						
	byte	databitNum;	/* Number of the bit in error within databitType */
	byte	nodeNum; 	/* The node number of the domain for which this ECC error has occured. */ 
	short	detectingProc;	/* The processor that noticed this error. */
	/**
	 * Taken from the leading digits of JnumberString; 0 when the text starts with a non-digit,
	 * which processMessage treats as no Jnumber given.
	 */
	int		Jnumber;		/* Unique number for L2$ or DRAM DIMM FRU */
	private static final int JNUMBER_SIZE = 60;
	private static final int MAX_CPU_BOARDS = 6;
	private static final int FRU_ECC_VERSION_1 = 1;
	private static final int FRU_ECC_VERSION_2 = 2;
	/**
	 * ecacheError treats codes 3 through 10 as E$ errors, so CEDI, UEDI, CEDM and UEDM are the
	 * only codes that take the DIMM path.
	 */
	private static final int CEDI = 1;
	private static final int UEDI = 2;
	private static final int CEEC = 3;
	private static final int UEEC = 4;
	private static final int CEEW = 5;
	private static final int UEEW = 6;
	private static final int CEDC = 7;
	private static final int UEDC = 8;
	private static final int CEES = 9;
	private static final int UEES = 10;
	private static final int CEDM = 11;
	private static final int UEDM = 12;

	private static final byte MTAG_DATA = 1;
	private static final byte MTAG_ECC = 2;
	private static final byte ECC_BITS = 3;
	private static final byte DATA_BITS = 4;

	private static final byte UNKNOWN_BIT_ERROR = 0;
	private static final byte SINGLE_BIT_ERROR = 1;
	private static final byte DOUBLE_BIT_ERROR = 2;
	private static final byte TRIPLE_BIT_ERROR = 3;
	private static final byte QUAD_BIT_ERROR = 4;
	private static final byte MULTI_BIT_ERROR = 5; // the number of bits in error > 4
	private static final int MAX_DIMMS_PER_PORT = 8;
	private static final int MAX_ECACHE_PER_PORT = 2;
	private static final int MAX_DIMMS_PER_BANK = 2;
	/**
	 * These three bases are added to the CPU and E$ or DIMM numbers when processMessage packs the
	 * component byte.
	 */
	private static final byte CPU_INDEX_BASE = 4;
	private static final byte CPU_ECACHE_BASE_NUM = 2;
	private static final byte CPU_DIMM_BASE_NUM = 6;
	private static final int ECC_ERROR_STATE_IDX = 0;
	private static final int ECC_BIT_PIN_NO_IDX = 1;
	private static final int MAX_SLOT0_PORTS = 4;
	private static final int MAX_BANKS = 2;
	private static final int NUM_MTAG_DATA_BITS = 3;
	private static final int NUM_MTAG_ECC_BITS = 4;
	private static final int NUM_ECC_BITS = 9;
	private static final int NUM_DATA_BITS = 128;

	/**
	 * Reads fields in the exact order and widths of the message layout, so any change to that
	 * layout must be mirrored here; stream failures surface as IOException.
	 */
	public FruidEccMessage(MailboxMessage m, Domain d) throws IOException {
		domain = d;

		MailboxDataInputStream mdis = m.getMailboxDataInputStream();
		version = mdis.readByte();
		errorCode = mdis.readByte();
		procNum = mdis.readShort();
		bankNo = mdis.readByte();
		ecacheDimmNum = mdis.readByte();
		errorType = mdis.readByte();
		databitType = mdis.readByte();
		databitNum = mdis.readByte();
		nodeNum = mdis.readByte();
		detectingProc = mdis.readShort();
		JnumberString = mdis.readString(JNUMBER_SIZE);
		Jnumber = convertJnumberString(JnumberString);

		if (debugFlag) {
			String mb = new String(
					"Received Solaris notice about ECC error: Version: " + version + Msg.eol +
					" Error Code: " + errorCode + Msg.eol +
					" Proc Number: " + procNum + Msg.eol +
					" Bank Number: " + bankNo + Msg.eol +
					" E$/DIMM Number: " + ecacheDimmNum + Msg.eol +
					" Error Type: " + errorType + Msg.eol +
					" Databit Type: " + databitType + Msg.eol +
					" Databit Number: " + databitNum + Msg.eol +
					" Node Number: " + nodeNum + Msg.eol +
					" Detecting Proc: " + detectingProc + Msg.eol + 
					" Jnumber: " + Jnumber);
			logDebug(1,m.dumpRequest());
			logDebug(2,mb);
		}

		// Create a memory layout object from the given domain and processor number
		memLayout = new MemLayout(domain, procNum);
		// The board lookup runs before validateParams has checked procNum, and validateParams
		// later rejects boards of 6 or more.
		boardId = memLayout.getBoard(procNum);
	}

	public void processMessage() {
		if (!validateParams())
			return;

	    if (debugFlag) {
			logDebug(2,new String("processMessage: validated Parameters"));
        }

		// Besides checking, this call sets memlayoutJnumber, which the getFru call below relies
		// on.
		if (!validateJnumber(procNum, ecacheDimmNum, bankNo, Jnumber))
			return;

	    if (debugFlag) {
			logDebug(2,new String("processMessage: validated Jnumber"));
        }

		if (!getFru(boardId, errorCode, memlayoutJnumber))
			return;

	    if (debugFlag) {
			logDebug(2,new String("processMessage: got FRU" ));
        }

		SoftErrorData softErrorRec = new SoftErrorData();

		softErrorRec.timeStamp = DynFruData.getTimeStamp();

		// Upper nibble selects the CPU, lower bits the E$ or DIMM on it
		int componentIndex = ((memLayout.getCpu(procNum) + CPU_INDEX_BASE) << 4);
		// E.g. CPU 1, E$ 1 gives (1+4)<<4 = 0x50 OR (1+2) = 0x53; CPU 2, DIMM 3, bank 1 gives 0x60
		// OR (3*2+1+6 = 13) = 0x6D.
		if (ecacheError(errorCode)) 
			componentIndex |= (ecacheDimmNum + CPU_ECACHE_BASE_NUM);
		else
			componentIndex |= ((ecacheDimmNum * 2) + bankNo + CPU_DIMM_BASE_NUM);

		softErrorRec.component = (byte) componentIndex;

		softErrorRec.errCode = errorCode;

		byte pinNumber;
		// Only single-bit errors carry a pin: E$ errors use the bit number as is, DIMM errors have
		// MemLayout map it to a pin, and every other error type records pin 0.
		if (errorType == SINGLE_BIT_ERROR) {
			if (ecacheError(errorCode))
				pinNumber = databitNum;
			else 
				pinNumber = getPin(ecacheDimmNum, databitType, databitNum);
		} else {
			pinNumber = 0;
		}

		softErrorRec.syndrome[ECC_ERROR_STATE_IDX] = errorType;
		softErrorRec.syndrome[ECC_BIT_PIN_NO_IDX] = pinNumber;

		// Bytes 2 to 9 are set to 0 so that only the state and pin bytes carry data.
		softErrorRec.syndrome[2] = 0;
		softErrorRec.syndrome[3] = 0;
		softErrorRec.syndrome[4] = 0;
		softErrorRec.syndrome[5] = 0;
		softErrorRec.syndrome[6] = 0;
		softErrorRec.syndrome[7] = 0;
		softErrorRec.syndrome[8] = 0;
		softErrorRec.syndrome[9] = 0;

		if (debugFlag) {
			logDebug(1,Format.padx(8,softErrorRec.component));
			logDebug(1,Format.padx(8,softErrorRec.errCode));
			logDebug(1,ArrayUtil.dumpBytes(softErrorRec.syndrome));
		}

		// targetFru is set at this point because getFru returns true only after finding a matching
		// E$ or DIMM node.
		if (Jnumber != 0) {  /* If Jnumber is given, the error is also logged on the sub-FRU */
			logDebug(1,targetFru.hwPathname());
			targetFru.updateSoftErrorRec(softErrorRec);
		}

		logDebug(1,boardFru.hwPathname());

		// The board FRU is updated in every case that reaches here, whether or not the sub-FRU
		// was.
		boardFru.updateSoftErrorRec(softErrorRec);
	}

	/**
	 * Picks select bits from the databit type (0x04, 0x00, 0x07 or 0x10); unknown types fall back
	 * to 0, the same as MTAG_ECC. MemLayout then combines these bits with the DIMM and bit number
	 * into a pin.
	 */
	private byte getPin(byte ecacheDimmNum, byte databitType, byte databitNum) {
		int selectBits = 0;

		switch (databitType) {
		case MTAG_DATA:
			selectBits = 0x04;
			break;
		case MTAG_ECC:
			selectBits = 0x00;
			break;
		case ECC_BITS:
			selectBits = 0x07;
			break;
		case DATA_BITS:
			selectBits = 0x10;
			break;
		default:
			selectBits = 0;
			break;
		}

		return (byte) memLayout.getPin(ecacheDimmNum, databitNum, (byte) selectBits);
	}

	/**
	 * Each failing check logs one error and returns false at once, except the databit-number
	 * check, which only clears isValid and falls through to the final return.
	 */
	private boolean validateParams() {
		boolean isValid = true;
		String msgPrefix = new String("Fru ECC message: ");

		if (version != FRU_ECC_VERSION_1 && version != FRU_ECC_VERSION_2) {
			Chassis.logErrorSC(msgPrefix + "Mailbox Version Number. Expect: " + FRU_ECC_VERSION_2 + " Actual: " + version);
			return false;
		}

		if (errorCode > 12 || errorCode == 0) {
			Chassis.logErrorSC(msgPrefix + "Error Code invalid: " + errorCode);
			return false;
		}

		if (memLayout.getBoard(procNum) >= MAX_CPU_BOARDS ||
			memLayout.getCpu(procNum) >= MAX_SLOT0_PORTS) {
			Chassis.logErrorSC(msgPrefix + "Processor Number invalid: " + procNum);
			return false;
		}

		if (bankNo >= MAX_BANKS) {
			Chassis.logErrorSC(msgPrefix + "Bank Number invalid: " + bankNo);
			return false;
		}

		// The limit depends on the error kind: E$ numbers must be 0 or 1, DIMM numbers 0 to 7.
		if (ecacheError(errorCode)) {
			if (ecacheDimmNum >= MAX_ECACHE_PER_PORT) {
				Chassis.logErrorSC(msgPrefix + "E$ Number invalid: " + ecacheDimmNum);
				return false;
			}
		} else {
			if (ecacheDimmNum >= MAX_DIMMS_PER_PORT) {
				Chassis.logErrorSC(msgPrefix + "DIMM Number invalid: " + ecacheDimmNum);
				return false;
			}
		}

		if (errorType > MULTI_BIT_ERROR) {
			Chassis.logErrorSC(msgPrefix + "Error type invalid: " + errorType);
			return false;
		} 

		// eccError is just the negation of ecacheError, so this check and the bit-range check
		// below apply only to codes 1, 2, 11 and 12.
		if (eccError(errorCode) && databitType > DATA_BITS) {
			Chassis.logErrorSC(msgPrefix + "Databit type invalid: " + databitType);
			return false;
		} 

		// Allowed bit numbers per type are below 3 for MTAG data, 4 for MTAG ECC, 9 for ECC bits
		// and 128 for data bits.
		if (errorType == SINGLE_BIT_ERROR && eccError(errorCode)) {
			switch (databitType) {
			case MTAG_DATA:
				if (databitNum >= NUM_MTAG_DATA_BITS) {
					isValid = false;
				}
				break;
			case MTAG_ECC:
				if (databitNum >= NUM_MTAG_ECC_BITS) {
					isValid = false;
				}
				break;
			case ECC_BITS:
				if (databitNum >= NUM_ECC_BITS) {
					isValid = false;
				}
				break;
			case DATA_BITS:
				if (databitNum >= NUM_DATA_BITS) {
					isValid = false;
				}
				break;
			default:
				isValid = false;
				break;
			}
			if (!isValid) {
				Chassis.logErrorSC(msgPrefix + "Databit Number invalid: " + databitNum +" ,Databit Type: " + databitType);
			}
		}

		return isValid;
	}

	/*
	 * Checks the reported Jnumber against the one derived from the
	 * memory layout.
	 */
	private boolean validateJnumber(short procNum, byte ecacheDimmNum, byte bankNo, int Jnumber) {
		boolean ok = true;
		byte cpuNum = memLayout.getCpu(procNum);
		int boardId = memLayout.getBoard(procNum);
		// Board, CPU and bank are passed as strings to fill the notResolved message text.
		Object parms[] = { Integer.toString(boardId), Integer.toString(cpuNum), Integer.toString(bankNo) };

		// The DIMM index adds 4 per bank: DIMM 2 in bank 1 becomes 2 + 1*4 = 6.
		if (ecacheError(errorCode))
			memlayoutJnumber = memLayout.getEcacheJnumber(cpuNum, ecacheDimmNum);
		else
			memlayoutJnumber = memLayout.getDimmJnumber(cpuNum, (ecacheDimmNum + (bankNo * 4)));

		// A zero Jnumber is accepted, with a warning if the layout's Jnumber resolves to a FRU. A
		// mismatch logs an error under the same condition and makes processMessage stop, and a
		// match returns true silently. In the first two branches getFru also leaves boardFru and
		// targetFru set.
		if (Jnumber == 0) {
			if (getFru(this.boardId, errorCode, memlayoutJnumber))
				Chassis.logWarningSC(Msg.getMessage("FruidEccMessage.notResolved", parms));
			ok = true;
		} else if (Jnumber != memlayoutJnumber) {
			if (getFru(this.boardId, errorCode, memlayoutJnumber))
				Chassis.logErrorSC(Msg.getMessage("FruidEccMessage.notResolved", parms));
			ok = false;
		}

		return ok;
	}

	/**
	 * Scans the domain's boards for a CPU board with SEPROM power in slot boardId, then searches
	 * that board's E$ or DRAM DIMM nodes for the given Jnumber, storing the matches in boardFru
	 * and targetFru.
	 */
	private boolean getFru(int boardId, byte errorCode, int memlayoutJnumber) {
		int x;

		SepromOps.class.getName();

		L1Hpu[] boardArray = domain.getBoardArray();

		// If several boards match, the last one wins; boardFru is only ever assigned, so a board
		// found by an earlier call stays set.
		for (x = 0 ; x < boardArray.length ; x++) {
			Hpu h = boardArray[x];
			if (h.isCpu() && h.place.hasSepromPower()) 
				if (h.slot == boardId)
					boardFru = h;
		}
		// With no board, the method returns false and processMessage stops before any record is
		// written.
		if (boardFru == null) {
			if (debugFlag) {
				logDebug(1,new String("getFru:: Unable to find board FRU " + " slot: " + boardId + " in domain: "
						+ domain.getDomainNodeName()));
			}
			return false;
		}
		if (ecacheError(errorCode)) {
			EcacheDimm []pDimms = (EcacheDimm[])TreeHelper.getTypeArray("EcacheDimm", boardFru.getNode());
			// The first node whose jNumber equals the layout value becomes targetFru.
			for (x=0; x<pDimms.length; x++) {
				if (pDimms[x].jNumber == memlayoutJnumber) {
					targetFru = pDimms[x];
					return true;
				}
			}
		} else {
			DramDimm []pDimms = (DramDimm[])TreeHelper.getTypeArray("DramDimm", boardFru.getNode());
			for (x=0; x<pDimms.length; x++) {
				if (pDimms[x].jNumber == memlayoutJnumber) {
					targetFru = pDimms[x];
					return true;
				}
			}
		}

		if (debugFlag) {
			logDebug(1,new String("getFru:: Unable to find sub-fru " + " jNumber: " + memlayoutJnumber));
		}

		// Reached when no node matches; boardFru may still be set even though false is returned.
		return false;
	}

	private boolean ecacheError(byte code) {
		if ( (code == CEEC) || (code == UEEC) || 
			 (code == CEEW) || (code == UEEW) ||
			 (code == CEES) || (code == UEES) ||
		 	 (code == CEDC) || (code == UEDC) ) {
			return true;
		} else {
			return false;
		}
	}

	private boolean eccError(byte code) {
		return !ecacheError(code);
	}

	/**
	 * Accumulates decimal digits from the start and stops at the first non-digit, so "123A" gives
	 * 123 and "A1" gives 0. Long digit runs wrap around the int range, since there is no overflow
	 * check.
	 */
	private int convertJnumberString(String JnumberString) {
		int total = 0;
		for (int i = 0; i < JnumberString.length(); ++i) {
			char c = JnumberString.charAt(i);
			if (c < '0' || c > '9') {
				break;
			}
			total *= 10;
			c -= '0';
			total += c;
		}

		return total;
	}
}
