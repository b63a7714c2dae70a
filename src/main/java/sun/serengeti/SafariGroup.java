/*
 * Models a group of two Safari ports that belong to one SBBC on a board. It keeps a failed bitmap
 * and a disabled bitmap for the ports, reads each port's agent and port status through its Spd
 * objects, and turns those values into display strings, combined test states and blacklist
 * answers. initPostStructs first initializes the SRAM and then calls the subclass fillPostStructs,
 * which can use fillPostStructs(Sram) to clear the bitmaps and recover the SRAM. resetPortFailed
 * later rebuilds both bitmaps from each port's status. Power, probing, JTAG, error handling and
 * agent IDs are left to abstract methods, and PDA updates go to the SRAM of the domain's I/O
 * board.
 */
package sun.serengeti;

import java.util.Vector;

import sun.serengeti.errors.ErrorManagement;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeName;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreeUserObject;

/********************************************************************************
 * Abstract class for a Safari group.
 * A Safari group will be populated by Safari ports.
 */
public abstract class SafariGroup
    implements ErrorManagement, TestStates, TreeName, TreeUserObject, ComponentNames
{
    //
    // Constants for POST test types
    //
    public static final int POST_BOARD_TEST = 0;
    /**
     * Values stored in postType; isPortNotUsable and isAllNotUsable only distinguish POST_CPU_TEST
     * from the others.
     */
    public static final int POST_CPU_TEST = 1;
    public static final int POST_IO_TEST = 2;
    public static final int POST_DOMAIN_TEST = 3;
    public static final int POST_GLOBAL_DOMAIN_TEST = 4;

    /*
     Bit maps of failed and disabled ports; bit n stands for port n.
     */
    protected int portFailed;
    protected int portDisabled;
    /**
     * Masks for ports 0 and 1 in the bitmaps. ALL_FAILED is 3, both bits set, and isAllDisabled
     * also uses it as the both-ports mask for portDisabled.
     */
    protected static final int PORT_A_FAILED = 1;
    protected static final int PORT_B_FAILED = 2;
    protected static final int ALL_FAILED = PORT_A_FAILED|PORT_B_FAILED;

    /** Mask for Agent ID (AID) to get the actual Safari ID (SAF). */
    public static final byte SAF_ID_MASK = (byte) 0x1F;     // safari id

    /** Mask to get the actual node number of the Safari ID. */
    public static final byte NODE_MASK = (byte) 0x1F;       // node field

    /** Shift count to put the node number in the correct position. */
    public static final byte NODE_SHIFT = (byte) 5;

    /** Used to flag that no good port was found. */
    public static final int NO_GOOD_PORT = (byte) -1;

    /** The HPU that owns this Safari group. */
    public RepeaterHpu hpu;

    /** The SBBC that owns this Safari group. */
    public SbbcGroup sbbcGroup;

    /**
     * Index 0 or 1 is the port within this group; the board-wide port number is
     * sbbcGroup.instance*2 + index. setSpdPortFailed, isAgentUsable and updateSpdEntryInPda allow
     * an entry to be null; the display and status readers dereference it directly.
     */
    public Spd[] spd = new Spd[2];    // Safari Port Data. Index is actually Safari port index.

    /**
     * Read only by hwPathname, as a prefix when this group is not in the tree; nothing in this
     * class assigns it.
     */
    String alias;

    /** An object that keeps track of the post tests, and their status. */
    public PostTestList postTestList;

    /** The kind of POST test for this group of Safaris. */
    public int postType;

    /** Test state of this Safari group. */
    private int testState;

    /** Corresponding node in the safari hierarchy tree. */
    private TreeNode node;

    /**
     * sbbcGroup must be non-null because hpu is taken from it; spd entries, postTestList and the
     * tree node are all assigned later, and the group starts as NOT_TESTED.
     */
    SafariGroup( SbbcGroup sbbcGroup )
    {
        this.sbbcGroup = sbbcGroup;
        hpu = sbbcGroup.hpu;
        testState = NOT_TESTED;
    }

    public byte getSpdBrdType( int portNum )
    {
        // Casts hpu to L1Hpu, so calling this on a group owned by any other Hpu type throws
        // ClassCastException.
        return ( (L1Hpu) hpu ).getSpdBrdType( portNum );
    }

    public byte getSpdPortType( int portNum )
    {
        // The base returns 0 for every port; subclasses override this and getSafariType when they
        // have a real value.
        return 0;
    }

    public int getSafariType()
    {
        return 0;
    }

    /*
    Return String describing agent state from the blacklist bit of its status
    */
    public String dispBlacklistStatus(int s)
    {

        // Blacklisted and chassis-disabled agents both show the disabled label, COD-disabled shows
        // the literal "Cod-dis", and every other status, including failed or unpopulated, shows
        // the enabled label.
        switch(s) {
            case Spd.SPD_BLACKLISTED:
            case Spd.SPD_CHSDISABLED:
                return(Msg.getMessage("SafariGroup.disabled"));
            case Spd.SPD_CODDISABLED:
                return("Cod-dis");
            default:
                return(Msg.getMessage("SafariGroup.enabled"));
        }

    }

    // compute "pending state" for proposed state changes
    // denoted by a row of - in the GUI. returns - or pending state as appropriate.

    public String getPendStat(boolean isCurrentlyDisabled, int testStatus)
    {

        // no change pending when the requested state matches the current one

        if(isCurrentlyDisabled ==
            (testStatus == Spd.SPD_BLACKLISTED || testStatus == Spd.SPD_CHSDISABLED)) {
            // Example: getPendPortStatus passes true when the port is on either blacklist. If SRAM
            // still holds SPD_PASS, true differs from false, so the code falls through and returns
            // the disabled label as the pending change. If SRAM holds SPD_BLACKLISTED, the two
            // sides match and "-" is returned.
            return("-");
        }

        // delta detected, either Disable or Map In pending

        return(isCurrentlyDisabled ? Msg.getMessage("SafariGroup.disabled") : Msg.getMessage("SafariGroup.enabled"));

    }

    // Convert POST states to Pass or Fail
    public String status2PassFail(int testStatus)
    {

        // SPD_FATAL is folded into the fail label, and any status not listed here reads as
        // untested.
        switch(testStatus) {

            case Spd.SPD_PASS:
                return(Msg.getMessage("SafariGroup.pass"));

            case Spd.SPD_FAIL:
            case Spd.SPD_FATAL:
                return(Msg.getMessage("SafariGroup.fail"));

            case Spd.SPD_CHSDISABLED:
                return(Msg.getMessage("SafariGroup.chs"));

            default:
                return(Msg.getMessage("SafariGroup.untest"));

        }

    }

    // get local port name

    public String nomenPort(int i)
    {
        // Callers pass the board-wide index, so the ports of SBBC instance 1 are shown as P2 and
        // P3.
        return("P"+i);
    }

    public void initTesterDcb(CpuSafariGroup tester)
    {
    }

    public void pollHotPlugActivity()
        throws FailedHwException
    {
    }

    /**
     * These status collectors add nothing in the base class; only getGenericPortStatus fills ret
     * here.
     */
    public void getMemoryStatus(Vector ret)
    {
    }

    public void getIoBusStatus(Vector ret)
    {
    }

    public void getIoCardStatus(Vector ret)
    {
    }

    public void getIoCardInfo(Vector ret)
    {
    }

    public void getGenericPortStatus(Vector ret)
    {
        // Appends one six-column row per port, port 0 first, each built by getPortStatus.
        for (int i=0;i<2;i++ )
        {
            ret.addElement(getPortStatus(i));
        }
    }

    public String[] getPortStatus(int pIndex)
    {
        // Example: SBBC instance 1 and pIndex 1 give linCoord 3, which is shown as "P3".
        int linCoord = (sbbcGroup.instance*2) + pIndex;
        String boardIndex = hpu.place.toString();
        String portName = nomenPort(linCoord);
        // Each of these getters reads the agent status from SRAM on its own. A failed read only
        // turns that one column into the unknown label, and the row is still built.
        String powerState = getCurPortStatus(pIndex);
        String pendState = getPendPortStatus(pIndex);
        String passFail = getCurPostStatus(pIndex);
        String portDescription = getPortDescription(pIndex);

        // The position of each entry is the row layout: board place, port name, current state,
        // pending state, pass/fail, description.
        String[] ret =
        {
            boardIndex,
            portName,
            powerState,
            pendState,
            passFail,
            portDescription
        };

        return(ret);
    }

    public String getCurPortStatus(int pIndex)
    {
        // pIndex must be 0 or 1 and spd[pIndex] must be set, because it is dereferenced without a
        // check.
        Spd spd = this.spd[pIndex];
        byte portStatus;
        try {
            portStatus = spd.spdGetAgentStatus();
        } catch (SramException e) {
            // The read error is logged with the port name as a prefix, and the unknown label
            // replaces the state. The port-failed bitmap is not touched here, unlike in getStatus.
            String prefix = spd.getPortName() + ": ";
            Chassis.logErrorSCProc( prefix + e);
            return(Msg.getMessage("SafariGroup.unknown"));
        }

        return(dispBlacklistStatus(portStatus));

    }

    public String getPendPortStatus(int pIndex)
    {
        Spd spd = this.spd[pIndex];
        byte portStatus;
        try {
            portStatus = spd.spdGetAgentStatus();
        } catch (SramException e) {
            String prefix = spd.getPortName() + ": ";
            Chassis.logErrorSCProc( prefix + e);
            return(Msg.getMessage("SafariGroup.unknown"));
        }

        // Compares the blacklist state with the agent status in SRAM. A port counts as disabled
        // when portInBlackList returns anything other than NOT_BLACKLISTED, so a SEPROM listing
        // and an NVCI listing count the same.
        return(getPendStat(portInBlackList(pIndex) != PostChs.NOT_BLACKLISTED, portStatus));
    }

    public String getCurPostStatus(int pIndex)
    {
        Spd spd = this.spd[pIndex];
        byte portStatus;
        try {
            portStatus = spd.spdGetAgentStatus();
        } catch (SramException e) {
            String prefix = spd.getPortName() + ": ";
            Chassis.logErrorSCProc( prefix + e);
            return(Msg.getMessage("SafariGroup.unknown"));
        }

        return(status2PassFail(portStatus));
    }

    public String getPortDescription(int pIndex)
    {
        Spd spd = this.spd[pIndex];
        byte portStatus;

        try {
            portStatus = spd.spdGetAgentStatus();
            // Unpopulated ports return the empty label before the subclass lookup, so getPortDescr
            // is only reached after a successful read of a populated port.
            if (portStatus == Spd.SPD_UNPOP) {
                return(Msg.getMessage("SafariGroup.empty"));
            } else {
                return(getPortDescr(pIndex));
            }
        } catch (SramException e) {
            String prefix = spd.getPortName() + ": ";
            Chassis.logErrorSCProc( prefix + e);
            return(Msg.getMessage("SafariGroup.unknown"));
        }

    }

    public String getPortDescr(int pIndex)
    {
        // Default for subclasses that have no description of their own.
        return(Msg.getMessage("SafariGroup.unknown"));
    }

    public abstract void queueSepromEvent(int portNum);

    public void initPostStructs(Sram sram)
        throws SramException, FailedHwException
    {
        //
        // Initialize the SRAM, then fill the POST structures from it.
        //
        try {
            // If initialization fails, both ports are marked failed before the exception is
            // rethrown, so isAllFailed is true for any caller that catches it.
            sram.initialize();
        } catch (SramException e) {
            portFailed = ALL_FAILED;
            throw e;
        }
        // Reached only after a successful initialize.
        fillPostStructs();
    }
    /**
     * Called by initPostStructs(Sram) after the SRAM is initialized; subclasses supply their own
     * Sram to the protected overload below.
     */
    public abstract void fillPostStructs() throws SramException;

    protected void fillPostStructs(Sram sram) throws SramException
    {
        // Clears both bitmaps before recovery so bits from an earlier pass do not carry over. A
        // failed recover sets both ports failed again and rethrows.
        portFailed = 0;
        portDisabled = 0;
        try {
            sram.recover();
        } catch (SramException e) {
            portFailed = ALL_FAILED;
            throw e;
        }
    }

    //
    // Return the domain (if any) that the HPU is attached to.  If none,
    // use the isolatedDomain
    //
    protected Domain getDomain()
    {
        Domain domain = hpu.getDomain();
        if (domain == null) {
            domain = IsolatedDomain.getInstance();
        }
        return domain;
    }

    public String getName(boolean parenthesize)
    {
        // Keeps the simple class name. Example: a CpuSafariGroup instance gives "CpuSafariGroup",
        // or "(CpuSafariGroup)" when parenthesize is true.
        String str = getClass().getName();

        str = str.substring(str.lastIndexOf(".")+1);
        str = parenthesize ? "("+str+")": str;

        return( str);
    }

    public String hwPathname()
    {
        try {
            // Every branch ends in ": " so the result can be used directly as a message prefix.
            return( TreeHelper.getPathForObject( this) + ": ");
        } catch (ObjectNotFoundException oe) {
            // not in the tree: fall back to the alias, or the class name
            if (alias != null) {
                // Example: alias "IO" on SBBC instance 1 gives "IO1: ".
                return( alias + sbbcGroup.instance + ": ");
            } else {
                return(getName(false) + ": ");
            }
        }
    }

    //
    // Delegates ring inspection to the SBBC.
    //
    void inspectRings()
        throws CommException
    {
        // CommException from the SBBC propagates unchanged to the caller.
        sbbcGroup.sbbc.inspectRings();
    }

    /********************************************************************
    * Get the component ids
    ********************************************************************/
    public int getComponentId(int compId, int portId)
    {
        return sbbcGroup.sbbc.getComponentId(compId, portId);
    }

    protected abstract void jtagPreInitialize();

    protected abstract void jtagInitialize();

    public abstract void probeSafariGroup()
        throws HpuFailedException;

    public abstract void prepareSafariGroup()
        throws HpuFailedException;

    public abstract void addEnvironmentals();

    /** Get the name of the Flash image for this Safari group. */
    public abstract String getFlashImageName();

    /** The type of SRAM used by this Safari group. */
    public abstract byte     getIoSramType();

    public abstract boolean testLBist()
        throws HpuFailedException, JtagException;

    /********************************************************************
    * Enable/Disable Safari port(s)
    ********************************************************************/
    public abstract void setLocalSafariPort(int port, boolean enable)
        throws FailedHwException;

    /********************************************************************
    * Prepare Safari reset
    ********************************************************************/
    public void prepareSafariReset(int port) {}

    /********************************************************************
    * Set or reset a specified bit in the reset control register
    ********************************************************************/
    public void setResetControlBroadcastBit(boolean turnOn, int whichBit)
        throws FailedHwException
    {
        // whichBit is the shift applied to the port mask before it is written. Value 18 writes a
        // single bit. Values 20 and 24 write one bit per port that is both present and usable.
        // Example: whichBit 20 with both ports usable gives bits 3, so 3 << 20 is written; with
        // only port 1 usable and whichBit 24, 2 << 24 is written. turnOn is passed inverted to
        // setDeviceResetControl.
        RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;
        try {
            int bits = 0;

            switch (whichBit) {
            case 18:
                bits = 1;
                break;
            case 20:
            case 24:
                // "bits" is a bit map where each bit corresponds to
                // a port that is present and usable
                bits = 0;
                for (int i = 0; i <= 1; i++) {
                    if (asicPresent(i) && isAgentUsable(i))
                        bits |= 1 << i;
                }

                // If no bits are set, bail from the routine ---
                // no resets need be sent
                if (bits == 0) {
                    // When neither port qualifies, the register is not written at all.
                    return;
                }
                break;

            default:
                // Any whichBit other than 18, 20 or 24 is rejected with IllegalParameterException.
                throw new IllegalParameterException("RepeaterSbbcAsic.setResetControlBit: "+
                    "whichBit="+whichBit);
            }

            sbbc.setDeviceResetControl(bits << whichBit, !turnOn);

        } catch (CommException e) {
            // A communication failure is rethrown as FailedHwException, carrying the original
            // exception text.
            throw new FailedHwException("RepeaterSbbcAsic.setResetControlBit: " + e);
        }
    }

    /********************************************************************
    * Query power state of Safari port(s)
    ********************************************************************/
    public abstract boolean getPower( int safPort )
        throws HpuFailedException;

    public boolean getPower() throws HpuFailedException
    {
        // Passes -1 as the port; what -1 selects is decided by the subclass implementation.
        return getPower( -1);
    }

    /********************************************************************
    * Set Safari port power
    ********************************************************************/
    public abstract void setPower( int safPort, boolean enable)
        throws HpuFailedException;

    public void setPower( boolean enable)  throws HpuFailedException
    {
        // Same -1 convention as getPower().
        setPower( -1, enable);
    }
    public abstract CpuSafariGroup findTester();

    /********************************************************************
    * Set this Safari Group's postType to the correct type:
    * POST_BOARD_TEST, POST_CPU_TEST, POST_IO_TEST, or POST_DOMAIN_TEST.
    ********************************************************************/
    public abstract void setPostType();

    /*
    Prints the status of each port to STDOUT.
    */

    public void displayPortStatus(Domain targPost)
    {
        // powerState is checked on each pass, and when it is false nothing is printed for either
        // port.
        for(int i = 0; i < 2; i++) {
            if(hpu.powerState == true)
                {
                    displayPortStatus(i, targPost);
                }
        }
    }

    /**
     *  Print information about one Safari port.
     */
    public void displayPortStatus(int port)
    {
        // A failed read prints nothing and only marks the port failed.
        try {
            StdIO.println(getPrefix(port)+
                spd[port].spdGetPortStatusString());
        } catch (SramException e) {
            setPortFailed(port);
        }
    }
    public void displayPortStatus(int port, Domain targPost)
    {
        try {
            // The status string is read from SRAM twice, once for the console and once for the
            // log. If the second read fails, the console line has already been printed but the log
            // entry is lost; either failure marks the port failed.
            StdIO.println(getPrefix(port)+
                spd[port].spdGetPortStatusString());
            logPostMessage(targPost, getPrefix(port)+
                spd[port].spdGetPortStatusString());
        } catch (SramException e) {
            // only report the error when the port is powered on
            if( hpu.powerState == true)
                StdIO.println(e.toString());
            setPortFailed(port);
        }
    }

    // fire into logging domain, where appropriate.

    public void logPostMessage(Domain targPost, String msg) {
        // With no domain the message goes to the chassis-level POST log; both paths use level 2.
        if(targPost == null) {
            Chassis.logNoticePOST(msg, 2);
        }
        else {
            targPost.logNoticePOST(msg, 2);
        }
    }

    /**
     * Can throw SramException, which is why the callers above wrap getPrefix in try blocks.
     */
    public abstract String getPrefix(int port) throws SramException;

    /********************************************************************
    * Access to the safari group node in the tree
    ********************************************************************/
    public void setNode(TreeNode nd)
    {
        // getNode returns null until this is called.
        node = nd;
    }

    public TreeNode getNode() { return node; }

    /*****************************************************************************
    * A wrapper around the getStatus() method.  This method returns
    * true if the combined status is 2 or 3, else false.
    *****************************************************************************/
    public boolean isUsable()
    {
        // getStatus() reads both ports from SRAM and can mark ports failed as a side effect, so
        // this check is not read-only.
        int status = getStatus();
        switch (status) {
        case PASSED_TEST:
        case DEGRADED_TEST:
            return true;
        default:
            return false;
        }
    }

    public boolean isUsable(int port)
    {
        int status = getStatus(port);
        switch (status) {
        case PASSED_TEST:
        case DEGRADED_TEST:
            return true;
        default:
            return false;
        }
    }

    /*****************************************************************************
    * Get combined safari group status.
    *****************************************************************************/
    public int getStatus(int portA, int portB)
    {
        int status = NOT_TESTED;

        Domain dmn = getDomain();

        // Folds the test status of each port from portA to portB, both ends included, into one
        // value. Examples: PASSED then FAILED gives DEGRADED; FAILED then PASSED also gives
        // DEGRADED; FAILED twice gives FAILED; NOT_TESTED then PASSED gives PASSED.
        for (int i = portA; i <= portB; i++) {
            try {
                // If this read throws SramException, the error is printed, the port is marked
                // failed, and that port leaves the combined status unchanged.
                switch (spd[i].getTestStatus()) {
                case PASSED_TEST:
                    switch (status) {
                    case DEGRADED_TEST:
                    case FAILED_TEST:
                        // A pass that follows an earlier degraded or failed port lowers the result
                        // to DEGRADED.
                        status = DEGRADED_TEST;
                        break;
                    default:
                        status = PASSED_TEST;
                    }
                    break;
                case DEGRADED_TEST:
                    switch (status) {
                    default:
                        // DEGRADED from any port is taken regardless of what came before; the
                        // inner switch has only a default case.
                        status = DEGRADED_TEST;
                    }
                    break;
                case NOT_TESTED:
                    // Untested ports leave the status as it is, so a group in which no port was
                    // tested stays NOT_TESTED.
                    break;
                default:
                    // port 0 of a PCI I/O group in a domain with old
                    // CPU board firmware gives status 5
                    if (this instanceof PciIoSafariGroup && i == 0 && dmn.hasOldFirmwareCpuBoard()) {
                        // Returns at once, so the remaining port in the range is not examined.
                        // This can only happen when the range starts at port 0.
                        return FAILED_TEST;
                    }
                    switch (status) {
                    case PASSED_TEST:
                    case DEGRADED_TEST:
                        // A failing port after a pass or degraded result gives DEGRADED; otherwise
                        // the result is FAILED.
                        status = DEGRADED_TEST;
                        break;
                    default:
                        status = FAILED_TEST;
                    }
                }
            } catch (SramException e) {
                StdIO.println(e.toString());
                setPortFailed(i);
            }
        }
        return(status);
    }

    public int getStatus(int port)
    {
        return(getStatus(port,port));
    }

    public int getStatus()
    {
        // Covers both ports, 0 through 1.
        return getStatus(0,1);
    }

    protected void unsetPortFailed(int port)
    {
        // Example: port 1 clears the bit of value 2 and leaves port 0's bit alone.
        portFailed &= ~(1 << port);
    }

    protected void setPortFailed(int port)
    {
        portFailed |= 1 << port;
    }

    protected boolean isPortFailed(int port)
    {

        // Isolates the port's bit and shifts it down. Example: with portFailed 2 and port 1, (2 &
        // 2) >> 1 is 1, so the result is true.
        if (((portFailed & (1 << port)) >> port) == 1) {
            return true;
        }
        return false;
    }

    protected boolean isAllFailed()
    {
        // Exact equality with 3, so it is true only when both port bits are set and no other bits
        // are set.
        if (portFailed == ALL_FAILED) {
            return true;
        }
        return false;
    }

    protected void setPortDisabled(int port)
    {
        portDisabled |= 1 << port;
    }

    protected boolean isPortDisabled(int port)
    {
        if (((portDisabled & (1 << port)) >> port) == 1) {
            return true;
        }
        return false;
    }

    protected boolean isAllDisabled()
    {
        // Compares against ALL_FAILED because it is the both-ports mask; there is no separate
        // constant for disabled ports.
        if (portDisabled == ALL_FAILED) {
            return true;
        }
        return false;
    }

    protected boolean isPortNotUsable(int port)
    {
        // && binds tighter than ||, so this reads as (disabled AND (not a CPU POST, OR a non-zero
        // phase)) OR failed. A disabled port therefore stays usable during phase 0 of a CPU POST,
        // while a failed port is never usable. When a disabled port reaches the phase check under
        // a CPU POST, postTestList must be set.
        if (isPortDisabled(port) &&
            (postType != POST_CPU_TEST || postTestList.getCurPhaseId() != 0) ||

            isPortFailed(port)) {

            return true;
        }
        return false;
    }

    protected boolean isAllNotUsable()
    {
        // Applies the same rule to the whole group, using the both-ports forms of the two checks.
        if (isAllDisabled() &&
            (postType != POST_CPU_TEST || postTestList.getCurPhaseId() != 0) ||

            isAllFailed()) {

            return true;
        }
        return false;
    }

    /**
     *  Set safari port(s) that are disabled or failed
     *  from the port status respectively.
     */
    protected void resetPortFailed() {
        // Both bitmaps are rebuilt from scratch from the current SRAM state.
        portFailed = 0;
        portDisabled = 0;

        for (int i = 0; i < 2; i++) {
            try {
                // Uses the port status here, not the agent status that the display methods read.
                byte status = spd[i].spdGetPortStatus();

                //
                // If the port is in empty state, mark it failed
                // so POST ignores the port.
                //
                if (status == Spd.SPD_UNPOP) {
                    setPortFailed(i);

                } else if (status == Spd.SPD_BLACKLISTED || status == Spd.SPD_CHSDISABLED) {
                    // Blacklisted and chassis-disabled ports are recorded as disabled; only I/O
                    // groups also change the hardware.
                    setPortDisabled(i);

                    // make port transparent
                    if (this instanceof IoSafariGroup) {
                        // The local Safari port takes the board-wide index, for example instance 1
                        // and i 0 give 2. setSafariReset takes the group-local index i.
                        hpu.setLocalSafariPort(
                            sbbcGroup.instance*2 + i, false);
                        sbbcGroup.sbbc.setSafariReset(i, true);
                    }
                } else if (status == Spd.SPD_UNKNOWN && this instanceof IoSafariGroup) {
                    // For an I/O group whose port status is unknown, the port is taken out of
                    // Safari reset and its local Safari port is enabled. Other group types skip
                    // this branch.
                    long val = 0;

                    // save the WCI register value before the port
                    // is taken out of reset, so it can be restored afterwards
                    if (this instanceof WciCpciIoSafariGroup) {
                        WciAsic wib = ((WciCpciIoSafariGroup)this).getWci();
                        try {
                            val = wib.getLong(0x20000080);
                        } catch (JtagException e) {
                            Chassis.logErrorSC( e.toString() +
                                " error initializing WIB");
                        }
                    }


                    sbbcGroup.sbbc.setSafariReset(i, false);
                    hpu.setLocalSafariPort(sbbcGroup.instance*2 + i, true);


                    // restore the saved WCI register value
                    if (this instanceof WciCpciIoSafariGroup) {
                        WciAsic wib = ((WciCpciIoSafariGroup)this).getWci();
                        try {
                            wib.setLong(0x20000080, val);
                        } catch (JtagException e) {
                            Chassis.logErrorSC( e.toString() +
                                " error initializing WIB");
                        }
                    }
                }
            } catch (SramException e) {
                StdIO.println("SafariGroup.resetPortFailed: " + e);
                // An SRAM or hardware failure marks only that port failed, and the loop goes on to
                // the other port.
                setPortFailed(i);
            } catch (FailedHwException e) {
                StdIO.println("SafariGroup.resetPortFailed: " + e);
                setPortFailed(i);
            }
        }
    }

    /**
    * Set SPD port status to failed
    */
    protected void setSpdPortFailed(int port)
    {
        // The agent status is written before the port status. If the first write throws, the
        // second is skipped and the port is marked failed in the bitmap.
        try {
            if (spd[port] != null) {
                spd[port].spdUpdateAgentStatus(Spd.SPD_FAIL);
                spd[port].spdUpdatePortStatus(Spd.SPD_FAIL);
            }
        } catch (SramException e) {
            StdIO.println("SafariGroup.setSpdPortFailed: " + e);
            setPortFailed(port);
        }
    }

    public boolean isAgentUsable(int port)
    {
        try {
            // A missing Spd counts as unusable, and nothing is logged.
            if (spd[port] == null) return false;
            // Both SPD_PASS and SPD_UNKNOWN count as usable. A read failure on either read is
            // logged and gives false, which keeps that port out of the reset mask in
            // setResetControlBroadcastBit.
            if (spd[port].spdGetAgentStatus() == Spd.SPD_PASS ||
                spd[port].spdGetAgentStatus() == Spd.SPD_UNKNOWN)
                return true;
        } catch (SramException e) {
            StdIO.println("SafariGroup.isSpdPortUsable: " + e);
        }
        return false;
    }

    public abstract int getAid(int portNum)
        throws SramException;

    public abstract void setSsmMode(boolean master)
        throws InterruptedException ;

    /*****************************************************************************
     *
     *  Set a test's status.
     *
     *****************************************************************************/
    public void setTestStatus(int status)
    {
        // Out-of-range values are ignored, and the previous state is kept.
        if (status < MIN_TEST_STATE || status > MAX_TEST_STATE) return;
        testState = status;
    }

    /*****************************************************************************
     *
     *  Get a test's status.
     *
     *****************************************************************************/
    public int getTestStatus()
    {
        return testState;
    }


    /*****************************************************************************
     *
     *  Is Safari group able to be accessed?
     *
     *****************************************************************************/
    public boolean isAccessible()
    {
        // Only FAILED_TEST blocks access; NOT_TESTED and every other state count as accessible.
        switch (testState) {
        case FAILED_TEST:
            return false;
        default:
            return true;
        }
    }

    /**********************************************************
    * Update SPD entry in PDA
    ***********************************************************/
    public void updateSpdEntryInPda(int port)
    {
        try {
            // hpu must be an L1Hpu. When there is no domain, logPostMessage receives null, so the
            // notice goes to the chassis log.
            Domain domain = ((L1Hpu)hpu).getDomain();
            String msg;
            if (domain == null) {
                msg = new String(getPrefix(port) +
                    " is not attached to any domain");
                StdIO.println("SafariGroup.updateSpdEntryInPda: " + msg);
                logPostMessage(domain,
                    "SafariGroup.updateSpdEntryInPda: " + msg);
                return;
            }
            TreeNode dmap = domain.getNode();
            // Returns silently when the port has no Spd, so there is no entry to copy.
            if (spd[port] == null)
                return;
            int entry[] = spd[port].spdGetEntry();
            int brdNum = domain.getIsrmBoard();
            // Looks up the domain's I/O board by number under the domain's tree node. The board
            // must exist and be at least STANDBY, because its SRAM holds the PDA.
            L1Hpu isrmHpu = (L1Hpu)
                TreeHelper.getInstance("L1Hpu",
                                        dmap,
                                        brdNum);
            if (isrmHpu == null || isrmHpu.getState() < Hpu.STANDBY) {
                msg = new String("Invalid I/O Board " + brdNum +
                    " in domain");
                StdIO.println("SafariGroup.updateSpdEntryInPda: " + msg);
                logPostMessage(domain,
                    "SafariGroup.updateSpdEntryInPda: " + msg);
                return;
            }
            // The PDA is taken from the SRAM of the first SBBC group on that board, whose
            // safariGroup is cast to IoSafariGroup.
            Pda pda = ((IoSafariGroup)isrmHpu.sbbcGroup[0].safariGroup).sram.sramGetPda();
            int agentId = getAid(port);
            // Splits the agent ID into node and Safari ID fields. Example: 0x65 (101) gives node
            // (101 >> 5) & 0x1F = 3 and Safari ID 101 & 0x1F = 5.
            int nid = (agentId >> NODE_SHIFT) & NODE_MASK;
            int safId = agentId & SAF_ID_MASK;
            pda.pdaCopy(entry, nid, safId);
        } catch (SramException e) {
            // SRAM failures from getPrefix, spdGetEntry, sramGetPda, getAid or pdaCopy are only
            // printed, and the caller sees no error.
            StdIO.println("SafariGroup.updateSpdEntryInPda: " + e);
        }
    }

    /**********************************************************
    * Clear SPD entry in PDA
    ***********************************************************/
    public void clearSpdEntryInPda(int port)
    {
        try {
            // Follows the same domain and I/O-board checks as updateSpdEntryInPda but removes the
            // entry, so it does not need this port's Spd.
            Domain domain = ((L1Hpu)hpu).getDomain();
            String msg;
            if (domain == null) {
                msg = new String(getPrefix(port) +
                    " is not attached to any domain");
                StdIO.println("SafariGroup.clearSpdEntryInPda: " + msg);
                logPostMessage(domain,
                    "SafariGroup.clearSpdEntryInPda: " + msg);
                return;
            }
            TreeNode dmap = domain.getNode();
            int brdNum = domain.getIsrmBoard();
            L1Hpu isrmHpu = (L1Hpu)
                TreeHelper.getInstance("L1Hpu",
                                        dmap,
                                        brdNum);
            if (isrmHpu == null || isrmHpu.getState() < Hpu.STANDBY) {
                msg = new String("Invalid I/O Board " + brdNum +
                    " in domain");
                StdIO.println("SafariGroup.clearSpdEntryInPda: " + msg);
                logPostMessage(domain,
                    "SafariGroup.clearSpdEntryInPda: " + msg);
                return;
            }
            Pda pda = ((IoSafariGroup)isrmHpu.sbbcGroup[0].safariGroup).sram.sramGetPda();
            int agentId = getAid(port);
            int nid = (agentId >> NODE_SHIFT) & NODE_MASK;
            int safId = agentId & SAF_ID_MASK;
            pda.pdaClear(nid, safId);
        } catch (SramException e) {
            StdIO.println("SafariGroup.clearSpdEntryInPda: " + e);
        }
    }

    /**********************************************************
    * Get the Safari group with the specific module ID
    ***********************************************************/
    public static SafariGroup getSafariGroup(int safID)
        throws ObjectNotFoundException
    {
        // The masked ID selects a board slot and a port on it. IDs below 0x18 use four ports per
        // slot; higher IDs use two ports per slot starting at slot 6. Examples: 9 gives slot 2
        // port 1; 7 gives slot 1 port 3; 0x1A gives slot 7 port 0.
        int slot = 0;
        int port = 0;
        // map the Safari ID to a board slot and port
        if ((safID & SAF_ID_MASK) < 0x18) {
            slot = (safID & SAF_ID_MASK) / 4;
            port = (safID & SAF_ID_MASK) % 4;
        } else {
            slot = 6 + ((safID & SAF_ID_MASK) - 0x18) / 2;
            port = (safID & SAF_ID_MASK) % 2;
        }
        L1Hpu l1Hpu = (L1Hpu)
            TreeHelper.getInstance("L1Hpu", slot);
        // A board missing from the tree is reported as ObjectNotFoundException rather than
        // returning null.
        if (l1Hpu == null)
            throw new ObjectNotFoundException(
                "SafariGroup.getSafariGroup: Can't find board " + slot +
                " in hardware database");

        // port/2 picks the SBBC group: ports 0–1 map to group 0 and ports 2–3 to group 1. IDs from
        // 0x18 up always give port 0 or 1, so they always map to group 0.
        return l1Hpu.sbbcGroup[port/2].safariGroup;
    }

    /**************************************************
    * Get full pathname for an agent with portId
    **************************************************/
    public abstract String getAgentPathname(int portId);

    /**************************************************
    * Is the port we are trying to test in the agent
    * black list?
    **************************************************/
    private boolean portInNvciBlackList(int portId)
    {

        int aid;
        Domain dmn = getDomain();
        String badAgents[] = dmn.getNvciDisabledAgents();

        try {
            // If the AID cannot be read, the port is treated as not blacklisted.
            aid = getAid(portId);
        } catch (SramException e) {
            StdIO.println("SafariGroup.portInNvciBlackList: " + e);
            return false;
        }

        if (badAgents != null) {
            for (int i = 0; i < badAgents.length; i++) {
                int badAid = 0;
                try {
                    // Blank entries are skipped. Entries are parsed as decimal ints, entries that
                    // fail to parse are ignored, and the first match returns true. The untrimmed
                    // string is what parseInt receives.
                    if ((badAgents[i]).trim().length() > 0) {
                        badAid = Integer.parseInt(badAgents[i]);
                        if (aid == badAid) {
                            return true;
                        }
                    }
                } catch(NumberFormatException nfe) {
                }
            }
        }
        return false;
    }

    /***************************************************************
     * Is the agentID in the NVCI agent black list?
     **************************************************************/
    public boolean agentInBlackList(int agentId) {
        int aid;
        Domain dmn = getDomain();
        String badAgents[] = dmn.getNvciDisabledAgents();
        // Same scan as portInNvciBlackList, but it uses the caller's agent ID and does no SRAM
        // read.
        aid = agentId;
        if (badAgents != null) {
            for (int i = 0; i < badAgents.length; i++) {
                int badAid = 0;
                try {
                    if ((badAgents[i]).trim().length() > 0) {
                        badAid = Integer.parseInt(badAgents[i]);
                        if (aid == badAid) {
                            return true;
                        }
                    }
                } catch(NumberFormatException nfe) {
                }
            }
        }
        return false;
    }

    public boolean portInSepromBlackList(int portNum)
    {

        // The port is identified by board slot, the board-wide index instance*2 + portNum, and its
        // agent pathname.
        return(PostChs.componentInBlacklist(hpu.slot,
            portNum + (sbbcGroup.instance * 2),
            0,
            0,
            0,
            0,
            1, getAgentPathname(portNum)));



    }

    // return 2 if the port or its board is in the SEPROM blacklist,
    // 1 if the port is in the NVCI blacklist, 0 otherwise

    public int portInBlackList(int portNum)
    {

        // SEPROM listings take priority: if either the port or the whole board is listed,
        // CHS_BLACKLISTED is returned and the NVCI list is not consulted. The NVCI check reads the
        // AID from SRAM.
        if ((portInSepromBlackList(portNum) || (((L1Hpu)hpu).l1HpuInSepromBlackList()) )) {
            return PostChs.CHS_BLACKLISTED;
        }
        return(portInNvciBlackList(portNum) ? PostChs.NVCI_BLACKLISTED : PostChs.NOT_BLACKLISTED);

    }

    public void setPortSepromStatus(int portNum, byte status, int reasonCode, int facilityCode, String[] miscData)
    {

        // Uses the same slot and board-wide port coordinates as portInSepromBlackList.
        PostChs.setComponentSepromStatus(hpu.slot,
            portNum + (sbbcGroup.instance * 2),
            0,
            0,
            0,
            0,
            1,
            status,
            reasonCode,
            facilityCode,
            miscData);

    }

    public abstract int bankInBlackList(int portNum, int bankNum);

    public abstract int busInBlackList(int portNum, int busNum);

    public abstract int cardInBlackList(int busNum);

    public abstract void recoverLocalEnables(int target, boolean[] newEnables, boolean[] mask);

    public abstract void logErrors(Domain targetPost, long transID)
        throws HpuFailedException;

    public abstract void enableErrors(Domain domain, boolean start)
        throws HpuFailedException;

    public abstract void displayErrors(Domain domain)
        throws HpuFailedException;

    public abstract void clearErrors(Domain domain)
        throws HpuFailedException;

    public abstract void setLocalDxPortEnables(int target, DxAsic[] dx,
        boolean[] newEnables, boolean makeTransparent, int dxMask)
        throws FailedHwException;

    public abstract void updateStatus(int portNum, int scrmState);

    public abstract void setSafArbPause(boolean turnOn)
        throws HpuFailedException;

    /**
     * Used together with isAgentUsable to decide which ports take part in the reset bits of
     * setResetControlBroadcastBit.
     */
    public abstract boolean asicPresent(int asicNum);

    /**
     * This no-argument form is separate from the concrete initPostStructs(Sram) above; subclasses
     * decide which Sram to pass.
     */
    public abstract void initPostStructs()
        throws SramException, FailedHwException;

    public abstract Comm getSramComm(long addr)
        throws InterruptedException;

    public abstract void fillSafariGroup();

    public abstract String toTreeName(boolean nodePrefix);

    public abstract String toTreeName();

}
