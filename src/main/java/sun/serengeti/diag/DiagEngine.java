package sun.serengeti.diag;

import java.util.Enumeration;
import java.util.Hashtable;

import sun.serengeti.Chassis;
import sun.serengeti.Hpu;
import sun.serengeti.L2Hpu;
import sun.serengeti.Place;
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

	private static final int UNDIAGNOSABLE = 0;
	private static final int FIRST_ERROR_FOUND = 1;
	private static final int FIRST_ERROR_NOT_FOUND = 2;

/*------------- public entry --------------*/

	public static Hashtable analyze()
	{
		synchronized (ErrorDiagnostics.errors) {
			debugln ("Starting diagnostic cycle with "+
				ErrorDiagnostics.errors.size() +" errors.");
			// An empty error list gives null, the same result as an undiagnosable cycle.
			if (ErrorDiagnostics.errors.size() <= 0) return null;
			Hashtable suspects = new Hashtable();
			Enumeration e;
			boolean unableToDiagnose = false;
			// initialize
			int systemMask = findSystemMask();
			int [] boardMasks = findBoardMasks();


			// First pass considers only errors flagged firstError; if none of those survives the
			// masks, a second pass takes every remaining unanalyzed error.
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
			// Every error, diagnosed or not, is marked analyzed so the next cycle does not see it
			// again, even when the result is null.
			for (e=ErrorDiagnostics.errors.elements(); e.hasMoreElements(); ) {
				ErrorControlBlock current =
					(ErrorControlBlock) e.nextElement();
				current.analyzed = true;
			}
			if (unableToDiagnose == true) return null;
			// Suspects in empty slots or on absent FRUs are dropped only after a successful
			// diagnosis.
			filterAbsent(suspects);
			return suspects;
		}
	}

	private static void filterAbsent(Hashtable suspects)
	{
		Enumeration e;
		for (e = suspects.elements(); e.hasMoreElements(); ) {
			Suspect s = (Suspect) e.nextElement();
			Place p;
			if ((p = s.getPlace()) == null) {
				debugln ("Removing suspect at slot "+s.slot+" from the suspect list, slot empty");
				// Removes by value from a Hashtable keyed elsewhere; Hashtable.remove takes a key,
				// so this only works if Suspect.addTo stores each suspect under itself.
				suspects.remove(s);
			}
			else if (p.isPresent() == false) {
				debugln ("Removing " + p.toString() + " from the suspect list, FRU not present");
				suspects.remove(s);
			}
		}
	}

	/**
	 * ORs together the masks of all unanalyzed errors with identifier 8 and consumes those errors.
	 * A zero result becomes -1 (all bits set), so no slot is masked when no such error was
	 * reported.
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
			if (id == 8) {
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
	 * Builds one mask per slot, 0 to 15, from unanalyzed errors with identifier 9; slots without
	 * one stay -1 (all bits set). A later error for the same slot overwrites the earlier mask
	 * rather than ORing it in. Each such error is consumed, even when its Hpu is null.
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
			if (id == 9) {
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
	 * Returns UNDIAGNOSABLE as soon as one error cannot be diagnosed; the loop condition stops
	 * further analysis. Identifiers 8 and 9 are skipped because the mask passes already consumed
	 * them.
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
			if (id == 8) continue;
			if (id == 9) continue;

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
				// An error counts only if its slot bit is set in the system mask and its ASIC bit
				// is set in that slot's board mask. Errors with no board bypass masking entirely.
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

			// Set before analyzeError, so a first error that turns out undiagnosable still counts
			// as found.
			if (first) firstErrorFound = true;
			if (analyzeError(current,suspects)) {
				debugln ("Diagnosed 1 "+(first?"first ":"")+"error succesfully");
				current.analyzed = true;
			}
			else {
				debugln ("Found undiagnosable error: aborting");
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
	 * Adds suspects for one error. Returns false when the error cannot be pinned down; identifiers
	 * not listed here add nothing but still count as diagnosed.
	 */
	private static boolean analyzeError(ErrorControlBlock current, Hashtable suspects)
	{
		if (current == null) return true;
		int slotId;
		int id = current.error.errorIdentifier;
		slotId = ErrorControlBlock.getSlotId(current.board);
		debugln ("Analyzing error id = 0x"+Long.toHexString(current.id));

		switch (id) {
		case 4096:
		case 4097:
		case 4098:
		case 4099:
			// When an error 4614 was also reported on the same slot, this error adds no suspect of
			// its own.
			if (findError(4614,slotId))
				return true;

			(new Suspect(slotId,id,current.id)).addTo(suspects);

			// Bit 0 blames every populated L2 slot in the board's partition; bits 1 to 12 map to
			// one fixed L2 slot, and 255 means the source is unknown.
			switch (current.error.getBitId()) {
			case 0: 
				{
				if (current.board == null) {
					return false;
				}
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
				(new Suspect(12,id,current.id)).addTo(suspects);
				break;
			case 2:
			case 6:
			case 10:
				(new Suspect(13,id,current.id)).addTo(suspects);
				break;
			case 3:
			case 7:
			case 11:
				(new Suspect(10,id,current.id)).addTo(suspects);
				break;
			case 4:
			case 8:
			case 12:
				(new Suspect(11,id,current.id)).addTo(suspects);
				break;
			case 255:
				return false;
			}
			break;
		case 4100:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			break;
		case 4101:
		case 4614:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			int sus = Diagnostics.getOtherSide(current.board.slot, current.source, current.port);
			if (sus != -1)
				(new Suspect(sus,id,current.id)).addTo(suspects);
			break;
		case 4103:
		case 4104:
		case 4105:
		case 4106:
		case 4107:
			return false;
		case 4109:
		case 4364:
			// Here the bit id is itself the suspect slot, with 0xff meaning no slot is known.
			int target = current.error.getBitId();
			if (target == 0xff) {
				return false;
			}
			else {
				(new Suspect(target,id,current.id)).addTo(suspects);
				return true;
			}
		case 4110:
		case 4111:
		case 4112:
		case 4113:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			return true;
		case 12288:
		case 12295:
		case 12296:
		case 12297:
		case 12298:
		case 12299:
		case 12300:
		case 12301:
		case 12302:
		case 12801:
		case 12802:
		case 12803:
		case 12804:
		case 12805:
		case 12806:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			sus = Diagnostics.getOtherSide(current.board.slot, current.source, current.port);
			if (sus != -1)
				(new Suspect(sus,id,current.id)).addTo(suspects);
			break;
		case 12303:
		case 12304:
		case 12305:
		case 12306:
		case 12307:
		case 12308:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			break;
		case 16384:
		case 16385:
		case 16386:
		case 16387:
		case 16388:
		case 16389:
		case 16390:
		case 16391:
		case 16392:
		case 16393:
		case 16394:
		case 16395:
		case 16396:
		case 16397:
		case 16398:
		case 16399:
		case 16400:
		case 16401:
		case 16402:
		case 16403:
		case 16404:
		case 16405:
		case 16406:
		case 16407:
		case 16408:
		case 16409:
		case 16410:
		case 16411:
		case 16412:
		case 16413:
		case 16414:
		case 16415:
		case 16416:
		case 16417:
		case 16418:
		case 16419:
		case 16420:
		case 16421:
		case 16422:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			break;
		case 24578:
		case 24579:
		case 24580:
		case 24581:
		case 24582:
		case 24583:
		case 25096:
		case 25097:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			int other = Diagnostics.getOtherSide(current.board.slot, current.source, current.port);
			if (other != -1)
				(new Suspect(other,id,current.id)).addTo(suspects);
			break;
		case 24588:
		case 24589:
		case 24590:
		case 24591:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			break;
		case 24592:
		case 24593:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			if (Chassis.getInstance().isTenSlotChassis()) {
				(new Suspect(11,id,current.id)).addTo(suspects);
				(new Suspect(13,id,current.id)).addTo(suspects);
			}
			break;
		case 24594:
		case 24595:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			(new Suspect(10,id,current.id)).addTo(suspects);
			(new Suspect(12,id,current.id)).addTo(suspects);
			break;
		case 24596:
		case 24597:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			if (Chassis.getInstance().isTenSlotChassis()) {
				(new Suspect(12,id,current.id)).addTo(suspects);
				(new Suspect(13,id,current.id)).addTo(suspects);
			}
			break;
		case 24598:
		case 24599:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			if (Chassis.getInstance().isTenSlotChassis()) {
				(new Suspect(10,id,current.id)).addTo(suspects);
				(new Suspect(11,id,current.id)).addTo(suspects);
			}
			break;
		case 24600:
		case 24601:
		case 24602:
		case 24603:
		case 24604:
		case 24605:
		case 24606:
			return false;
		case 25098:
		case 25099:
			(new Suspect(slotId,id,current.id)).addTo(suspects);
			break;
		case 28766:
			return false;
		default:
			break;
		}
		return true;
	}

	/**
	 * Scans all errors, analyzed or not, for one with this identifier on this slot.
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
