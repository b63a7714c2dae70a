package sun.serengeti.diag;

import sun.serengeti.ArAsic;
import sun.serengeti.Asic;
import sun.serengeti.Chassis;
import sun.serengeti.DxAsic;
import sun.serengeti.PortPair;
import sun.serengeti.SdcAsic;
import sun.serengeti.errors.ErrorCodes;
import sun.serengeti.errors.ErrorControlBlock;

//
// Class:
//	Diagnostics
//
//
// Description:
//
//	Stateless class to route errors to the proper
//	diagnostic class
//
public class Diagnostics {
	public static void reportError(ErrorControlBlock ecb)
	{
		if (ecb.error.errorIdentifier == ErrorCodes.DX_ECC_ERR)
		{
			EccDiagnostics.reportError(ecb);
		}
		else
		{
			ErrorDiagnostics.reportError(ecb);
		}
	}
	
/* Get the other side of the L1 link.  slot number of the other side
   of L1 is returned. */
	public static int getOtherSide(int slot, 
                                       Asic fromAsic,
                                       int fromPort)
	{
		int otherSide;

		// Slots above 9 are L2 boards; their links are found by searching the L2 end of every port
		// pair.
		boolean is_l2Error = ((slot>9) ? true : false);
		if (is_l2Error)
			otherSide = getL2OtherSide(slot,fromAsic,fromPort);
		else {
			// For an L1 board the L2 end of the matching port pair is returned, or -1 when none
			// matches.
			PortPair pp = getOtherSidePortPair(slot,
			  fromAsic,
			  fromPort);
			if (pp != null) return pp.l2Board;
			else return -1;
		}
		return otherSide;
	}


/* Return the ASIC object on the other side of the L1 link. */
	public static Asic getOtherSideAsic(int slot,
                                            Asic fromAsic,
					    int fromPort)
	{
		Asic otherSideAsic;

		boolean is_l2Error = ((slot>9) ? true : false);
		if (is_l2Error)
			otherSideAsic = getL2OtherSideAsic(slot,fromAsic,fromPort);
		else {
			PortPair pp = getOtherSidePortPair(slot,
			  fromAsic,
			  fromPort);
			if (pp != null) return pp.l2Asic;
			else return null;
		}
		return otherSideAsic;
	}

/* Get the other side's portPair of the L1 link. */
	private static PortPair getOtherSidePortPair(int slot,
                                                     Asic fromAsic,
                                                     int fromPort)
	{
		PortPair [][] links = null;
		PortPair [] asicLinks = null;
		Chassis chassis = Chassis.getInstance();
		boolean is_l2Board = ((slot>9) ? true : false);
		if (is_l2Board)
			return getL2OtherSidePortPair(slot,fromAsic,fromPort);
		// Board index, not slot number, selects this board's row in the chassis link tables.
		int boardIndex = chassis.getSlotIndex(slot);
		
		if (fromAsic instanceof ArAsic) {
			links = chassis.arLinks;
			asicLinks = chassis.arLinks[boardIndex];
		}
		else if (fromAsic instanceof SdcAsic) {
			links = chassis.sdcLinks;
			asicLinks = chassis.sdcLinks[boardIndex];
		}
		else if (fromAsic instanceof DxAsic) {
			links = chassis.dxLinks;
			asicLinks = chassis.dxLinks[boardIndex];
		}
		else
			return null;

		// Only reached after links[boardIndex] has already been read, so an out-of-range index
		// fails earlier than this check.
		if (boardIndex >= links.length) return null;

		for (int i=0; i<asicLinks.length; i++) {
			PortPair pp = asicLinks[i];
			// A link matches on both ASIC instance and port; the first match wins.
			if ((pp.l1Inst == fromAsic.instance) && (pp.l1Port == fromPort)) {
				return pp;
			}
		}
		return null;
	}

/* Get the other side of an L2 link. */
	protected static int getL2OtherSide(int slot,
	  Asic fromAsic,
	  int fromPort)
	{
		PortPair pp = getL2OtherSidePortPair(slot,
		  fromAsic,
		  fromPort);
		if (pp != null) return pp.l1Board;
		else return -1;

	}

/* Get other side's ASIC object of an L2 link. */
	protected static Asic getL2OtherSideAsic(int slot,
                                                 Asic fromAsic,
						 int fromPort)
	{
		PortPair pp = getL2OtherSidePortPair(slot,
		  fromAsic,
		  fromPort);
		if (pp != null) return pp.l1Asic;
		else return null;
	}

/* Get the other side's portPair of an L2 link. */
	private static PortPair getL2OtherSidePortPair(int slot,
                                                       Asic fromAsic,
                                                       int fromPort)
	{
		PortPair [][] fromLinks = null;
		Chassis chassis = Chassis.getInstance();

		if (fromAsic instanceof ArAsic) {
			fromLinks = chassis.arLinks;
		}
		else if (fromAsic instanceof SdcAsic) {
			fromLinks = chassis.sdcLinks;
		}
		else if (fromAsic instanceof DxAsic) {
			fromLinks = chassis.dxLinks;
		}
		else
			return null;
		
		// Every L1 row is scanned because, for an L2 slot, the L1 board on the other end is not
		// known in advance.
		for (int l1=0; l1<fromLinks.length; l1++) {
			PortPair [] aLinks = fromLinks[l1];
			for (int l2=0; l2<aLinks.length; l2++) {
				PortPair pp = aLinks[l2];
				if ((pp.l2Board == slot) && (pp.l2Port == fromPort))
					return pp;
			}
		}
		return null;
	}
}
