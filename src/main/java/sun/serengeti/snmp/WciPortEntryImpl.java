/*
 * Presents one port of a Paroli device as a row of the wciPortTable in the SNMP MIB, keyed by
 * board index, WCI index and the Paroli's own instance number. Each getter first runs
 * checkSecurity and then reads the wrapped Paroli, so status, remote location and tree node info
 * are worked out again on every request. getWciPortTreeNodeInfo also reads the shared table held
 * by the WciPortImpl singleton to find the row that follows this one, so that singleton must exist
 * before it is called.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.DiscoveryData;
import sun.serengeti.Domain;
import sun.serengeti.Paroli;
import sun.serengeti.TestStates;

/**
* This class is used for representing objects of the SNMP MIB.
*/
public class WciPortEntryImpl implements WciPortEntryMBean, SnmpEntry {

    private static final int PORT_STATUS_NOT_INSTALLED = 1;
    private static final int PORT_STATUS_POST_FAILED   = 2;
    private static final int PORT_STATUS_DISABLED      = 3;
    private static final int PORT_STATUS_WAIT_UP       = 4;
    private static final int PORT_STATUS_UP            = 5;
    private static final int PORT_STATUS_UNDER_TEST    = 6;
    private static final int PORT_STATUS_DOWN          = 7;

    private Paroli paroli;
    protected java.lang.Integer boardIndex;
    protected java.lang.Integer wciIndex;
    protected java.lang.Integer portIndex;
    public int slot; // slot built on


    /**
     * The three row index values in board, WCI, port order; getIndexArray hands out this array
     * itself, so a caller that changes it changes this row's index.
     */
    private final int [] indexArray;

    /**
     * boardIndex and wciIndex must be non-null because they are unboxed here; the port index and
     * slot are read once from the Paroli and are not refreshed later.
     */
    public WciPortEntryImpl(Paroli paroli, Integer boardIndex, Integer wciIndex) {
        this.paroli  = paroli;
        this.boardIndex = boardIndex;
        this.wciIndex = wciIndex;
        this.portIndex = new Integer( this.paroli.getInstance()) ;
        this.indexArray = new int[3];
        indexArray[0] = boardIndex.intValue();
        indexArray[1] = wciIndex.intValue();
        indexArray[2] = portIndex.intValue();
        slot = this.paroli.getSlot();
    }

    public int[] getIndexArray() {
        return indexArray;
    }

/**
    Getter for property WciPortRemoteLoc.
    @return Value of property wciPortRemoteLoc.
*/
    public String getWciPortRemoteLoc() throws
    SnmpStatusException {

        checkSecurity();
        final DiscoveryData d = paroli.getRemoteDiscData();
        if ( d == null ) {
            return "unknown:0.0.0";
        }

        // Builds fmnid:tag.agentId.port; for example fmnid 3, a domain whose tag is A, agentId 1
        // and port 2 give 3:A.1.2, and a domain index with no Domain gives X in place of the tag.
        StringBuffer sb = new StringBuffer();
        String domTag = "X";
        Domain dom = Domain.getDomain(d.domainIdx);
        if ( dom != null ) {
            domTag = dom.getTag();
        }

        sb.append(d.fmnid).append(":");
        sb.append(domTag).append(".");
        sb.append(d.agentId).append(".");
        sb.append(d.port);
        return sb.toString();
    }


/**
    Getter for property WciPortParoliDCA.
    @return Value of property wciPortParoliDCA.
*/
    public java.lang.Integer getWciPortParoliDCA() throws
    SnmpStatusException {
        checkSecurity();
        return new Integer(slot);
    }


/**
    Getter for property WciPortStatus.
    @return Value of property wciPortStatus.
*/
    public EnumWciPortStatus getWciPortStatus() throws
    SnmpStatusException {

        checkSecurity();
        // The checks run in priority order, so a failed or running test hides every link state;
        // for example a present port on a valid link that is not up but has a current protocol
        // reports WAIT_UP (4). If no branch matches, 0 is passed on.
        int whichStatus = 0;
        if (paroli.getTestStatus() == TestStates.FAILED_TEST ) {
            whichStatus = PORT_STATUS_POST_FAILED;
        } else if (paroli.getTestStatus() == TestStates.UNDER_TEST ) {
            whichStatus = PORT_STATUS_UNDER_TEST;
        } else if ( ! paroli.isValidLink() ) {
            whichStatus = PORT_STATUS_DISABLED;
        } else if ( !paroli.isPresent() ) {
            whichStatus = PORT_STATUS_NOT_INSTALLED;
        } else if ( paroli.isUp() ) {
            whichStatus = PORT_STATUS_UP;
        } else if ( paroli.currentProtocol != null ) {
            whichStatus = PORT_STATUS_WAIT_UP;
        } else if ( ! paroli.isUp() ) {
            whichStatus = PORT_STATUS_DOWN;
        }

        return new EnumWciPortStatus( whichStatus );

    }



    /**
    Getter for property WciPortFruIndex.
    @return Value of property wciPortFruIndex.
    */
    public java.lang.Integer getWciPortFruIndex() throws
    SnmpStatusException {
        checkSecurity();
        return new Integer(0);
    }

    /**
    Getter for property WciPortTreeNodeInfo.
    @return Value of property wciPortTreeNodeInfo.
    */
    public String getWciPortTreeNodeInfo() throws
    SnmpStatusException {

        checkSecurity();

        // Outside the platform context a fixed placeholder is returned and the table is not read.
        if ( !ScPduFactory.isPlatformContext() ) {
            return "null:null:null:0:null:0:null";
        }

        int[] next_var_index_list = null;
        String next_var_table = "null";
        WciPortEntryMBean[] wciPortTable = WciPortImpl.getInstance().getWciPortTable();

        // The loop stops one short of the end so that i + 1 is always in range; as a result the
        // last row of the table never finds a successor and keeps the null table and index list.
        for ( int i = 0; i < (wciPortTable.length - 1); ++i ) {
            WciPortEntryImpl currentEntry = (WciPortEntryImpl) wciPortTable[i];
            if ( currentEntry.boardIndex.equals(boardIndex) &&
                    currentEntry.wciIndex.equals(wciIndex) &&
                    currentEntry.portIndex.equals(portIndex) ) {

                /* look at next entry in the table */
                WciPortEntryImpl nextEntry = (WciPortEntryImpl) wciPortTable[i + 1];
                // Only the row directly after this one is checked, so the link is made only when
                // rows of the same board and WCI sit next to each other in table order.
                if ( nextEntry.boardIndex.equals( boardIndex ) &&
                        nextEntry.wciIndex.equals( wciIndex ) ) {

                    /* if in the same board and module, this is the variable */
                    next_var_index_list = nextEntry.getIndexArray();
                    next_var_table = "wciPortTable";
                    break;
                }
            }
        }
        return SunScMib.buildTreeNodeInfo( getTreeNodeName(), "null", null, next_var_table, next_var_index_list );

    }



    /**
    Getter for property WciPortIndex.
    @return Value of property wciPortIndex.
    */
    public java.lang.Integer getWciPortIndex() throws
    SnmpStatusException {
        checkSecurity();
        return portIndex;
    }

    /**
    Getter for property WciPortModIndex.
    @return Value of property wciPortModIndex.
    */
    public java.lang.Integer getWciPortModIndex() throws
    SnmpStatusException {
        checkSecurity();
        return wciIndex;
    }

    /**
    Getter for property WciPortBoardIndex.
    @return Value of property wciPortBoardIndex.
    */
    public java.lang.Integer getWciPortBoardIndex() throws
    SnmpStatusException {
        checkSecurity();
        return boardIndex;
    }

    private String getTreeNodeName() {
        return paroli.componentPathname();
    }

    /**
     * When SunScMib says to ignore security every getter proceeds; otherwise access is checked
     * against the slot of the hpu that owns this Paroli's WCI, and any exception from that check
     * ends the getter before it reads port state.
     */
    private void checkSecurity() throws SnmpStatusException {

        if (SunScMib.ignoreSecurity()) {
            return;
        }

        Util.checkSlotAccess(paroli.getWci().getParent().hpu.slot);

    }


}
