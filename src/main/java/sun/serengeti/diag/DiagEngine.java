/*
 * Turns the shared list of reported errors into a table of suspect boards for one diagnosis cycle.
 * analyze holds the lock on that list for the whole cycle. It first folds the SYSTEM_EPLD and
 * REPEATER_EPLD records into a system mask and per-slot board masks. It then runs analyzeAllErrors
 * up to twice, and that method hands each unmasked error to analyzeError, which adds Suspect
 * entries by error code. Every record ends the cycle marked analyzed, and suspects whose slot is
 * empty or whose FRU is absent are then dropped.
 */
package sun.serengeti.diag;

import java.util.Enumeration;
import java.util.Hashtable;

import sun.serengeti.Chassis;
import sun.serengeti.Hpu;
import sun.serengeti.L2Hpu;
import sun.serengeti.Place;
import sun.serengeti.errors.ErrorCodes;
import sun.serengeti.errors.ErrorControlBlock;
import sun.serengeti.errors.RepeaterEpldECB;
import sun.serengeti.errors.SystemEpldECB;

//
// Class:
//	DiagEngine
//
//
// Description:
//
//	Given the list of reported errors, DiagEngine builds a
//	hashtable of suspects based on the analysis of those
//	ErrorControlBlocks
//
//
public class DiagEngine extends ErrorDiagnostics
{

	private static boolean debug_flag = true;

	/**
	 * Results of analyzeAllErrors, which analyze uses to decide whether a second pass is needed.
	 */
	private static final int UNDIAGNOSABLE = 0;
	private static final int FIRST_ERROR_FOUND = 1;
	private static final int FIRST_ERROR_NOT_FOUND = 2;

/*------------- public entry --------------*/

	public static Hashtable analyze()
	{
		// The lock is held for the whole cycle so that both passes and the final marking walk the
		// same list, as far as other code that changes the list also locks it.
		synchronized (ErrorDiagnostics.errors) {
			debugln ("Starting diagnostic cycle with "+
				ErrorDiagnostics.errors.size() +" errors.");
			// An empty list returns null, the same result as an undiagnosable cycle.
			if (ErrorDiagnostics.errors.size() <= 0) return null;
			Hashtable suspects = new Hashtable();
			Enumeration e;
			boolean unableToDiagnose = false;
			// initialize
			int systemMask = findSystemMask();
			int [] boardMasks = findBoardMasks();


			// The first pass looks only at records flagged as first errors. Only when none of them
			// gets past the masks are all remaining records tried in a second pass. An
			// undiagnosable error in either pass makes the whole cycle return null.
			switch (analyzeAllErrors(suspects,systemMask, boardMasks, true)) {
			case UNDIAGNOSABLE:
				unableToDiagnose = true;
				break;
			case FIRST_ERROR_FOUND:
				break;
			case FIRST_ERROR_NOT_FOUND:
				if (analyzeAllErrors(suspects,systemMask, boardMasks, false) == UNDIAGNOSABLE)
					unableToDiagnose = true;
				break;
			}
			// Every record is marked, including those skipped as masked or not first, so the next
			// cycle only considers records reported after this one.
			for (e=ErrorDiagnostics.errors.elements(); e.hasMoreElements(); ) {
				ErrorControlBlock current =
					(ErrorControlBlock) e.nextElement();
				current.analyzed = true;
			}
			if (unableToDiagnose == true) return null;
			filterAbsent(suspects);
			return suspects;
		}
	}

	/**
	 * Drops suspects that have no Place, meaning the slot is empty, and suspects whose Place
	 * reports the FRU as not present.
	 */
	private static void filterAbsent(Hashtable suspects)
	{
		Enumeration e;
		for (e = suspects.elements(); e.hasMoreElements(); ) {
			Suspect s = (Suspect) e.nextElement();
			Place p;
			if ((p = s.getPlace()) == null) {
				debugln ("Removing suspect at slot "+s.slot+" from the suspect list, slot empty");
				suspects.remove(s);
			}
			else if (p.isPresent() == false) {
				debugln ("Removing " + p.toString() + " from the suspect list, FRU not present");
				suspects.remove(s);
			}
		}
	}

	/**
	 * ORs together the masks of all unanalyzed SYSTEM_EPLD records. For example, masks 0x5 and 0x8
	 * give 0xD.
	 */
	private static int findSystemMask()
	{
		Enumeration e;
		int systemMask = 0;
		for (e=ErrorDiagnostics.errors.elements(); e.hasMoreElements(); ) {
			ErrorControlBlock current =
				(ErrorControlBlock) e.nextElement();
			if (current.analyzed) continue;
			int id = current.error.errorIdentifier;
			if (id == ErrorCodes.SYSTEM_EPLD) {
				systemMask |= ((SystemEpldECB) current).getMask();
				debugln ("found SYSTEM_EPLD : systemMask = 0x"+
					Integer.toHexString(systemMask));
				current.analyzed = true;
			}
		}
		// if no SYSTEM_EPLD found, then set systemMask to 0xFFFFFFFF
		if (systemMask == 0) {
			systemMask = -1;
			debugln ("no SYSTEM_EPLD found : systemMask = 0xffffffff");
		}
		return systemMask;
	}

	/**
	 * Keeps one mask per slot index, 0 to 15, each starting at -1, which lets every ASIC through.
	 * Each REPEATER_EPLD record overwrites its slot's entry, so when one slot has several records,
	 * the last one in the list wins. A record whose EPLD has no Hpu is still marked analyzed but
	 * changes no mask.
	 */
	private static int [] findBoardMasks()
	{
		Enumeration e;
		int [] boardMasks = new int [16];
		for (int i=0; i<16; i++) {
			boardMasks[i] = -1;
		}
		for (e=ErrorDiagnostics.errors.elements(); e.hasMoreElements(); ) {
			ErrorControlBlock current =
				(ErrorControlBlock) e.nextElement();
			if (current.analyzed) continue;
			int id = current.error.errorIdentifier;
			if (id == ErrorCodes.REPEATER_EPLD) {
				RepeaterEpldECB rECB = (RepeaterEpldECB) current;
				Hpu h = rECB.epld.getHpu();
				if (h != null) {
					int boardId = ErrorControlBlock.getSlotId(h);
					boardMasks[boardId] = rECB.getMask();
					debugln ("found REPEATER_EPLD : repeaterMask["+
						boardId+"] = 0x"+
						Integer.toHexString(boardMasks[boardId]));
				}
				else
					debugln ("found null hpu in REPEATER_EPLD");
				current.analyzed = true;
			}
		}
		return boardMasks;
	}

	/**
	 * Walks unanalyzed non-EPLD records and, when first is true, only first errors. A record with
	 * a board must pass both masks before analyzeError sees it. A record without a board skips the
	 * mask test. Each record that is diagnosed is marked analyzed.
	 */
	private static int analyzeAllErrors(Hashtable suspects, int systemMask, int [] boardMasks, boolean first)
	{
		boolean undiagnosable = false;
		boolean firstErrorFound = false;
		Enumeration e;
		for (e = ErrorDiagnostics.errors.elements();
		  (!undiagnosable) && e.hasMoreElements();) {

			ErrorControlBlock current =
			  (ErrorControlBlock) e.nextElement();
			if (current.analyzed) continue;
			int id = current.error.errorIdentifier;
			if (id == ErrorCodes.SYSTEM_EPLD) continue;
			if (id == ErrorCodes.REPEATER_EPLD) continue;

			if (first && current.firstError == false) {
				debugln ("Skipping error 0x"+
					Integer.toHexString((int)current.id)+
					" : not first error");
				continue;
			}
			if (current.board != null) {
				int slotId = ErrorControlBlock.getSlotId(current.board);
				// the two upper nibbles of the error id select the ASIC set and target
				int set = (int)((current.id & 0xF0000000) >>> 28);
				int target = (int)((current.id & 0x0F000000) >>> 24);
				// The slot's bit in the system mask must be set, for example 0x8 for slot 3. The
				// board mask must also share a bit with the value asic2bit gives for this set and
				// target. Otherwise the error is skipped as masked.
				if (((systemMask & (1 << slotId)) != 0) &&
				     ((boardMasks[slotId] & ErrorDiagnostics.asic2bit(set,target)) != 0))
					;
				else {
					debugln ("Skipping error 0x"+
						Integer.toHexString((int)current.id)+
						" : masked");
					continue;
				}
			}
			else
				debugln ("Found current.board == null");

			// This flag is set before analysis, so a failing first error still counts as found.
			// The undiagnosable result is checked first at the return.
			if (first) firstErrorFound = true;
			if (analyzeError(current,suspects)) {
				debugln ("Diagnosed 1 "+(first?"first ":"")+"error succesfully");
				current.analyzed = true;
			}
			else {
				debugln ("Found undiagnosable error: aborting");
				// The loop condition stops the walk here, so later records stay unanalyzed until
				// analyze marks them.
				undiagnosable = true;
			}
		}

		if (undiagnosable) {
			return UNDIAGNOSABLE;
		}
		if (firstErrorFound) {
			return FIRST_ERROR_FOUND;
		}
		else {
			return FIRST_ERROR_NOT_FOUND;
		}
	}

	/**
	 * Adds suspects for one error, depending on its code, and returns false when the error cannot
	 * be diagnosed. Codes it does not list, and a null record, count as diagnosed without adding
	 * any suspect.
	 */
	private static boolean analyzeError(ErrorControlBlock current, Hashtable suspects)
	{
		if (current == null) return true;
		int slotId;
		int id = current.error.errorIdentifier;
		slotId = ErrorControlBlock.getSlotId(current.board);
		debugln ("Analyzing error id = 0x"+Long.toHexString(current.id));

		switch (id) {
		case ErrorCodes.AR_CMDV_SYNC_ERR:
		case ErrorCodes.AR_INC_SYNC_ERR:
		case ErrorCodes.AR_PREQ_SYNC_ERR:
		case ErrorCodes.AR_DIFF_ERR:
			// These sync and diff errors are ignored when an AR_ADR_PERR was reported for the same
			// slot. That check covers the whole list, analyzed or not.
			if (findError(ErrorCodes.AR_ADR_PERR,slotId))
				return true;

			(new Suspect(slotId,id,current.id)).addTo(suspects);

			// The bit id chooses the L2 suspect. Bit 0 means every L2 board in the partition; 1, 5
			// and 9 mean L2B0; 2, 6 and 10 mean L2B1; 3, 7 and 11 mean L2A0; 4, 8 and 12 mean
			// L2A1; 255 means undiagnosable. Other values add only the reporting slot.
			switch (current.error.getBitId()) {
			case 0: 
				{
				if (current.board == null) {
					return false;
				}
				// Each L2 place that has an Hpu adds that board as a suspect.
				Place[] p = current.board.getPartition().getL2Places();
				for (int i=0; i < p.length; i++) {
					L2Hpu h = (L2Hpu) p[i].getHpu();
					if (h != null) {
						(new Suspect(h.getSlotId(),id,current.id)).addTo(suspects);
					}
				}
				break;
				}
			case 1:
			case 5:
			case 9:
				(new Suspect(L2B0_SLOT,id,current.id)).addTo(suspects);
				break;
			case 2:
			case 6:
			case 10:
				(new Suspect(L2B1_SLOT,id,current.id)).addTo(suspects);
				break;
			case 3:
			case 7:
			case 11:
				(new Suspect(L2A0_SLOT,id,current.id)).addTo(suspects);
				break;
			case 4:
			case 8:
			case 12:
				(new Suspect(L2A1_SLOT,id,current.id)).addTo(suspects);
				break;
			case 255:
				return false;
			}
			break;
		case ErrorCodes.AR_QUNF:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			break;
		case ErrorCodes.AR_QOVF:
		case ErrorCodes.AR_ADR_PERR:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			// The board at the far end of the link from this source ASIC and port is also
			// suspected, when getOtherSide finds one rather than -1.
			int sus = Diagnostics.getOtherSide(current.board.slot, current.source, current.port);
			if (sus != -1)
				(new Suspect(sus,id,current.id)).addTo(suspects);
			break;
		case ErrorCodes.AR_CS_ILL:
		case ErrorCodes.AR_CS_DPER:
		case ErrorCodes.AR_CS_APER:
		case ErrorCodes.AR_CS_PERR:
		case ErrorCodes.AR_CS_PRER:
			return false;
		case ErrorCodes.AR_SLOT_UNF:
		case ErrorCodes.AR_SLOT_OVF:
			// For slot underflow and overflow, the bit id holds the target slot itself, and 0xff
			// means none could be found.
			int target = current.error.getBitId();
			if (target == 0xff) {
				return false;
			}
			else {
				(new Suspect(target,id,current.id)).addTo(suspects);
				return true;
			}
		case ErrorCodes.AR_LSERR_P12:
		case ErrorCodes.AR_CPU_LSERR_P12:
		case ErrorCodes.AR_LSERR_P0:
		case ErrorCodes.AR_CPU_LSERR_P0:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			return true;
		case ErrorCodes.DX_SAF_IN_FIFO_OVF:
		case ErrorCodes.DX_SCH_OUT_FIFO_OVF:
		case ErrorCodes.DX_SCH_OUT_FIFO_UNF:
		case ErrorCodes.DX_SCH_U0_IN_ERR:
		case ErrorCodes.DX_SCH_U1_IN_ERR:
		case ErrorCodes.DX_SCH_U2_IN_ERR:
		case ErrorCodes.DX_SCH_U3_IN_ERR_OR_IPAR:
		case ErrorCodes.DX_SCH_IN_FIFO_OVF:
		case ErrorCodes.DX_SCH_IN_FIFO_UNF:
		case ErrorCodes.DX_SAF_IN_PAR_ERR:
		case ErrorCodes.DX_SCH_IN_PAR_ERR:
		case ErrorCodes.DX_SCH_U0_OUT_ERR:
		case ErrorCodes.DX_SCH_U1_OUT_ERR:
		case ErrorCodes.DX_SCH_U2_OUT_ERR:
		case ErrorCodes.DX_SCH_U3_OUT_ERR:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			sus = Diagnostics.getOtherSide(current.board.slot, current.source, current.port);
			if (sus != -1)
				(new Suspect(sus,id,current.id)).addTo(suspects);
			break;
		case ErrorCodes.DX_PTIMEOUT:
		case ErrorCodes.DX_LOCKSTEP_23:
		case ErrorCodes.DX_LOCKSTEP_01:
		case ErrorCodes.DX_MOWN_MAPB:
		case ErrorCodes.DX_MOWN_MAPA:
		case ErrorCodes.DX_CPERR:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			break;
		case ErrorCodes.DCDS_MDATA_LS_ERR:
		case ErrorCodes.DCDS_CDATA_LS_ERR:
		case ErrorCodes.DCDS_SSEL_LS_ERR:
		case ErrorCodes.DCDS_MSEL_LS_ERR:
		case ErrorCodes.DCDS_CSEL_LS_ERR:
		case ErrorCodes.DCDS_C0_DPERR:
		case ErrorCodes.DCDS_C1_DPERR:
		case ErrorCodes.DCDS_SAF0_DPERR:
		case ErrorCodes.DCDS_SAF1_DPERR:
		case ErrorCodes.DCDS_S2C0_BYPASS:
		case ErrorCodes.DCDS_S2C1_BYPASS:
		case ErrorCodes.DCDS_M02C_BYPASS:
		case ErrorCodes.DCDS_M12C_BYPASS:
		case ErrorCodes.DCDS_M02S_FIFO_OFLO:
		case ErrorCodes.DCDS_M12S_FIFO_OFLO:
		case ErrorCodes.DCDS_S2C0_FIFO_OFLO:
		case ErrorCodes.DCDS_S2C1_FIFO_OFLO:
		case ErrorCodes.DCDS_M02C_FIFO_OFLO:
		case ErrorCodes.DCDS_M12C_FIFO_OFLO:
		case ErrorCodes.DCDS_M02S_FIFO_UFLO:
		case ErrorCodes.DCDS_M12S_FIFO_UFLO:
		case ErrorCodes.DCDS_S2C0_FIFO_UFLO:
		case ErrorCodes.DCDS_S2C1_FIFO_UFLO:
		case ErrorCodes.DCDS_M02C_FIFO_UFLO:
		case ErrorCodes.DCDS_M12C_FIFO_UFLO:
		case ErrorCodes.DCDS_SBUF0_UNFO_ERR:
		case ErrorCodes.DCDS_SBUF1_UNFO_ERR:
		case ErrorCodes.DCDS_SBUF0_OVFO_ERR:
		case ErrorCodes.DCDS_SBUF1_OVFO_ERR:
		case ErrorCodes.DCDS_CHEETAH0_RAS_PRTY_ERR:
		case ErrorCodes.DCDS_CHEETAH1_RAS_PRTY_ERR:
		case ErrorCodes.DCDS_CHEETAH0_SEL_PRTY_ERR:
		case ErrorCodes.DCDS_CHEETAH1_SEL_PRTY_ERR:
		case ErrorCodes.DCDS_S0SEL_ERR:
		case ErrorCodes.DCDS_S1SEL_ERR:
		case ErrorCodes.DCDS_M0SEL_ERR:
		case ErrorCodes.DCDS_M1SEL_ERR:
		case ErrorCodes.DCDS_C0SEL_ERR:
		case ErrorCodes.DCDS_C1SEL_ERR:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			break;
		case ErrorCodes.SDC_ARB_ERR_DT:
		case ErrorCodes.SDC_ARB_ERR_TT:
		case ErrorCodes.SDC_ID_ERR_DT:
		case ErrorCodes.SDC_ID_ERR_TT:
		case ErrorCodes.SDC_QOVF_ERR_DT:
		case ErrorCodes.SDC_QOVF_ERR_TT:
		case ErrorCodes.SDC_PAR_L2_ERR_DT:
		case ErrorCodes.SDC_PAR_L2_ERR_TT:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			int other = Diagnostics.getOtherSide(current.board.slot, current.source, current.port);
			if (other != -1)
				(new Suspect(other,id,current.id)).addTo(suspects);
			break;
		case ErrorCodes.SDC_SDC_LSERR_P23:
		case ErrorCodes.SDC_CPU_LSERR_P23:
		case ErrorCodes.SDC_SDC_LSERR_P01:
		case ErrorCodes.SDC_CPU_LSERR_P01:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			break;
		case ErrorCodes.SDC_A1B1_DIFF_ERR_DT:
		case ErrorCodes.SDC_A1B1_DIFF_ERR_TT:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			// L2A1 and L2B1 are suspected only on a ten-slot chassis, but the A0B0 case below
			// always adds L2A0 and L2B0.
			if (Chassis.getInstance().isTenSlotChassis()) {
				(new Suspect(L2A1_SLOT,id,current.id)).addTo(suspects);
				(new Suspect(L2B1_SLOT,id,current.id)).addTo(suspects);
			}
			break;
		case ErrorCodes.SDC_A0B0_DIFF_ERR_DT:
		case ErrorCodes.SDC_A0B0_DIFF_ERR_TT:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			(new Suspect(L2A0_SLOT,id,current.id)).addTo(suspects);
			(new Suspect(L2B0_SLOT,id,current.id)).addTo(suspects);
			break;
		case ErrorCodes.SDC_B0B1_DIFF_ERR_DT:
		case ErrorCodes.SDC_B0B1_DIFF_ERR_TT:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			if (Chassis.getInstance().isTenSlotChassis()) {
				(new Suspect(L2B0_SLOT,id,current.id)).addTo(suspects);
				(new Suspect(L2B1_SLOT,id,current.id)).addTo(suspects);
			}
			break;
		case ErrorCodes.SDC_A0A1_DIFF_ERR_DT:
		case ErrorCodes.SDC_A0A1_DIFF_ERR_TT:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			if (Chassis.getInstance().isTenSlotChassis()) {
				(new Suspect(L2A0_SLOT,id,current.id)).addTo(suspects);
				(new Suspect(L2A1_SLOT,id,current.id)).addTo(suspects);
			}
			break;
		case ErrorCodes.SDC_CM_PERR:
		case ErrorCodes.SDC_CM_PRER:
		case ErrorCodes.SDC_CS_ILL:
		case ErrorCodes.SDC_CS_DPER:
		case ErrorCodes.SDC_CS_APER:
		case ErrorCodes.SDC_CS_PERR:
		case ErrorCodes.SDC_CS_PRER:
			return false;
		case ErrorCodes.SDC_PAR_SGL_ERR:
		case ErrorCodes.SDC_PAR_BIDI_ERR:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			break;
		case ErrorCodes.CHEETAH_AFSR_HI_PERR:
			return false;
		default:
			break;
		}
		return true;
	}

	/**
	 * Returns true if any record in the list, analyzed or not, has this error code and comes from
	 * this slot.
	 */
	private static boolean findError(int id, int slotId)
	{
		Enumeration e;
		for (e = ErrorDiagnostics.errors.elements(); e.hasMoreElements(); ) {
			ErrorControlBlock current = (ErrorControlBlock) e.nextElement();
			if (current.error.errorIdentifier == id &&
			    ErrorControlBlock.getSlotId(current.board) == slotId)
				return true;
		}
		return false;
	}
}
