/*
 * Builds operator reports as Vectors of strings instead of printing them: showMacAddr reads MAC
 * addresses and host ids from the IdProm, and inventory lists FRU data for hardware found in the
 * tree. inventory picks a root node from the domain or the whole hardware database and narrows it
 * by a path or a short object name. It then collects the matching SEPROM-bearing nodes below that
 * root and appends summary, maker, serial, signature and power-on lines for each. Bad arguments
 * come back as text lines, except that showMacAddr returns null when no IdProm exists.
 */
package sun.serengeti;

import java.util.Date;
import java.util.Vector;

import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.SepromCPlane;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.seprom.records.SepromUsage;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

public class DoInventory {

	/**
	 * Filled at first use by inventory and reused afterwards; no lock guards the check-then-set,
	 * so two first callers may each perform the lookup.
	 */
	static Class sepromOpsClass;
	static Class domainClass;
	
	/**
	 * A null idString lists every domain the IdProm reports, then SSC0 and SSC1. A letter A to D
	 * or the name SSC0 or SSC1, in any case, lists just that entry, and anything else yields one
	 * 'invalid argument' line.
	 */
	public static Vector showMacAddr (String idString) 
	{
        IdProm sprom = IdProm.getIdProm();
        
        if (sprom == null) {
            return null;
        }
        
        Vector buffer = new Vector();
        String idStr;
        long addr;
        int hostid;
        
        if (idString == null) {
            char id = 'A';
            for (int i=0; i<sprom.getDomainEtherCount(); i++) {
                addr = sprom.getDomainEther(i);
                hostid = sprom.getDomainHostid(i);
                // The post-increment labels index 0 as 'A' and index 1 as 'B', and so on; the
                // count comes from getDomainEtherCount rather than a fixed four.
                buffer.addElement("Domain " + id++ + "      " +
                    SpFmtPrint.printMacAddr(addr) + "    " +
                    Format.padx(8, hostid));
            }
            addr = sprom.getSsc0Ether();
            hostid = sprom.getSsc0Hostid();
            buffer.addElement("SSC0          " +
                SpFmtPrint.printMacAddr(addr) + "    " +
                Format.padx(8, hostid));

            addr = sprom.getSsc1Ether();
            hostid = sprom.getSsc1Hostid();
            buffer.addElement("SSC1          " +
                SpFmtPrint.printMacAddr(addr) + "    " +
                Format.padx(8, hostid));
        } else if (idString.equalsIgnoreCase("A")) {
            idStr = "Domain A ";
            // Letters map to fixed domain indexes: A=0, B=1, C=2, D=3.
            addr = sprom.getDomainEther(0);
            hostid = sprom.getDomainHostid(0);
            buffer.addElement(idStr + "     " +
                SpFmtPrint.printMacAddr(addr) + "    " +
                Format.padx(8, hostid));
        } else if (idString.equalsIgnoreCase("B")) {
            idStr = "Domain B ";
            addr = sprom.getDomainEther(1);
            hostid = sprom.getDomainHostid(1);
            buffer.addElement(idStr + "     " +
                SpFmtPrint.printMacAddr(addr) + "    " +
                Format.padx(8, hostid));
        } else if (idString.equalsIgnoreCase("C")) {
            idStr = "Domain C ";
            addr = sprom.getDomainEther(2);
            hostid = sprom.getDomainHostid(2);
            buffer.addElement(idStr + "     " +
                SpFmtPrint.printMacAddr(addr) + "    " +
                Format.padx(8, hostid));
        } else if (idString.equalsIgnoreCase("D")) {
            idStr = "Domain D ";
            addr = sprom.getDomainEther(3);
            hostid = sprom.getDomainHostid(3);
            buffer.addElement(idStr + "     " +
                SpFmtPrint.printMacAddr(addr) + "    " +
                Format.padx(8, hostid));
        } else if (idString.equalsIgnoreCase("SSC0")) {
            idStr = "SSC0     ";
            addr = sprom.getSsc0Ether();
            hostid = sprom.getSsc0Hostid();
            buffer.addElement(idStr + "     " +
                SpFmtPrint.printMacAddr(addr) + "    " +
                Format.padx(8, hostid));
        } else if (idString.equalsIgnoreCase("SSC1")) {
            idStr = "SSC1     ";
            addr = sprom.getSsc1Ether();
            hostid = sprom.getSsc1Hostid();
            buffer.addElement(idStr + "     " +
                SpFmtPrint.printMacAddr(addr) + "    " +
                Format.padx(8, hostid));
        } else {
            buffer.addElement(idString + ": " + "invalid argument");
        }
        
		return buffer;
    }

    /**
     * A non-null d limits the search to that domain's subtree and to objects inside it. A null d
     * searches the whole hardware database and also accepts the extra short names RP, l2, L1, FT,
     * fan and PS.
     */
    public static Vector inventory (Domain d, String objStr) 
    {
        Class classToUse = 
            (sepromOpsClass == null) ?
                (sepromOpsClass = 
                     classForName("sun.serengeti.seprom.SepromOps")) :
                sepromOpsClass;
        // By default the type filter is the full SepromOps class name, so every SEPROM-bearing
        // node under root is listed; a short object name replaces it with a bare class name such
        // as DramDimm.
        String className = classToUse.getName();

        Vector buffer = new Vector();
        TreeNode root;
        
        if (d != null) {
            root = d.node;
        } else {
            root = Hwdb.getInstance();
        }
        
        if (objStr != null) {
            try {
                try {
                    // A path that resolves replaces the root, so only that node's subtree is
                    // searched; the relative form with a leading // is tried only after the exact
                    // path fails.
                    root = TreeHelper.resolvePath(objStr); // try exact
                } catch (ObjectNotFoundException e) {
                    root = TreeHelper.resolvePath("//" + objStr); // try relative
                }
                if (d != null) {
                    Class domainClassToUse = 
                        (domainClass == null) ? 
                            (domainClass = 
                                 classForName("sun.serengeti.Domain")) : 
                            domainClass;
					// Access is granted only if root has a Domain-class ancestor whose user object
					// is this same Domain instance, compared by reference. Otherwise a single
					// ERROR line is returned.
					TreeNode tmp = root.getAncestor(domainClassToUse);
                    if ((tmp == null) || ((Domain)tmp.getUserObject() != d)) {
                        buffer.addElement(
                            "ERROR: Access to '" + objStr + "' not allowed"
                        );
                        return buffer;
					}
                }
            } catch (ObjectNotFoundException ex) {
                // fall back to known short object names
                if (objStr.equalsIgnoreCase("dram")) {
                    // Reached when both path forms fail, so root stays the domain node or the
                    // database root. dram and ecache are accepted for any caller, but a domain
                    // caller gets an error for every other name.
                    className = "DramDimm";
                } else if (objStr.equalsIgnoreCase("ecache")) {
                    className = "EcacheDimm";
                } else if (d != null) {
                    buffer.addElement("ERROR: Invalid object: " + objStr);
                    return buffer;
                } else if (objStr.equalsIgnoreCase("RP")) {
                    className = "L2Hpu";
                } else if (objStr.equalsIgnoreCase("l2")) {
                    className = "L2Hpu";
                } else if (objStr.equalsIgnoreCase("L1")) {
                    className = "L1Hpu";
                } else if (objStr.equalsIgnoreCase("FT")) {
                    className = "FanHpu";
                } else if (objStr.equalsIgnoreCase("fan")) {
                    className = "FanHpu";
                } else if (objStr.equalsIgnoreCase("PS")) {
                    className = "PsHpu";
                } else {
                    buffer.addElement("ERROR: Invalid object: " + objStr);
                    return buffer;
                }
            }
        }

        // make a list of all matching objects to look for FRU data
        SepromOps[] list =
            (SepromOps[])TreeHelper.getTypeArray(className, root);

        // The result of getTypeArray is cast to SepromOps[]. Null entries and nodes whose place
        // lacks SEPROM power are skipped without any output line.
        for (int i = 0; i < list.length; i++) {
            SepromManufacturing mfr = null;
            SepromUsage usg = null;
            SepromOps obj = list[i];
            if (obj != null && obj.place.hasSepromPower()) {
                mfr = obj.getSepromMfr();
                if (mfr == null) {
                    buffer.addElement(obj.place + ": no seprom data");
                } else {
                    // summary line
                    buffer.addElement(
                        obj.place + ": " + mfr.getSummary()
                    );
                    // The cast and mask keep only the low 32 bits as an unsigned count of seconds,
                    // so a bit pattern of 0x80000000 gives 2147483648 s rather than a negative
                    // number. Multiplying by 1000 gives the milliseconds Date expects.
                    long secs = (long)(mfr.dateOfMan) & 0xffffffffL;
                    Date date = new Date(secs * 1000); // millis
                    buffer.addElement(
                        "    Made on " + date + " by " + 
                            Format.padx(4, mfr.jedecId & 0xffff) + " at " +
                            mfr.location
                    );
                    // Only the ID board adds the chassis serial number and the SepromCPlane
                    // record; each of those lines is left out when its value is null.
                    if (obj instanceof IdBoardHpu) {
                        // include SSN with the idboard data
                        String ssn = 
                            Chassis.getInstance().getSysSerial();
                        if (ssn != null) {
                            buffer.addElement(
                                "    " +
                                    "System Serial Number = " + ssn
                            );
                        }
                        SepromCPlane cplane = getCPlaneRec();
                        if (cplane != null) {
                            buffer.addElement(
                                "   " + cplane.display()
                            );
                        }
                    }
                    // A SepromException here only drops the Signature line; the usage line and the
                    // remaining objects still follow.
                    try {
                        long sig = obj.getSignature();
                        buffer.addElement(
                            "    Signature = " + Format.padx(sig)
                        );
                    } catch (SepromException e) {
						// no signature available, skip it
                    }
                    usg = obj.getSepromUsg();
                    if (usg != null) {
                        buffer.addElement("    " +
                            "Powered on for " + usg.getElapsedTime()
                        );
                    }
                }
            }
        }
        return buffer;
    }

    /**
     * Returns null when the chassis reports no ID board, so callers must check before displaying.
     */
    private static SepromCPlane getCPlaneRec() {
        IdBoardHpu board = Chassis.getInstance().getIdBoard();
        return (board != null ? board.getCPlaneRec() : null);
    }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so
     * inventory need not declare or catch it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }	
 
 }
