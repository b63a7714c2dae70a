/*
 * Acts as the SNMP MIB for a SunFire system controller: init mounts standard MIB-II groups under
 * 1.3.6.1.2.1 and enterprise groups under ENTERPRISE_OID_STRING onto the inherited root tree.
 * Requests arriving through get, getBulk, check and set go to the superclass, and any
 * RuntimeException is handed to Agent.handleUnexpectedException and reported as badValue. getNext
 * is reimplemented. It walks the tree with the ignoreSecurity flag raised, then confirms each
 * object it finds with a normal get, skipping objects that answer noAccess. The static instance
 * lets the static ignoreSecurity() read that flag, so a SunScMib must be constructed before that
 * method is called.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpVarBind;

//
//   Class for monitoring SunFire SC information.
//
public class SunScMib extends SnmpMib implements Serializable {
    //
    //  Used by security mechanism so periodic monitor thread can read
    //
    static private SunScMib instance;

    /**
     * True only while getNext walks the tree through root.getNext. The static ignoreSecurity()
     * reads it through instance, and the finally block in getNext clears it even when the walk
     * throws.
     */
    private boolean ignoreSecurity;

    /**
     * Set only after every group in init is registered, so a second init call returns without
     * registering anything again.
     */
    private boolean isInitialized = false;

    //
    //  Our OID and the OID used for traps
    //
    public static final String ENTERPRISE_OID_STRING =
        "1.3.6.1.4.1.42.2.70";
    /**
     * The trap OIDs below are this base plus arcs 1 to 20; the base itself is arc 18 under
     * ENTERPRISE_OID_STRING.
     */
    public static final String TRAP_BASE_OID_STRING =
        "1.3.6.1.4.1.42.2.70.18";

    //
    //  Trap OIDs
    //
    public static final SnmpOid BOARD_PRESENCE_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".1");

    public static final SnmpOid SLOT_ASSIGNMENT_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".2");

    public static final SnmpOid ACL_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".3");

    public static final SnmpOid BOARD_STATUS_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".4");

    public static final SnmpOid NODE_MEMBERSHIP_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".5");

    public static final SnmpOid OVER_TEMP_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".6");

    public static final SnmpOid FRU_FAILURE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".7");

    public static final SnmpOid WCI_LINK_FAILURE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".8");

    public static final SnmpOid DOMAIN_STATE_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".9");

    public static final SnmpOid SC_FAILOVER_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".10");

    public static final SnmpOid CLOCK_FAILOVER_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".11");

    public static final SnmpOid PLATFORM_LOGHOST_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".12");

    public static final SnmpOid SC_ALIVE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".13");

    public static final SnmpOid CHASSIS_COMMUNITY_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".14");

    public static final SnmpOid DOMAIN_COMMUNITY_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".15");

    public static final SnmpOid CHASSIS_TRAP_HOST_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".16");

    public static final SnmpOid DOMAIN_LOG_HOST_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".17");

    public static final SnmpOid DOMAIN_TRAP_HOST_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".18");

    public static final SnmpOid SLOT_AVAILABILITY_CHANGE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".19");

    public static final SnmpOid COD_LOG_UPDATE_TRAP_OID =
        new SnmpOid(TRAP_BASE_OID_STRING + ".20");

    //
    //  Tables data
    //
    public final static String CHASSIS_TABLE_NAME = "chassisTable";
    public final static String SLOT_TABLE_NAME = "slotTable";
    public final static String FRU_TABLE_NAME = "fruTable";
    public final static String CPU_BOARD_TABLE_NAME = "cpuBoardTable";
    public final static String IO_BOARD_TABLE_NAME = "ioBoardTable";
    public final static String L2_BOARD_TABLE_NAME = "l2BoardTable";
    public final static String CPU_MOD_TABLE_NAME = "cpuModTable";
    public final static String DIMM_TABLE_NAME = "dimmTable";
    public final static String ECACHE_TABLE_NAME = "ecacheTable";
    public final static String FAN_TABLE_NAME = "fanTable";
    public final static String PS_TABLE_NAME = "psTable";
    public final static String SC_TABLE_NAME = "scTable";
    public final static String WCI_MOD_TABLE_NAME = "wciModTable";
    public final static String WCI_PORT_TABLE_NAME = "wciPortTable";
    public final static String DOMAIN_TABLE_NAME = "domainTable";
    public final static String COD_RESOURCE_TABLE_NAME = "codResourceTable";
    public final static String COD_LOG_TABLE_NAME = "codLogTable";

    /**
     * buildTreeNodeInfo substitutes this for a table name when that name or its indices are null.
     */
    public final static String NULL_TABLE_NAME = "null";
    /**
     * Equals buildTreeNodeInfo(null, null, null, null, null). A null bundle name concatenates as
     * the text null, both table names become NULL_TABLE_NAME, and each null index array formats as
     * 0:null.
     */
    public final static String DOMAIN_VIEW_TREE_NODE_INFO =
        "null:null:null:0:null:0:null";

    //
    //  Local methods
    //

    public SunScMib() {
        mibName = "SunScMib";
        // Each construction replaces the static instance, so the static ignoreSecurity() reads the
        // flag of the most recently built MIB.
        instance = this;
    }

    /**
     * Registering this MIB with an MBeanServer always fails, because this method throws before
     * returning a name.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name) {
        //
        //  No JDMK support
        //
        throw new UnsupportedOperationException("SNMP only, no JDMK support");
    }

    /**
     * Returns true while getNext has the flag raised, or for any caller outside the SNMP adaptor's
     * thread. It reads instance without a null check, so a SunScMib must already exist.
     */
    static protected boolean ignoreSecurity() {
        //
        //  Check for special flag to bypass security check
        //
        if (instance.ignoreSecurity)
            return(true);

        //
        //  Calls from threads other than the SNMP agent thread bypass
        //  the security check.  There is one SNMP agent thread handling
        //  all SNMP requests.
        //
        if (Agent.getSnmpAdaptorServer().getThread() !=
            Thread.currentThread())
            return(true);

        //
        //  Call from the SNMP agent thread.  Security needs
        //  to be checked.
        //
        return(false);
    }

    /**
     * Status exceptions from the superclass pass through unchanged; only a RuntimeException is
     * logged and turned into badValue, so the agent answers with an SNMP error. getBulk, check and
     * set below follow the same pattern.
     */
    public void get(Vector varBindList, int maxPduSize)
    throws SnmpStatusException {
        try {
            super.get(varBindList, maxPduSize);
        } catch (RuntimeException e) {
            Agent.handleUnexpectedException("SunScMib.get: ", e);

            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    /**
     * Returns true when oid lies inside one of eight enterprise groups whose walks get extra
     * handling in getNext. The OID needs at least ten arcs: the nine of ENTERPRISE_OID_STRING,
     * then the group arc. For example, 1.3.6.1.4.1.42.2.70.12.1 gives true and
     * 1.3.6.1.4.1.42.2.70.13.1 gives false because arc 13 is not listed. 1.3.6.1.4.1.42.2.70 gives
     * false because it has only nine arcs.
     */
    private boolean isSpecialTableOid(SnmpOid oid) {
        //
        //  Don't special handle anything with a short OID
        //
        if (oid.getLength() < 10)
            return false;

        //
        //  Check for 1.3.6.1.4.1.42.2.70.n
        //
        long	thisOid[] = oid.longValue(false);

        // Arc 8 is tested first, so most OIDs outside the enterprise subtree are rejected after
        // one comparison; the remaining prefix arcs are then confirmed one by one.
        if (thisOid[8] != 70)
            return false;

        if (thisOid[0] != 1)
            return false;
        if (thisOid[1] != 3)
            return false;
        if (thisOid[2] != 6)
            return false;
        if (thisOid[3] != 1)
            return false;
        if (thisOid[4] != 4)
            return false;
        if (thisOid[5] != 1)
            return false;
        if (thisOid[6] != 42)
            return false;
        if (thisOid[7] != 2)
            return false;

        //
        //  Only certain tables are special handled
        //
        switch ((int)thisOid[9]) {
          // These arcs match the groups that init registers under 2, 4, 5, 7, 8, 9, 12 and 16:
          // slots, CPU board, IO board, CPU module, DIMM, Ecache, Domain and FRU.
          case 2:
          case 4:
          case 5:
          case 7:
          case 8:
          case 9:
          case 12:
          case 16:
            return true;

          default:
            return false;
        }
    }

    /**
     * Advances varBind in place to the next object that passes a checked get. Each pass finds the
     * successor with the flag raised, then repeats a normal get on it. A noAccess answer moves
     * varBind onto that successor and loops, so unreadable objects are skipped one at a time. Any
     * other status, and any exception from root.getNext, leaves the method.
     */
    private void getNext(SnmpVarBind varBind)
    throws SnmpStatusException {
        while (true) {
            //
            //  Do not perform security checks on these calls
            //
            ignoreSecurity = true;

            SnmpVarBind	newbind;

            // The finally keeps the flag from staying raised if the tree walk throws, which would
            // make ignoreSecurity() return true for every later request.
            try {
                newbind = root.getNext(varBind.oid.longValue(), 0);
            } finally {
                ignoreSecurity = false;
            }

            //
            //  Check for table (at 9) being spanned on a special
            //  table.  If so return the new binding as is.
            //
            try {
                // Outside platform context, stepping out of a listed group returns the first item
                // of the next group as is, once the security-checked get allows it.
                if (ScPduFactory.isPlatformContext() == false &&
                    isSpecialTableOid(varBind.oid)) {
                    // Arc 9 is the enterprise group number, taken from the original request OID
                    // and from the successor. If the checked get below throws, control drops out
                    // through the catch, and the same successor is checked again on the normal
                    // path, where noAccess leads to skipping it.
                    if (varBind.oid.getOidArc(9) != newbind.oid.getOidArc(9)) {
                        root.get(newbind.oid.longValue(), 0);
                        varBind.oid = newbind.oid;
                        varBind.value = newbind.value;
                        return;
                    }
                }
            } catch (SnmpStatusException e) {
                //
                //  Not in a tabular row, just return what we found
                //
            }

            //
            //  Got the data now get it for real
            //
            varBind.oid = newbind.oid;
            varBind.value = newbind.value;

            // This get runs with the flag cleared, so checks apply. Its returned value is
            // discarded, since varBind already holds the value found by the walk.
            try {
                root.get(varBind.oid.longValue(), 0);
            } catch (SnmpStatusException e) {
                // varBind.oid already points at the rejected object, so the next pass starts its
                // search after it and the loop keeps moving forward.
                if (e.getStatus() == SnmpStatusException.noAccess) {
                    //
                    //  Try again for the next oid
                    //
                    continue;
                } else {
                    throw e;
                }
            }

            //
            //  Got it, return the data
            //
            return;
        }
    }

    /**
     * Processes the bindings in request order; i holds the 0-based position of the current one. A
     * RuntimeException from any binding is logged and aborts the whole request with badValue.
     */
    public void getNext(Vector varBindList, int maxPduSize)
    throws SnmpStatusException {
        int		i;

        i = 0;

        Enumeration e = varBindList.elements();

        while (e.hasMoreElements()) {
            SnmpVarBind varBind = (SnmpVarBind)e.nextElement();

            try {
                getNext(varBind);
            } catch(SnmpStatusException x) {
                // With maxPduSize 0, the first failure ends the request and carries the 1-based
                // position; a failure on the third binding gives index 3. Otherwise the binding is
                // marked endOfMibView and the remaining ones are still processed.
                if (maxPduSize == 0)
                    throw new SnmpStatusException(x, i + 1);

                varBind.value = SnmpVarBind.endOfMibView;
            } catch (RuntimeException x) {
                Agent.handleUnexpectedException("SunScMib.getNext: ", x);
                throw new SnmpStatusException(SnmpStatusException.badValue);
            }
            i++;
        }
    }

    public void getBulk(Vector varBindList, int nonRepeat, int maxRep, int maxPduSize) 
    throws SnmpStatusException {
        try {
            super.getBulk(varBindList, nonRepeat, maxRep, maxPduSize);
        } catch (RuntimeException e) {
            Agent.handleUnexpectedException("SunScMib.getBulk: ", e);

            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public void check(Vector varBindList)
    throws SnmpStatusException {
        try {
            super.check( varBindList);
        } catch (RuntimeException e) {
            Agent.handleUnexpectedException("SunScMib.check: ", e);

            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    public void set(Vector varBindList, int maxPduSize)
    throws SnmpStatusException {
        try {
            super.set(varBindList, maxPduSize);
        } catch (RuntimeException e) {
            Agent.handleUnexpectedException("SunScMib.set: ", e);

            throw new SnmpStatusException(SnmpStatusException.badValue);
        }
    }

    //
    //  This method adds UDP, TCP, SNMP, IP, system, etc
    //  support to the generated code.
    //
    public void init()
    throws IllegalAccessException {
        // Binds each Meta group to a new Impl built on this MIB, then mounts it on the root tree:
        // eight MIB-II groups under 1.3.6.1.2.1 and sixteen enterprise groups under
        // ENTERPRISE_OID_STRING. The Impl constructors run here, so code that relies on their
        // static instances, such as SystemControllerImpl.addEntry, needs init to have run first.
        if (isInitialized)
            return;
        //
        //  UDP
        //
        UdpMeta 	udp = new UdpMeta(this);

        udp.setInstance(new UdpImpl(this));

        // setInstance comes before registerNode in every block, so a group is not reachable from
        // the root while its implementation is still unset.
        root.registerNode("1.3.6.1.2.1.7", udp);

        //
        //  TCP
        //
        TcpMeta		tcp = new TcpMeta(this);

        tcp.setInstance(new TcpImpl(this));

        root.registerNode("1.3.6.1.2.1.6", tcp);

        //
        //  ICMP
        //
        IcmpMeta	icmp = new IcmpMeta(this);

        icmp.setInstance(new IcmpImpl(this));

        root.registerNode("1.3.6.1.2.1.5", icmp);

        //
        //  IP
        //
        IpMeta		ip = new IpMeta(this);

        ip.setInstance(new IpImpl(this));

        root.registerNode("1.3.6.1.2.1.4", ip);

        //
        //  AT
        //
        AtMeta		at = new AtMeta(this);

        at.setInstance(new AtImpl(this));

        root.registerNode("1.3.6.1.2.1.3", at);

        //
        //  Interfaces
        //
        InterfacesMeta	interfaces = new InterfacesMeta(this);

        interfaces.setInstance(new InterfacesImpl(this));

        root.registerNode("1.3.6.1.2.1.2", interfaces);

        //
        //  System
        //
        SystemMeta	system = new SystemMeta(this);

        system.setInstance(new SystemImpl(this));

        root.registerNode("1.3.6.1.2.1.1", system);

        //
        //  SNMP
        //
        SnmpMeta	snmp = new SnmpMeta(this);

        snmp.setInstance(new SnmpImpl(this));

        root.registerNode("1.3.6.1.2.1.11", snmp);

        //
        //  FRU
        //
        FruMeta		fru = new FruMeta(this);

        fru.setInstance(new FruImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.16", fru);

        //
        //  Ecache
        //
        EcacheMeta	ecache = new EcacheMeta(this);

        ecache.setInstance(new EcacheImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.9", ecache);

        //
        //  Dimm
        //
        DimmMeta	dimm = new DimmMeta(this);

        dimm.setInstance(new DimmImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.8", dimm);

        //
        //  CPU Module
        //
        CpuModMeta	cpuMod = new CpuModMeta(this);

        cpuMod.setInstance(new CpuModImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.7", cpuMod);

        //
        //  L2 Board
        //
        L2BoardMeta	l2Board = new L2BoardMeta(this);

        l2Board.setInstance(new L2BoardImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.6", l2Board);

        //
        //  IO Board
        //
        IoBoardMeta	ioBoard = new IoBoardMeta(this);

        ioBoard.setInstance(new IoBoardImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.5", ioBoard);

        //
        //  CPU Board
        //
        CpuBoardMeta	cpuBoard = new CpuBoardMeta(this);

        cpuBoard.setInstance(new CpuBoardImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.4", cpuBoard);

        //
        //  COD
        //
        CodMeta		cod = new CodMeta(this);
        CodImpl 	codImpl = new CodImpl(this);
        // The one CodImpl object is stored both through the static CodImpl.setInstance and in the
        // group, so static lookups and SNMP requests reach the same object.
        CodImpl.setInstance(codImpl);

        cod.setInstance(codImpl);

        root.registerNode("1.3.6.1.4.1.42.2.70.19", cod);

        //
        //  Chassis
        //
        ChassisMeta	chassis = new ChassisMeta(this);

        chassis.setInstance(new ChassisImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.1", chassis);

        //
        //  System Controller
        //
        SystemControllerMeta	sc = new SystemControllerMeta(this);

        sc.setInstance(new SystemControllerImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.15", sc);

        //
        //  Power Supply
        //
        PowerSupplyMeta	powerSupply = new PowerSupplyMeta(this);

        powerSupply.setInstance(new PowerSupplyImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.14", powerSupply);

        //
        //  Fan
        //
        FanMeta		fan = new FanMeta(this);

        fan.setInstance(new FanImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.13", fan);

        //
        //  Domain
        //
        DomainMeta	domain = new DomainMeta(this);

        domain.setInstance(new DomainImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.12", domain);

        //
        //  Wci Port
        //
        WciPortMeta	wciPort = new WciPortMeta(this);

        wciPort.setInstance(new WciPortImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.11", wciPort);

        //
        //  Wci
        //
        WciMeta		wci = new WciMeta(this);

        wci.setInstance(new WciImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.10", wci);

        //
        //  Slots
        //
        SlotsMeta	slots = new SlotsMeta(this);

        slots.setInstance(new SlotsImpl(this));

        root.registerNode("1.3.6.1.4.1.42.2.70.2", slots);

        //
        //  Init done
        //
        isInitialized = true;
    }

    /**
     * Formats an index list as its count, a colon, then the values joined by commas, so {3, 7, 1}
     * gives 3:3,7,1. A null or an empty array both give 0:null, so the two cannot be told apart in
     * the result.
     */
    private static String formatIndices(int[] indices) {
        if (indices == null || indices.length == 0)
            return "0:null";

        StringBuffer	buf = new StringBuffer();

        buf.append(indices.length);

        buf.append(":");

        for (int i = 0; i < indices.length; i++) {
            buf.append(indices[i]);

            if (i != indices.length - 1)
                buf.append(",");
        }

        return buf.toString();
    }

    /**
     * Joins five colon-separated fields in this order: bundle name, index table name, AgBlock
     * table name, then the index list and the AgBlock list in formatIndices form. For example,
     * bundle b, table slotTable, indices {1, 2} and two nulls give b:slotTable:null:2:1,2:0:null.
     * Each list contains its own colon, so the string has seven colon-separated parts.
     */
    public static String
        buildTreeNodeInfo(
            String bundleName,
            String indexTableName,
            int[] indices,
            String agBlockTableName,
            int[] agBlockIndices)
    {
        //
        //  Index or AgBlockVars table missing
        //
        if (indexTableName == null                  ||
            indices == null)
            indexTableName = NULL_TABLE_NAME;

        // A table name is replaced when either it or its indices are null, but the indices are
        // formatted on their own. A null name with indices {4} gives null for the name and 1:4 for
        // the list.
        if (agBlockTableName == null                ||
            agBlockIndices == null)
            agBlockTableName = NULL_TABLE_NAME;

        return
            bundleName                              + ":" +
            indexTableName                          + ":" +
            agBlockTableName                        + ":" +
            formatIndices(indices)                  + ":" +
            formatIndices(agBlockIndices);
    }
}
