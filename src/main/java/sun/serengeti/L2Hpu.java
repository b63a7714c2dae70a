/*
 * Models one board of the L2 type in a numbered slot, building on L2ICT, and passes board-level
 * work to its child devices: ar, sdc and each element of dx. Error clear, display, enable and log
 * calls go to ar, then sdc, then every dx in order. Enabling or disabling errors also updates the
 * domain's bits in the control object's error mask byte and the system EPLD mask bits. prepare
 * takes the console routing, dual-domain flag and pump mode from the partition and chassis, then
 * checks pause lines and turns on parity polling; probe repeats those last two once the board is
 * powered and at least ON_PREPPED. Read and write permits are handled by the owning partition.
 */
package sun.serengeti;

import sun.serengeti.seprom.SepromOps;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

public class L2Hpu extends L2ICT {

    /**
     * Fixed load returned by getPowerLoad for every board of this class, whatever its slot or
     * state.
     */
    public static final int L2_REPEATER_POWER_LOAD = 66;

    /**
     * Returned by getDxCount; the loops in this class run over dx.length rather than reading this
     * constant.
     */
    public static final int L2HPU_DX_COUNT = 2;

    private static final int L2_JTAG_SLOT = 4;

    /**
     * These constants are the slot numbers for the L2 Hpu slots.
     */
    public static final int L2A0 = 10;
    public static final int L2A1 = 11;
    public static final int L2B0 = 12;
    public static final int L2B1 = 13;

    public L2Hpu(SepromOps sepromOps, int slot) {
        super(sepromOps, slot);
    }

    /**
     * The permit belongs to the Partition returned by getPartition(), not to the board; the call
     * may block and ends with InterruptedException if the thread is interrupted while waiting.
     */
    public void getReadPermit() throws InterruptedException {
        getPartition().getReadPermit();
    }

    public void getWritePermit() throws InterruptedException {
        getPartition().getWritePermit();
    }

    public void dropReadPermit() {
        getPartition().dropReadPermit();
    }

    public void dropWritePermit() {
        getPartition().dropWritePermit();
    }

    /**
     * enableErrors casts hpuControl to L2HpuCtl, so that cast fails if hpuControl holds any other
     * type.
     */
    public RepeaterHpuCtl createRepeaterHpuCtl() {
        return new L2HpuCtl(this);
    }

    public int getPowerLoad() {
        return L2_REPEATER_POWER_LOAD;
    }

    /**
     * Appends the slot's offset from L2A0 to the given prefix: slot 12 (L2B0) with prefix "RP"
     * gives "RP2".
     */
    public String createShortName(String slotString) {
        return new StringBuffer().append(slotString).append(slot - L2A0).
                                      toString();
    }

    /**
     * Does nothing below ON_PREPPED. Otherwise clears ar, then sdc, then each dx; an exception
     * from any one of them stops the devices after it.
     */
    public void clearErrors(Domain domain) throws HpuFailedException {
        if (getState() < ON_PREPPED)
            return;
        ar.clearErrors(domain);
        sdc.clearErrors(domain);
        for (int i = 0; i < dx.length; i++) {
            dx[i].clearErrors(domain);
        }
    }

    /**
     * Same state check and device order as clearErrors, but each device reports its errors for the
     * given domain.
     */
    public void displayErrors(Domain domain) throws HpuFailedException {
        if (getState() < ON_PREPPED)
            return;
        ar.displayErrors(domain);
        sdc.displayErrors(domain);
        for (int i = 0; i < dx.length; i++) {
            dx[i].displayErrors(domain);
        }
    }

    /**
     * Applies flag to ar, sdc and each dx, then to the domain's bits in the control's error mask,
     * then to the EPLD: true clears the EPLD mask bits and false sets them. Below ON_PREPPED it
     * returns at once, so neither the mask byte nor the EPLD changes.
     */
    public void enableErrors(Domain domain, boolean flag)
            throws HpuFailedException {
        if (getState() < ON_PREPPED)
            return;
        ar.enableErrors(domain, flag);
        sdc.enableErrors(domain, flag);
        for (int i = 0; i < dx.length; i++) {
            dx[i].enableErrors(domain, flag);
        }

        ((L2HpuCtl)hpuControl).setErrorMask(domain, flag);

        // also update epld enable/disable
        SystemEpld epld = SystemEpld.getInstance();

        // A CommException from the EPLD is rewrapped as HpuFailedException only after the devices
        // and the mask byte already hold the new setting.
        try {
            int domainIndex = domain.getDomainIndex();
            if (flag) {
                epld.clearErrorMaskBits(domainIndex, epldMask);
            } else {
                epld.setErrorMaskBits(domainIndex, epldMask);
            }
        } catch (CommException ce) {
            throw new HpuFailedException(new StringBuffer().append("L2Hpu.enableErrors: ").
                                                 append(ce).toString());
        }
    }

    /**
     * Constant 0x03 (bits 0 and 1) for every board of this class, independent of slot or state.
     */
    public int getDomainMask() {
        return 0x03;
    }

    /**
     * Unlike displayErrors, this takes no domain, skips the ON_PREPPED check and never throws: any
     * exception from ar, sdc or a dx is printed with the slot prefix, and the devices after it are
     * not shown.
     */
    public void handleEpldErrors() {
        String msgPrefix = new StringBuffer().append("L2Hpu.handleEpldErrors: Slot ").
                                               append(slot)
                                               .append(": ").toString();
        StdIO.println(new StringBuffer().append(msgPrefix).
                              append("EPLD Errors").toString());

        try {
            ar.displayErrors();
            sdc.displayErrors();
            for (int i = 0; i < dx.length; i++) {
                dx[i].displayErrors();
            }
        } catch (Exception e) {
            StdIO.println(new StringBuffer().append(msgPrefix)
                                  .append(e).toString());
        }
    }

    /**
     * No state check; an exception during logging is not rethrown but is recorded through
     * domain.logErrorSC with the slot prefix, and the devices after the failing one are not
     * logged.
     */
    public void logErrors(Domain domain, long timeStamp)
            throws HpuFailedException {
        String msgPrefix = new StringBuffer().append("L2Hpu.logErrors: Slot ").
                                               append(slot)
                                               .append(": ").toString();
        try {
            ar.logErrors(domain, timeStamp);
            sdc.logErrors(domain, timeStamp);
            for (int i = 0; i < dx.length; i++) {
                dx[i].logErrors(domain, timeStamp);
            }
        } catch (Exception e) {
            domain.logErrorSC(new StringBuffer().append(msgPrefix).
                                     append(e).toString());
        }
    }

    /**
     * Runs the base prepare first, then routes the console and child domains to the current
     * partition, copies its dual-domain flag into ar, sets pump mode on sdc from the chassis
     * partition mode, checks pause lines and enables parity polling. A FailedHwException from
     * setPartition becomes an HpuFailedException with the same message, and a pause-line failure
     * ends the call before polling is enabled.
     */
    public void prepare() throws HpuFailedException, InvalidStateException {
        super.prepare();
        Chassis ci = Chassis.getInstance();
        Partition part = getPartition();

        try {
            setPartition(part);
        } catch (FailedHwException fhe) {
            throw new HpuFailedException(fhe.getMessage());
        }

        // test for dualDomain
        boolean dualDomain = part.getDualDomain();
        setDualDomain(dualDomain);

        // Same effect as setPumpMode(ci.getPartitionMode()).
        if (ci.getPartitionMode()) {
            setPumpMode(true);
        } else {
            setPumpMode(false);
        }

        checkPauseLines();
        EccMonitor.enableParityPolling(this, true);
    }

    /**
     * Puts the given dx into L2 mode before its L2 preparation; pass2StartSlaveICT sets the same
     * mode before starting the test.
     */
    public void prepareDxAsic(DxAsic dx)
            throws CommException, FailedHwException {
        dx.setDxMode(DxAccess.L2_MODE);
        dx.prepareL2();
    }

    /**
     * After the base probe, returns quietly when power is off or the board is below ON_PREPPED;
     * otherwise turns on parity polling and then checks pause lines, the reverse of the order used
     * in prepare.
     */
    public void probe() throws HpuFailedException {
        String msgPrefix = new StringBuffer().append("L2Hpu.probe: Slot ").
                                               append(slot)
                                               .append(": ").toString();
        super.probe();

        if (getPower() == false) {
            return;
        }
        if (getState() < ON_PREPPED)
            return;

        EccMonitor.enableParityPolling(this, true);
        checkPauseLines();
    }

    /**
     * Clears ar before sdc; if ar fails, the sdc call is not made.
     */
    public void clearDomainSafariPort(int safPort) throws HpuFailedException {
        try {
            ar.clearDomainSafariPort(safPort);
            sdc.clearDomainSafariPort(safPort);
        } catch (FailedHwException e) {
            throw new HpuFailedException(new StringBuffer().append("L2Hpu.clearDomainSafariPort: ").
                                                 append(e).toString());
        }
    }

    /*
     * Puts repeaters into B only mode.
     */
    public void setBOnlyMode(boolean flag) throws HpuFailedException {
        // ar is set before sdc, so a FailedHwException from sdc arrives after ar has already
        // changed.
        try {
            ar.setBOnlyMode(flag);
            sdc.setBOnlyMode(flag);
        } catch (FailedHwException e) {
            throw new HpuFailedException(new StringBuffer().append("L2Hpu.setBOnlyMode: ").
                                                 append(e).toString());
        }
    }

    /**
     * The console port and the children's console bus domain are both set from the part argument.
     * Both steps run under consoleLock so console changes are
     * serialised.
     */
    public void setPartition(Partition part) throws FailedHwException {
        CbhAsic cbh = CbhAsic.getInstance();

        ScSbbcAsic sc = ScSbbcAsic.getInstance();

        synchronized (sc.consoleLock) {
            try {
                // The console port and the console bus domain both take part.instance and the
                // constant 3 as their last two arguments.
                cbh.setConsolePort(slot, true, part.instance,
                                   3);
            } catch (FailedHwException e) {
                // The method name is joined straight to the exception text, with no separator.
                throw new FailedHwException(new StringBuffer().append("L2Hpu.setPartition").
                                                    append(e).toString());
            }
            setChildrenConsoleBusDomain(getNode(), part.instance,
                                        3);
        }

        // The children's domain is only set once the Hpu has reached state 3.
        if (getState() < ON_PREPPED)
            return;

        // Runs outside consoleLock; part.instance becomes the domain of every child under this
        // board's tree node.
        setChildrenDomain(getNode(), part.instance, 3);
    }

    public void setPumpMode(boolean flag) throws HpuFailedException {
        try {
            sdc.setPumpMode(flag);
        } catch (FailedHwException e) {
            throw new HpuFailedException(new StringBuffer().append("L2Hpu.setPumpMode: ").
                                                 append(e).toString());
        }
    }

    /**
     * Only ar holds the dual-domain setting, and getDualDomain reads it back from there.
     */
    public void setDualDomain(boolean flag) throws HpuFailedException {
        try {
            ar.setDualDomain(flag);
        } catch (FailedHwException e) {
            throw new HpuFailedException(new StringBuffer().append("L2Hpu.setDualDomain: ").
                                                 append(e).toString());
        }
    }

    protected int getDxCount() {
        return L2HPU_DX_COUNT;
    }

    /**
     * No SBBC devices are counted for a board of this class.
     */
    protected int getSbbcCount() {
        return 0;
    }

    public boolean getDualDomain() throws HpuFailedException {
        try {
            return ar.getDualDomain();
        } catch (FailedHwException e) {
            throw new HpuFailedException(new StringBuffer().append("L2Hpu.getDualDomain: ").
                                                 append(e).toString());
        }
    }

    /**
     * For domain indices 0 and 1, a pause that ar reports must also be seen by the system
     * controller as an error pause for this partition. A mismatch or any read failure marks the
     * board FAILED_TEST and throws, so domain 1 is not checked if domain 0 fails. A domain with no
     * pause on ar is not compared.
     */
    public void checkPauseLines() throws HpuFailedException {
        ScSbbcAsic sc = ScSbbcAsic.getInstance();
        Partition partition = getPartition();

        for (int domainIndex = 0; domainIndex < 2; domainIndex++) {
            try {
                if (ar.getErrPause(domainIndex) == true) {
                    if (sc.isErrorPaused(partition, domainIndex)
                            == false) {
                        setTestStatus(FAILED_TEST);
                        throw new HpuFailedException(new StringBuffer().append("Failed Domain ").
                                                              append(domainIndex).
                                                              append(" Pause line for ").
                                                              append(place).toString());
                    }
                }
            } catch (CommException ce) {
                StdIO.println(new StringBuffer().append("checkPauseLines: ").
                        append(ce).toString());
                setTestStatus(FAILED_TEST);
                throw new HpuFailedException(ce.getMessage());
            } catch (FailedHwException fhe) {
                StdIO.println(new StringBuffer().append("checkPauseLines: ").
                        append(fhe).toString());
                setTestStatus(FAILED_TEST);
                throw new HpuFailedException(fhe.getMessage());
            }
        }
    }

    /**
     * A description of "L2 Repeater" in slot 11 gives "L2 Repeater Slot 11".
     */
    public String toString() {
        return new StringBuffer().append(description).append(" Slot ").append(slot).toString();
    }

    /* Dummy method. */
    public void updateBoardTestStatus() {
    }

    /*
     * This method returns the node to which this board should be a child in
     * the tree.
     */
    public TreeNode getParentNode(Place place) {
        // Uses the slot of the place argument, not this board's slot field, to find the partition
        // number, then looks up that Partition by name and number.
        int partition = Partition.getInstance(place.getSlot());
        return ((Partition)TreeHelper.getInstance("Partition", partition))
                        .getNode();
    }

    // CLI related methods
    public String getDomainString() {
        // The CLI shows "-" as the domain and, below, as the state of every board of this class;
        // the state argument is ignored.
        return "-";
    }

    public String getCliStateString(int state) {
        return "-";
    }

    public String getTestString() {
        // A healthy board always shows the localized share.OK text; otherwise the base class
        // supplies the text.
        if (isHealthy()) {
            return Msg.getMessage("share.OK");
        } else {
            return super.getTestString();
        }
    }

    public void recoverLocalEnables() {
    }
}
