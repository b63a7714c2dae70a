package sun.serengeti;

import java.io.IOException;

import sun.serengeti.api.TestBoard;
import sun.serengeti.api.TestDomain;
import sun.serengeti.cod.ManageCod;
import sun.serengeti.diag.Diagnostics;
import sun.serengeti.errors.EccError;
import sun.serengeti.errors.EpldError;
import sun.serengeti.errors.ErrorCodes;
import sun.serengeti.errors.ErrorControlBlock;
import sun.serengeti.errors.RepeaterEpldECB;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.seprom.records.data.InstallationData;
import sun.serengeti.seprom.records.data.PowerEventData;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.util.Barrier;
import sun.serengeti.util.ReadWriteBarrier;
import sun.serengeti.vxworks.Clock;

/**
 * This class provides functionality specifically for L1 physical hpu processor
 * boards. This class follows the Template pattern and finishes the
 * implementation of the abstract Hpu class. which is subject to be subclassed
 * further for specific L1 boards.
 */

abstract public class L1Hpu extends L1ICT implements Sortable {
    /**
     * True if registered in the hardware tree, false otherwise.
     */
    boolean attached;

    /**
     * Minimum acceptable Hpu flash version
     */
    private int minBrdFlashVersion;

    /**
     * This barrier is used to synchronize the completion of post and fulltest.
     */
    public Barrier testRecBarrier;

    /**
     * Array to hold the post Sequencers
     */
    private ScThread[] sbbcSequencer;

    /**
     * Thread which is testing this board.
     */
    private ScThread testerThread;

    /*
     * Used to guard access while testing.
     */
    public Object testBoardLock = new Object();

    /**
     * Unique name for this class
     */

    public static final String clazz = L1Hpu.class.getName();

    /**
     * Board's Master Id
     */
    public int localMasterId;

    /**
     * Bare minimum flash version, non-codvalid.
     */
    private int bareMinFlashVersion;

    /**
     * Description without the COD prefix.
     */

    private String bareDescription;

    /**
     * When the last ECC error was serviced
     */
    private long lastEccTick = -1;

    /**
     * No current test activity.
     */
    public static final int NONE = 0;

    /**
     * Called from some Power hook.
     */
    public static final int POWER = 1;

    /**
     * TestBoard is the current test activity being performed.
     */
    public static final int TESTBOARD = 2;

    /**
     * True if board is currently in a Keyswitch sequence
     */
    public static final int KEYSWITCH = 3;

    /**
     * Flash update activity.
     */
    public static final int FLASHUPDATE = 4;

    /*
     * CPU DR activity.
     */
    public static final int CPU_DR = 5;

    /**
     * This is the MIN_COD_FLASH_VERSION supported
     */
    public static final int MIN_COD_FLASH_VERSION = 14;

    /**
     * Safari ARB reset should not be asserted.
     */

    protected boolean arResetEnable = true;

    /* ============= Useful masks for global ECC handling */

    private static final int PORT_01_MASK = 0x00008000;

    private static final int PORT_23_MASK = 0x80000000;

    private static final int PORT_23_SHIFT = 16;

    // ===
    // Fields of the ECC status register

    private static final int ECC_DTRANS_MASK = 0x01FF;

    private static final int ECC_DTARG_MASK = 0x0200;

    // ===
    // Syndrome and port fields

    private static final int ECC_SYND_MASK = 0x01FF;

    private static final int ECC_PORT_MASK = 0x2000;

    private static final int ECC_PORT_SHIFT = 13;

    private static final int ECC_MTAG_MASK = 0x000f;

    private static final int ECC_MTAG_SHIFT = 10;

    private static final boolean VERBOSE_ECC_MESSAGES = true;

    protected static TimingReg[] l1TimingRegs = {
            new TimingReg(0x03, 0x03, 0x03, 0x07),
            new TimingReg(0x00, 0x00, 0x02, 0x00),
            new TimingReg(0xFF, 0xFF, 0xFF, 0xFF),
            new TimingReg(0x03, 0x03, 0x03, 0x07),
            new TimingReg(0xFF, 0xFF, 0xFF, 0xFF),
            new TimingReg(0x01, 0x01, 0x03, 0x02), };

    // Modes accepted by setPumpMode

    public static final int NORMAL_MODE = 0;

    public static final int PUMP_LOW_MODE = 1;

    public static final int PUMP_HIGH_MODE = 2;

    /**
     * This constructor works through the super class for this class.
     */
    public L1Hpu(SepromOps seprom, int type) {

        super(seprom, type);
        flashBarrier = new ReadWriteBarrier(place.toString() + ": FlashLock");
        bareMinFlashVersion = 0;
        bareDescription = description;
        updateCodStatus();
    }

    /**
     * Update the required capability, minimum flash version and description
     * based on whether this is a COD board.
     */

    public void updateCodStatus() {

        // The COD flag, capability bit 0, the minimum flash version and the description are
        // updated together under the COD lock, so readers never see them half-changed.
        synchronized (ManageCod.codLock) {
            boolean codEnabledBoard = isCodBoard();
            long capability = getRequiredCapability();
            if (codEnabledBoard) {
                // Start putting the description together
                description = "COD " + bareDescription;
                // A COD board needs at least flash version 14, even when the bare minimum is
                // lower.
                minBrdFlashVersion = Math.max(MIN_COD_FLASH_VERSION,
                        bareMinFlashVersion);
                setRequiredCapability(capability | 1L);
            } else {
                description = bareDescription;
                minBrdFlashVersion = bareMinFlashVersion;
                setRequiredCapability((capability & ~1L));
            }
        }
    }

    public abstract SafariGroup createSafariGroup(SbbcGroup sbbcGroup);

    public abstract byte getSpdBrdType(int port);

    public abstract void updateMemSliceInfo(DomSliceInfo sliceInfo,
            MemSliceElement[] elements) throws ObjectNotFoundException,
            SramException;

    /**
     * @return the minimum acceptable flash version for this board.
     */
    public int getMinBrdFlashVersion() {
        return minBrdFlashVersion;
    }

    /**
     * @return true if the board is attached.
     */
    public boolean isAttached() {
        return attached;
    }

    public void jumpToOBP() throws InterruptedException {
    }

    public int checkInterConnectTest(int status) {
        return status;
    }

    /**
     * Add the interconnect test enable bits for the given DX.
     */
    public int setupDxICTEnables(DxAsic asic, int enables) {
        int newEnables;
        if (asic.instance == 1) {
            // DX instance 1 adds enable bits 0x5; every other instance adds 0xf.
            newEnables = enables | 0x5;
        } else {
            newEnables = enables | 0xf;
        }
        return newEnables;
    }

    /**
     * Probe for this L1Hpu board. Also enable polling for possible ECC
     * errors once the board is past state 6.
     * 
     * @throws HpuFailedException
     */
    public void probe() throws HpuFailedException {
        super.probe();
        // Parity polling is enabled only once the board is above state 6; lower states only probe.
        if (getState() > STANDBY) {
            EccMonitor.enableParityPolling(this, true);
        }
    }

    /**
     * Prepare the specific L1 Hpu board to be attached. This board's tree node
     * is available, but not registered so this method is capable enough to give
     * all the information to post to the tree.
     * 
     * @throws HpuFailedException
     * @throws InvalidStateException
     */
    public void prepare() throws HpuFailedException, InvalidStateException {
        super.prepare();
        Domain domain = getDomain();
        if (domain != null) {
            try {
                setDomain(domain);
            } catch (FailedHwException e) {
                throw new HpuFailedException(this, e.toString());
            }
        }
    }

    /**
     * Set the power state of the specific L1 Hpu board to be powered or not.
     * 
     * @param powerOn
     *            power state of the board.
     * 
     * @throws HpuFailedException
     */
    public void setPower(boolean powerOn) throws HpuFailedException {

        super.setPower(powerOn);
        // Release any licences if the board is poweredOff
        if (!powerOn && isCodBoard()) {
            ManageCod.releaseLicense(this);
        }
    }

    /**
     * Builds IO Port Mask for the input L1HPU and L2HPU Boards.
     * 
     * @param hpu
     *            L1 HPU Boards for which the mask to be created.
     * @param sHpu
     *            L2 Boards for which the mask to be created.
     * @return Relayed Pause Mask reflecting the input arrays. This mask applies
     *         to only PORT 2 of a Dx.
     */
    public int buildPauseMask(L1Hpu[] hpu, L2Hpu[] sHpu) {
        int mask = 0;

        if (hpu != null) {
            for (int i = 0; i < hpu.length; i++) {
                // The pause mask is the OR of the per-slot bits of every board in both arrays plus
                // this board's own slot. A null array adds nothing, and duplicate slots fold into
                // the same bit.
                mask |= (buildPauseMask(hpu[i].slot));
            }
        }

        if (sHpu != null) {
            for (int i = 0; i < sHpu.length; i++) {
                mask |= (buildPauseMask(sHpu[i].slot));
            }
        }

        mask |= (buildPauseMask(slot));

        return mask;
    }

    /**
     * Builds IO Port Mask for the specific board type.
     * 
     * @param slot
     *            Slot of the board for which the mask to be created.
     * @return IO Mask for the specific board at the given slot. This mask
     *         applies to only PORT 2 of a Dx.
     */
    public static int buildPauseMask(int slot) {
        int mask = 0;
        if (slot < 4) {
            // Slots 0 to 3 map directly to bits 0 to 3. Slot 13 takes bit 4 (0x10). Any other slot
            // from 4 up is shifted by one more, so slot 4 gives 0x20 and slot 5 gives 0x40. Bit 4
            // is left free for slot 13 only.
            mask = 0x1 << slot;
        } else if (slot == 13) {
            mask = 0x10;
        } else {
            mask = 0x1 << (slot + 1);
        }
        return mask;
    }

    /**
     * Builds Dx Port Match for the each of Dx of this board.
     * 
     * @param dxInstance
     *            for which Port Matches count to be found.
     * @param boards
     *            Boards for which the matches has to be found out.
     * @return the DxPort Match arrays.
     */
    public DxPortMatch[][] buildPortMatchArray(int dxInstance, L1Hpu[] boards) {

        if (boards == null) {
            return null;
        }

        // Build a Array for PortMatches.
        DxPortMatch[][] matches = new DxPortMatch[boards.length][];

        // Build PortMatch for each of the boards.
        for (int i = 0; i < boards.length; i++) {
            // For each peer board, this lists which DX port pairs face this board's DX. A null
            // board array gives null. A pair of board types not covered here leaves that entry
            // null, and so does DX0 from a system board to an IO boat.
            if (isSysBoard() == true && boards[i].isSysBoard() == true) {
                // Master to Master.
                matches[i] = new DxPortMatch[1];
                if (dxInstance == 0) {
                    matches[i][0] = new DxPortMatch(dxInstance, 2);
                } else {
                    matches[i][0] = new DxPortMatch(dxInstance, 1);
                }
            } else if (isSysBoard() == true && boards[i].isIoBoat() == true) {
                // Dx1, Dx2, Dx3 of the system board to the IO boat.

                if (dxInstance != 0) {
                    matches[i] = new DxPortMatch[1];
                }
                switch (dxInstance) {
                    case 0:
                        break;
                    case 1:
                        matches[i][0] = new DxPortMatch(1, 1);
                        break;
                    case 2:
                        matches[i][0] = new DxPortMatch(0, 2);
                        break;
                    case 3:
                        matches[i][0] = new DxPortMatch(0, 1);
                        break;
                    default:
                        break;
                }
            } else if (isIoBoat() == true && boards[i].isIoBoat() == true) {
                // Master to Master
                matches[i] = new DxPortMatch[1];
                if (dxInstance == 0) {
                    matches[i][0] = new DxPortMatch(dxInstance, 3);
                } else {
                    matches[i][0] = new DxPortMatch(dxInstance, 1);
                }
            } else if (isIoBoat() == true && boards[i].isSysBoard() == true) {
                // Dx0 matches Dx2 and Dx3 of the system board,
                // the others Dx1.
                if (dxInstance == 0) {
                    matches[i] = new DxPortMatch[2];
                    matches[i][0] = new DxPortMatch(2, 1);
                    matches[i][1] = new DxPortMatch(3, 1);
                } else {
                    matches[i] = new DxPortMatch[1];
                    matches[i][0] = new DxPortMatch(1, 1);
                }
            }
        }
        return matches;
    }

    /**
     * Clear errors in EPLDs for the given domain.
     * 
     * @param domain
     *            Domain for which errors are to be cleared.
     */
    public void clearErrors(Domain domain) throws HpuFailedException {
        Epld errorEpld = sbbcGroup[0].sbbc.errorEpld;

        // Below state 3 the board is treated as unpowered and the EPLDs are not accessed, so the
        // call does nothing.
        if (getState() < ON_PREPPED)
            return;

        int mask = 0x01;
        short errors;
        try {
            errors = errorEpld.getErrors(domain.getDomainIndex());
            errorEpld.clearFirstError(domain.getDomainIndex());
        } catch (CommException e) {
            throw new HpuFailedException("L1Hpu.clearErrors: " + e);
        }

        // Bit i of the error word selects EPLD device i. Bits with no device registered are
        // skipped here, but displayErrors prints them.
        for (int i = 0; i < 16; i++, mask <<= 1) {
            if ((mask & errors) != 0) {
                if (epldDevices[i] != null) {
                    epldDevices[i].clearErrors(domain);
                }
            }
        }
    }

    /**
     * Display errors relative to the given domain.
     * 
     * @param domain
     *            Domain for which error messages should be printed
     */
    public void displayErrors(Domain domain) throws HpuFailedException {
        Epld errorEpld = sbbcGroup[0].sbbc.errorEpld;

        if (getState() < ON_PREPPED) {
            StdIO.println("Hpu is not powered on. Cannot display errors.");
            return;
        }

        short err;
        short firstError;
        int bit = 0x01;

        try {
            err = errorEpld.getErrors(domain.getDomainIndex());
            firstError = errorEpld.getFirstError(domain.getDomainIndex());
        } catch (CommException e) {
            throw new HpuFailedException("L1Hpu.displayErrors: " + e);
        }

        // Log messages for this domain, only:
        for (int i = 0; i < 16; i++, bit <<= 1) {
            if ((bit & firstError) != 0) {
                if (epldDevices[i] != null) {
                    String eMsg = Msg.getMessage("L1Hpu.firstError", new Object[] {
                            epldDevices[i].getName(false), place });
                    // The domain id is compared against partition mask times 2 plus domain mask.
                    // The first-error message is logged only to the domain whose id equals that
                    // value.
                    int errorDomainId = getPartitionMask() * 2 + getDomainMask();
                    // log to the domain this error occured
                    if (domain.getDomainId() == errorDomainId)
                        domain.logErrorSC(eMsg);
                }
            }
        }

        bit = 0x01;
        for (int i = 0; i < 16; i++, bit <<= 1) {
            if ((bit & err) != 0) {
                if (epldDevices[i] != null) {
                    epldDevices[i].displayErrors(domain);
                } else {
                    Object[] margs = { Format.padx(4, bit) };
                    StdIO.println(Msg.getMessage("L1Hpu.epldError", margs));
                }
            }
        }
    }

    /**
     * This method is uses to turn off interrupts from the EPL's<br>
     * 
     * @param domain
     *            Domain for which we want to set the error reporting state
     * @param enable
     *            -- true for recording and reporting these errors. false --
     *            don't report these errors.
     */
    public void enableErrors(Domain domain, boolean enable)
            throws HpuFailedException {

        if (getState() < ON_PREPPED)
            return;

        for (int i = 0, bit = 0x01; i < 16; ++i, bit <<= 1) {
            if (epldDevices[i] != null) {
                epldDevices[i].enableErrors(domain, enable);
            }
        }

        // ====
        // This is for partition specific controller
        // Enable error for the given domain interrupt for the given partition.

        int domainInstance = domain.getDomainIndex();
        RepeaterEpld tmpErrorEpld = (RepeaterEpld) sbbcGroup[0].sbbc.errorEpld;
        if (enable)
            tmpErrorEpld.unmaskEpldErrors(domain);
        else
            tmpErrorEpld.maskEpldErrors(domain);

        // =====
        // This is for the System EPLD
        // Disable errors in the sytem epld for this particular board

        SystemEpld systemEpld = SystemEpld.getInstance();

        // Every domain except the target one gets this board's EPLD bits masked. The target domain
        // is unmasked only when enabling; when disabling, all four domains are masked.
        for (int anyDomain = 0; anyDomain < 4; anyDomain++) {
            try {
                if (enable == true && anyDomain == domainInstance)
                    systemEpld.clearErrorMaskBits(anyDomain, epldMask);
                else
                    systemEpld.setErrorMaskBits(anyDomain, epldMask);
            } catch (CommException e) {
                throw new HpuFailedException("L1Hpu.enableErrors: " + e);
            }
        }

        // =======
        // This is for the global SC EPLD
        // disable parity polling interrupt mask for this board

        enableBoardEccSc(enable);
    }

    /**
     * Enable global ECC ERROR in the SC EPLD for this board's slot
     * 
     * @param enable
     *            -- true for recording and reporting these errors. false --
     *            don't report these errors.
     */
    public void enableBoardEccSc(boolean enable) {

        ScEpld scEpld = ScEpld.getInstance();
        // One mask bit per slot, so the slot must lie between 0 and 15 to fit in the 16-bit mask.
        short mask = (short) (1 << this.slot);

        if (enable) {
            scEpld.clearECCMaskBits(mask);
            EccMonitor.enableParityPolling(this, true);
        } else {
            scEpld.setECCMaskBits(mask);
            EccMonitor.enableParityPolling(this, false);
        }
    }

    /**
     * This method clears ECC syndromes, clears ECC status register.
     */
    public void clearECC() {
        // ===
        // Get the syndrome
        // and set it back

        int eccSyndrome = 0;
        int eccSyndrome3 = 0;

        if (isIoBoat() == false) {
            // get syndrome from Dx instance 2 first :
            eccSyndrome = dx[2].getEccSyndrome();
            // set it back
            dx[2].setEccSyndrome(eccSyndrome);

            // then syndrome3 from Dx instance 3 :
            eccSyndrome3 = dx[3].getEccSyndrome();
            // set it back
            dx[3].setEccSyndrome(eccSyndrome3);

        } else {
            // get syndrome1 from Dx instance 1 first :
            eccSyndrome = dx[1].getEccSyndrome();
            // set it back
            dx[1].setEccSyndrome(eccSyndrome);
        }

        // Clear both port error bits in the ECC status register
        try {
            // Writing both port error bits clears the status register. Unlike handleECC, this
            // clears both halves no matter what was latched.
            sdc.regs.setInt(ECC_STATUS, PORT_01_MASK | PORT_23_MASK);
        } catch (CommException e) {
            StdIO.println("Couldn't clear ECC status");
            return;
        }
    }

    /**
     * This method handles global ECC errors for this L1Hpu.
     */
    public void handleECC() {

        boolean port01Err = false;
        boolean port23Err = false;
        int eccSyndrome = 0;
        int eccSyndrome3 = 0;
        int dxIndex = 1;

        if (isIoBoat() == false) {
            // get syndrome3 from Dx instance 3 first :
            eccSyndrome3 = dx[3].getEccSyndrome();
            // set it back
            dx[3].setEccSyndrome(eccSyndrome3);
            // The DX access returns -1 when it cannot communicate. The method then stops before
            // the timestamp and status are touched, so lastEccTick keeps its previous value.
            if (eccSyndrome3 == -1) {
                // Couldn't communicate with DX
                StdIO.println("Couldn't read ECC syndrome3");
                return;
            }
            dxIndex = 2;
        }

        // get syndrome from either Dx instance 1 or 2 first :
        eccSyndrome = dx[dxIndex].getEccSyndrome();
        // set it back
        dx[dxIndex].setEccSyndrome(eccSyndrome);
        if (eccSyndrome == -1) {
            // Couldn't communicate with DX
            StdIO.println("Couldn't read ECC syndrome" + dxIndex);
            return;
        }

        // Set the timestamp for the error reporting
        lastEccTick = Clock.getTick();

        // Get the status register from the SDC
        int status = 0;
        int status_hi;
        try {
            status = sdc.getReg(ECC_STATUS);
            // Clear the status
            sdc.regs.setInt(ECC_STATUS, status);
        } catch (CommException e) {
            StdIO.println("Couldn't read ECC status");
            return;
        }

        // Build the default error string
        StringBuffer str = new StringBuffer(Msg.eol);

        str.append("Status: 0x");
        str.append(Format.padx(8, status));
        str.append(Msg.eol);

        if (isIoBoat()) {
            str.append("Syndrome from DX1: 0x");
            str.append(Format.padx(8, eccSyndrome));
            str.append(Msg.eol);
        } else {
            str.append("Syndrome from DX2: 0x");
            str.append(Format.padx(8, eccSyndrome));
            str.append(Msg.eol);
            str.append("Syndrome from DX3: 0x");
            str.append(Format.padx(8, eccSyndrome3));
            str.append(Msg.eol);
        }

        if ((PORT_01_MASK & status) != 0)
            port01Err = true;
        if ((PORT_23_MASK & status) != 0)
            port23Err = true;

        int syndromes;

        if (isIoBoat())
            syndromes = eccSyndrome;
        else
            syndromes = eccSyndrome | eccSyndrome3;

        // A set port bit in the syndromes means no DTransID is available
        // for that port pair.
        boolean dtransAvail01 = (syndromes & PORT_01_MASK) == 0;
        boolean dtransAvail23 = (syndromes & PORT_23_MASK) == 0;

        if (port01Err) {
            str.append(formatEccError(status, eccSyndrome, eccSyndrome3,
                    dtransAvail01, isIoBoat(), false));
            str.append(Msg.eol);
        }

        // Get the high bits
        status_hi = status >>> 16;
        eccSyndrome = eccSyndrome >>> 16;
        eccSyndrome3 = eccSyndrome3 >>> 16;

        if (port23Err) {
            str.append(formatEccError(status_hi, eccSyndrome, eccSyndrome3,
                    dtransAvail23, isIoBoat(), true));
            str.append(Msg.eol);
        }

        getDomain().logErrorSCProc(str.toString());
    }

    /**
     * Construct the string and generate the error for the ECC error log.
     * 
     * @param status
     *            from the ECC status register
     * @param syn2
     *            syndrome from DX 2 (syndrome1 for IoBoat)
     * @param syn3
     *            syndrome from DX 3
     * @param dtransAvail
     *            Whether the DTransID is available
     * @param isIo
     *            Are we running on an IoBoat?
     * @param portTwo
     *            Is the error in the upper half of the status
     */
    private String formatEccError(int status, int syn2, int syn3,
            boolean dtransAvail, boolean isIo, boolean portTwo) {
        int dtrans, port, aid, seq, cpuId;
        boolean write = false;
        EccError reportError;

        // Parse the status
        // DTransID
        dtrans = ECC_DTRANS_MASK & status;
        // DTransID is 9 bits: the upper 5 bits are the AID and the low 4 bits are the sequence
        // number. For example, dtrans 0x135 gives AID 0x13 and SEQ 5.
        aid = dtrans >>> 4;
        seq = dtrans & 0x000f;

        // Is it a write transaction that generated this error
        write = (status & ECC_DTARG_MASK) != 0;

        // If there were any data transferred, get the port number
        port = (status & ECC_PORT_MASK) >> ECC_PORT_SHIFT;
        // When no DTransID is available on a CPU board, the port bit in the status cannot be used.
        // The port is then taken from the low bit of the AID instead, so an even AID means port 0
        // and an odd AID means port 1.
        if ((isIo || dtransAvail) == false) {
            if ((aid & 1) == 0)
                port = 0;
            else
                port = 1;
        }

        // Errors in the upper half of the status are on ports 2 and 3

        if (portTwo)
            port += 2;

        // After the port-two adjustment the port ranges from 0 to 3. On a CPU board it is printed
        // as a letter, so port 2 gives "CPU C".
        cpuId = port;

        String perpetrator = null;
        // On an IO boat the error is on a Schizo
        if (isIo) {
            // Make sure we get the base of the correct schizo
            // and print who done it
            cpuId = portTwo ? 2 : 0;
            perpetrator = "Schizo" + (portTwo ? "1" : "0");
        } else {
            // Error is caused form a CPU

            // Make sure we get the absolute port
            // and print who done it
            cpuId = port;
            perpetrator = "CPU " + (char) ('A' + cpuId);
        }

        // Now generate the report
        StringBuffer output = null;
        int syn;
        int mtag;

        // Was this error from DX2 or DX3:
        // Might have to print both
        // if syndrome from DX2 and DX3 is the same, print only once
        if (syn2 == 0) {
            syn = syn3 & ECC_SYND_MASK;
            mtag = (syn3 >>> ECC_MTAG_SHIFT) & ECC_MTAG_MASK;
        } else if (syn3 == 0) {
            syn = syn2 & ECC_SYND_MASK;
            mtag = (syn2 >>> ECC_MTAG_SHIFT) & ECC_MTAG_MASK;
        } else if (syn2 == syn3) {
            syn = syn2 & ECC_SYND_MASK;
            mtag = (syn2 >>> ECC_MTAG_SHIFT) & ECC_MTAG_MASK;
        } else {
            // The MTag is taken from the unmasked syn2 before syn2 is reduced to its 9 syndrome
            // bits, because the MTag field sits above bit 10.
            mtag = (syn2 >>> ECC_MTAG_SHIFT) & ECC_MTAG_MASK;
            syn2 &= ECC_SYND_MASK;
            output = new StringBuffer("\tDX2:" + Msg.eol + "\t\tECC Syndrome: 0x"
                    + Format.padx(3, syn2) + Msg.eol + "\t\tMTag Syndrome: 0x"
                    + Format.padx(1, mtag));

            // Report error for diagnostic
            reportError = new EccError(aid, seq, syn2, mtag, write, dtransAvail);
            Diagnostics.reportError(new ErrorControlBlock(reportError, this,
                    dx[2], cpuId));

            syn = syn3 & ECC_SYND_MASK;
            mtag = (syn3 >>> ECC_MTAG_SHIFT) & ECC_MTAG_MASK;
            output.append(Msg.eol);
            output.append("\tDX3:");
            output.append(Msg.eol);
            output.append("\t\tECC Syndrome: 0x");
            output.append(Format.padx(3, syn));
            output.append(Msg.eol);
            output.append("\t\tMTag Syndrome: 0x");
            output.append(Format.padx(1, mtag));

            // Report error for diagnostic
            reportError = new EccError(aid, seq, syn, mtag, write, dtransAvail);
            Diagnostics.reportError(new ErrorControlBlock(reportError, this,
                    dx[3], cpuId));
        }

        // One syndrome to report
        if (output == null) {
            output = new StringBuffer("\tECC Syndrome: 0x"); // no repeat syndrome
            output.append(Format.padx(3, syn));
            output.append(Msg.eol);
            output.append("\tMTag Syndrome: 0x");
            output.append(Format.padx(1, mtag));

            // error is from DX1 on an IO boat, otherwise DX2 or DX3
            int dxNum = 1;
            if (!isIo)
                dxNum = syn2 == 0 ? 3 : 2;

            // Report error for diagnostic
            reportError = new EccError(aid, seq, syn, mtag, write, dtransAvail);
            Diagnostics.reportError(new ErrorControlBlock(reportError, this,
                    dx[dxNum], cpuId));
        }

        // Create the first half of the second line of the error message
        StringBuffer line2 = new StringBuffer(Msg.eol);
        // On an IO boat without a DTransID, no AID or SEQ can be shown, so the line states only
        // the Schizo involved.
        if (isIo && dtransAvail == false) {
            line2.append("Fireplane transaction to ");
            line2.append(perpetrator);
            line2.append(": DTransID and DTarg not available");
        } else {
            if (dtransAvail) {
                if (write)
                    line2.append("Write");
                else
                    line2.append("Read");
                line2.append(" transaction from ");
            } else {
                if (write)
                    line2.append("Write transaction to ");
                else
                    line2.append("Read transaction for ");
            }
            line2.append(perpetrator);
            line2.append(": DTrans: 0x");
            line2.append(Format.padx(3, dtrans));
            line2.append(" (AID=");
            line2.append(aid);
            line2.append(", SEQ#=");
            line2.append(seq);
            line2.append(")");
        }

        line2.append(Msg.eol);
        line2.append(output.toString());

        return line2.toString();
    }

    /**
     * This method returns the timestamp of the last ECC error serviced.
     * 
     * @return When the last ECC error was serviced.
     */
    public long getLastEccTick() {
        return lastEccTick;
    }

    /**
     * This method returns the name of the DX signal active (mapped, shared or
     * owned) for a particular configuration register of a particular DX ASIC.
     * It is to be used only when one of these signals is known to be active.
     * 
     * @param dxInstance
     *            DX Asic configuration register to be checked (0 - 3).
     * @param dxStatus
     *            Safari Port Status register (bits 8 to 31).
     * 
     * @return Active Signal name for the specified DX Config reg.
     */
    public String getDxSignalName(int dxInstance, int dxStatus) {

        String signalName = "";

        // Only bits 16 and up of the port status are examined after this shift.
        dxStatus = dxStatus >>> 16; // get rid of bits 0 to 15 which are not used

        if (isSysBoard() == true) {
            switch (dxInstance) {
                case 1:
                    signalName = "Mapped";
                    break;
                case 2:
                    signalName = "Shared";
                    break;
                case 3:
                    signalName = "Owned";
                    break;
                default:
                    StdIO
                            .println("L1Hpu.getDxSignalName: Illegal DX instance number"
                                    + dxInstance);
                    break;
            } // endswitch
            if ((dxStatus & 0x1) != 0)
                signalName += "_Out";
            else if ((dxStatus & 0x4) != 0)
                signalName += "_In";
        } else {
            switch (dxInstance) {
                case 0:
                    if ((dxStatus & 0x4) != 0)
                        signalName = "Owned_In";
                    else if ((dxStatus & 0x1) != 0)
                        signalName = "Owned_Out";
                    else if ((dxStatus & 0x8) != 0)
                        signalName = "Shared_In";
                    else if ((dxStatus & 0x2) != 0)
                        signalName = "Shared_Out";
                    break;
                case 1:
                    if ((dxStatus & 0x4) != 0)
                        signalName = "Mapped_In";
                    else if ((dxStatus & 0x1) != 0)
                        signalName = "Mapped_Out";
                    break;
                default:
                    StdIO
                            .println("L1Hpu.getDxSignalName: Illegal DX instance number"
                                    + dxInstance);
                    break;
            } // endswitch
        }

        return signalName;
    }

    /**
     * Drain the ar queues.
     * 
     * @param ports
     *            list of ports to be drained.
     * 
     * @throws HpuFailedException
     */
    public void drainQueues(int[] ports) throws HpuFailedException {
        try {
            ar.drainQueues(ports);
        } catch (FailedHwException e) {
            throw new HpuFailedException("L1Hpu.drainQueues: " + e.getMessage());
        }
    }

    /**
     * Get back the domain String for this HPU. If put on a domain, this returns
     * the REAL domain string. If not, this returns the status of the Power box.
     * 
     * @return The domain string.
     */
    public String getDomainString() {
        Domain domain = getDomain();

        if (domain != null)
            return domain.getTag();
        else
            return super.getDomainString();
    }

    /**
     * Get the errors for the given domain and write them all into the error log.
     * With the exception of the Global SBBC, they are all Repeater EPLD.
     * 
     * @param domain
     *            Domain for which the error registers should be read
     * @param timeStamp
     *            Timestamp to be embedded into the error blocks
     */

    public void logErrors(Domain domain, long timeStamp)
            throws HpuFailedException {
        Epld errorEpld = sbbcGroup[0].sbbc.errorEpld;
        short errors;
        short firstError;

        try {
            errors = errorEpld.getErrors(domain.getDomainIndex());
            firstError = errorEpld.getFirstError(domain.getDomainIndex());
        } catch (CommException e) {
            throw new HpuFailedException("L1Hpu.logErrors: " + e);
        }

        // If there are first errors, report it
        if (firstError != 0) {
            // The repeater instance id follows the 16 regular epld ids,
            // four per domain
            int instance = 16 + (domain.getDomainIndex() << 2);
            EpldError err = new EpldError(ErrorCodes.REPEATER_EPLD, instance, firstError);
            RepeaterEpldECB ecb = new RepeaterEpldECB(err, errorEpld);
            ecb.timeStamp = timeStamp;
            Diagnostics.reportError(ecb);
        }

        int mask = 0x01;

        for (int i = 0; i < 16; i++, mask <<= 1) {
            if ((mask & errors) != 0) {
                if (epldDevices[i] != null) {
                    epldDevices[i].logErrors(domain, timeStamp);
                }
            }
        }
    }

    /**
     * Sets a valid domain as the domain for the Agents on the L1Hpu board. This
     * can also be set to null which means move the board to the Post Domain.
     * 
     * @param domain
     *            Reference to Domain Object values to be returned by agents.
     * 
     * @throws FailedHwException
     * @throws IllegalParameterException
     */
    public void setDomain(Domain domain) throws FailedHwException,
            IllegalParameterException {
        Partition partition;
        int partitionIndex = 0;
        int domainIndex;

        // If this is being put on the PostBrd, Assign to Partition 0 and
        // Domian 1.
        if (domain == null) {
            domainIndex = 1;
            // if we have a partition, get it's index
            partition = getPartition();
            if (partition != null)
                partitionIndex = partition.instance;
        }
        // If this is being assigned to a domain, get the partition index
        // and domain index
        else {
            partitionIndex = domain.getPartition().instance;
            // Figure out the port number for this SystemBoard,
            // the domain instance '0' maps to port '1', any other to '2'
            if (domain.instance == 0)
                domainIndex = 1;
            else
                domainIndex = 2;
        }

        CbhAsic cbhAsic = CbhAsic.getInstance();

        // The console port switch and the console bus update of the children are done under the
        // shared console lock, so other console routing cannot interleave with them.
        synchronized (ScSbbcAsic.getInstance().consoleLock) {
            try {
                cbhAsic.setConsolePort(slot, true, partitionIndex, domainIndex);
            } catch (FailedHwException e) {
                throw new FailedHwException("L1Hpu.setDomain: " + e);
            }

            // No domain means the post domain
            if (domainIndex == 0)
                domainIndex = 1;

            setChildrenConsoleBusDomain(getNode(), partitionIndex, domainIndex);
        }

        setChildrenDomain(getNode(), partitionIndex, domainIndex);
    }

    /**
     * Sets values in the various dx Config registers held in the AR ASIC. <code>
     *  orMask</code>
     * is or'ed with current mask in case it is set and passed with
     * <code>enable</code>
     * is false. When enabling, <code>orMask</code> is used exclusively <br>
     * Important note: we set/clear arPausedPort which triggers ARB to drain its
     * queues.
     * 
     * @param orMask
     *            Value to be OR'ed with the original value of the Global OR Reg.
     *            (Used to set/unset the Pause bits of a port).
     * @param pausedPort
     *            Value to be OR'ed with the original value of the arPausedPort
     *            Reg. (used to allow/prevent outgoing transactions to a port).
     * @param enable
     *            Flag used to tell us if we want to enable/disable the above
     *            ports
     * @throws HpuFailedException
     */
    public void setL1L1Data(int orMask, int pausedPort, boolean enable)
            throws HpuFailedException {
        boolean isMaster;
        Hpu dxHpu;

        dxHpu = dx[0].getHpu();
        isMaster = dxHpu.isSysBoard();

        for (int i = 0; i < dx.length; i++) {
            // On a system board only DX0 carries the paused-port register, and its global OR is
            // left alone. On an IO boat DX1 gets both the paused port and the OR update. All
            // remaining DXs get only the OR update.
            if (i == 0 && isMaster == true) {
                try {
                    dx[i].setArPausedPort(pausedPort, enable);
                } catch (CommException e) {
                    throw new HpuFailedException("L1Hpu.setL1L1Data: DX  " + i
                            + " : " + e);
                }
            } else {
                if (i == 1 && dxHpu.isIoBoat()) {
                    try {
                        dx[i].setArPausedPort(pausedPort, enable);
                    } catch (CommException e) {
                        throw new HpuFailedException("L1Hpu.setL1L1Data: DX  " + i
                                + " : " + e);
                    }
                }

                int globalOr;
                int newGlobalOr;

                try {
                    globalOr = dx[i].getGlobalOr();
                } catch (CommException e) {
                    throw new HpuFailedException("L1Hpu.setL1L1Data: DX  " + i
                            + " : " + e);
                }

                // Enabling ORs the mask into the read value and disabling clears those bits. Every
                // other bit of the register is preserved.
                if (enable)
                    newGlobalOr = globalOr | orMask;
                // enabling so OR mask in
                else
                    newGlobalOr = globalOr & ~orMask;
                // disabling so mask out

                try {
                    dx[i].setGlobalOr(newGlobalOr);
                } catch (CommException e) {
                    throw new HpuFailedException("L1Hpu.setL1L1Data: DX  " + i
                            + " : " + e);
                }
            }
        }

    }

    /**
     * Tells this L1Hpu to set its DX's in dual or lockstep mode. All other
     * boards in the domain must be set to the same mode as well.
     * 
     * @param dualOrLock
     *            true for dual mode, false for locksteping
     */
    public void setLockStepMode(boolean dualOrLock) {
        throw new RuntimeException("L1Hpu.setLockStepMode: unimplemented");
    }

    /**
     * Set or unset the given hpu board in loopback mode. Not allowed once the
     * board is attached.
     * 
     * @param enable
     *            true for loop mode, false otherwise
     * @throws HpuFailedException
     * @throws InvalidOperationException
     */
    public void setLoopBackTesting(boolean enable) throws HpuFailedException,
            InvalidOperationException {
        // Loopback may only be changed while the board state is 5 or below; from state 6 up the
        // board counts as attached, so the call fails with an unchecked exception before any
        // hardware is touched.
        if (getState() > TESTED) {
            throw new RuntimeException(
                    " L1Hpu.setLoopBackTesting: Cannot set loopback repeater mode when attached");
        }

        int ar_l1l1config = 0;
        // Tell the Repeater myPlace to enter Loop API mode, we need to
        // throw an exception if that does not happen.

        Chassis chassis = Chassis.getInstance();

        try {
            chassis.setLoopBackMode(this, enable);
        } catch (FailedHwException e) {
            // A failure to enter or leave loopback marks the board test status as 5 before the
            // exception goes to the caller.
            setTestStatus(FAILED_TEST);
            throw new HpuFailedException(" L1Hpu.setLoopBackTesting: " + e);
        }

        // get the port ass'n with my slot and put it into the aid-mask

        try {
            if (enable) {
                // Bit 0x400 together with the board's own slot bit forms the L1-L1 config value
                // for loopback. For example, slot 3 gives 0x400 | 0x8 = 0x408. Disabling writes
                // zero.
                ar_l1l1config = 0x400 | (1 << slot);
                ar.setL1L1Config(ar_l1l1config);
            } else {
                ar.setL1L1Config(0x000);
            }

        } catch (FailedHwException e) {
            setTestStatus(FAILED_TEST);
            throw new HpuFailedException(" L1Hpu.setLoopBackTesting: " + e);
        }

    }

    /**
     * This method uses the Dx Mode (Pressure Pump) to put Data on and take Data
     * off the Safari Bus. It does this for all the DXs on this L1Hpu board
     */
    public void setPumpMode(int mode) throws HpuFailedException {
        int freq = 0;
        int dxMode = 0;
        boolean sdcFlag = false;

        switch (mode) {
            case NORMAL_MODE:
                if (isSysBoard() == true)
                    dxMode = DxAccess.L1_CPU_NORMAL;
                else
                    dxMode = DxAccess.L1_IO_NORMAL;
                sdcFlag = false;
                break;

            case PUMP_LOW_MODE:
                if (isSysBoard() == true)
                    dxMode = DxAccess.L1_CPU_PUMP_LOW;
                else
                    dxMode = DxAccess.L1_IO_PUMP_LOW;
                sdcFlag = true;
                break;

            case PUMP_HIGH_MODE:
                if (isSysBoard() == true)
                    dxMode = DxAccess.L1_CPU_PUMP_HIGH;
                else
                    dxMode = DxAccess.L1_IO_PUMP_HIGH;
                sdcFlag = true;
                break;

            default:
                StdIO.println("Illegal pump mode specified: " + mode);
                return;
        } // endswitch

        for (int i = 0; i < dx.length; i++) {
            try {
                dx[i].setDxMode(dxMode);
            } catch (CommException e) {
                StdIO.println("L1Hpu.setPumpMode: Dx " + i + ": "
                        + e.getMessage());
                throw new HpuFailedException("L1Hpu.setPumpMode: Dx " + i
                        + ": " + e.getMessage());
            }
        }

        try {
            sdc.setPumpMode(sdcFlag);
        } catch (FailedHwException e) {
            throw new HpuFailedException("L1Hpu.setPumpMode: " + e.getMessage());
        }
    }

    /**
     * Sets/Resets synchronous Pause in the active ports of each Safari Group.
     * 
     * @param state
     *            true/false to set/reset the Sync Pause.
     * @throws HpuFailedException
     */
    public void setSyncPause(boolean state) throws HpuFailedException {
        try {
            ar.setSyncPause(state);
        } catch (FailedHwException e) {
            throw new HpuFailedException("L1Hpu.setSyncPause: " + e.getMessage());
        }
    }

    /**
     * Pause/Unpause Arbitration for each group.
     * 
     * @param state
     *            true - pause arbitration, false - don't pause.
     */
    public void setSafArbPause(boolean state) throws HpuFailedException {
        for (int i = 0; i < sbbcGroup.length; i++)
            sbbcGroup[i].safariGroup.setSafArbPause(state);
    }

    /**
     * Set the dual domain flag for this board.
     * 
     * @param enable
     *            Enable/disable
     */
    public void setDualDomain(boolean enable) throws HpuFailedException {
        try {
            ar.setDualDomain(enable);
        } catch (FailedHwException e) {
            throw new HpuFailedException("L1Hpu.setDualDomain: " + e);
        }
    }

    /**
     * Get the value of the dual domain flag for this board.
     */
    public boolean getDualDomain() throws HpuFailedException {
        try {
            return ar.getDualDomain();
        } catch (FailedHwException e) {
            throw new HpuFailedException("L1Hpu.getDualDomain: " + e);
        }
    }

    /**
     * Decode what error bits are set in the given uint16 error register from
     * the EPLD.
     */
    protected void decodeEpldError(short err) { /* Empty; subclasses override */
    }

    /**
     * Loop through all of the hardware EPLDs across all the domains and get the
     * errors for all of them, and print those messages out to StdIo.
     */
    public void handleEpldErrors() {
        Epld errorEpld = sbbcGroup[0].sbbc.errorEpld;
        short firstError;
        short err;

        // Read and decode the hardware EPLD registers. Do it for all the domains
        for (int i = 0; i < 4; ++i) {
            try {
                firstError = errorEpld.getFirstError(i);
                // decode and print the first one held in the EPLD
                if (firstError != 0) {
                    decodeEpldError(firstError);
                }
                // Remove the first errors that matters to us
                err = (short) (errorEpld.getErrors(i) & ~firstError);
                // Only decode if there is something other than the first error to do in
                // this status register
                if (err != 0)
                    decodeEpldError(err);
            } catch (Exception e) {
                StdIO.println("L1Hpu.handleEpldErrors: " + e);
                StdIO.printStackTrace(e);
            }
        }
    }

    /**
     * Returns true if the global IO SRAM is accessible. This is done by checking
     * the slot type and if the first group is usable (their first agent).
     * 
     * @return boolean telling if the global IO SRAM is accessible.
     */
    public boolean isGlobalIoSramAccessible() {
        // See that we are IO
        if (getSlotType() != SlotTypes.HALF_SAFARI_CLASS)
            return false;

        // See if the first group is usable (positive test result)
        if (sbbcGroup[0].safariGroup.isUsable(0) == false)
            return false;

        return true;
    }

    /**
     * Check whether the hpu board is usable.
     */
    public boolean isUsable() {
        switch (getTestStatus()) {
            case PASSED_TEST:
            case DEGRADED_TEST:
                return true;

            default:
                return false;
        }
    }

    /**
     * Play around with the arReset.
     */
    public void setArResetEnable(boolean resetEnable) {
        arResetEnable = resetEnable;
    }

    /**
     * Return status of arReset (enabled or disabled).
     */
    public boolean getArResetEnable() {
        return arResetEnable;
    }

    /***************************************************************************
     * When we are notified that one of our ports is passing or failing, collect
     * up those ports which are failing and put the new status into the tree.
     **************************************************************************/
    public void updateBoardTestStatus() {
        int new_test_status = NOT_TESTED;
        // Each safari group, have them each tell you how they did
        degradedReason = 0;
        for (int i = 0; i < sbbcGroup.length; ++i) {
            // If power is found off, the method logs the problem and returns without recording any
            // status or changing the state.
            if (powerState == false) {
                Domain domain = getDomain();
                String failMsg = Msg.getMessage("share.unexpectedlyNoPower",
                        new Object[] { getSlotString() });
                if (domain != null)
                    domain.logErrorSC(failMsg);
                else
                    Chassis.logErrorSC(failMsg);

                return;
            }

            switch (sbbcGroup[i].safariGroup.getStatus()) {
                case PASSED_TEST:
                    // The group statuses are combined so that a mix of 2 (pass) and 5 (fail), or
                    // any 3, gives 3. All 2s give 2, all 5s give 5, and groups with any other
                    // status leave the result unchanged.
                    switch (new_test_status) {
                        case DEGRADED_TEST:
                        case FAILED_TEST:
                            new_test_status = DEGRADED_TEST;
                            break;
                        default:
                            new_test_status = PASSED_TEST;
                            break;
                    } // end switch
                    break;

                case DEGRADED_TEST:
                    new_test_status = DEGRADED_TEST;
                    break;

                case FAILED_TEST:
                    switch (new_test_status) {
                        case PASSED_TEST:
                        case DEGRADED_TEST:
                            new_test_status = DEGRADED_TEST;
                            break;
                        default:
                            new_test_status = FAILED_TEST;
                            break;
                    } // end switch
                    break;

            }
        }

        // Only record the result while the board is healthy
        if (isHealthy())
            setTestStatus(new_test_status);

        // Before state 6, any tested result moves the board to state 5. A state-4 board with no
        // result falls back to state 3.
        if (getState() < STANDBY && new_test_status != NOT_TESTED)
            setState(TESTED);
        else if ((getState() == INTEST) && (new_test_status == NOT_TESTED))
            setState(ON_PREPPED);
    }

    /***************************************************************************
     * Interrupt the tester thread and the post sequencers, then wait for the
     * sequencers to finish.
     **************************************************************************/

    public void terminatePostThreads() throws InterruptedException {
        if (sbbcSequencer == null)
            return;
        // interrupt domain post thread and also to stop the timer task.
        if (testerThread != null)
            testerThread.interrupt();

        for (int i = 0; i < sbbcSequencer.length; ++i)
            if (sbbcSequencer[i] != null)
                sbbcSequencer[i].interrupt();

        try {
            TestBoard.waitForThreads(sbbcSequencer);
        } catch (InterruptedException e) {
            throw e;
        }
    }

    /***************************************************************************
     * Test this board in the given test mode.
     **************************************************************************/

    public void testBoard(int testMode) throws HpuFailedException,
            InterruptedException, InvalidOperationException {
        Domain domain = null;

        // A COD board without a license should also fail
        if (isCodBoard() && !isSysBoard()) {
            StdIO.println(Msg.get("L1Hpu.noCodBoard",
                    new Object[] { place.getLabel() }));
            setTestStatus(5);
            return;
        }

        byte diagLevel;

        domain = getDomain();
        if (domain == null)
            domain = IsolatedDomain.getInstance();

        setTestMode(testMode);

        if (TestBoard.isStatusMode(testMode)) {
            // display each group's port status
            for (int i = 0; i < sbbcGroup.length; ++i)
                sbbcGroup[i].safariGroup.displayPortStatus(domain);
            return;
        }

        try {
            diagLevel = (byte) getDiagLevelFromSram();
        } catch (SramException e) {
            StdIO.println("L1Hpu.testBoard: " + e);
            StdIO.printStackTrace();
            return;
        }

        // First check if can skip the test because it already passed test with the same
        // or Higher
        // diagLevel.
        if (!TestBoard.isForceMode(testMode) && !TestBoard.isInteractiveMode(testMode)) {
            if (isUsable() && diagLevel >= domain.getDiagLevel()) {
                int i;
                // The stored diag level is searched for in the known levels. The test is skipped
                // only when the level is valid, already at least the domain's level, and the board
                // is usable; an unknown stored level is printed and the test runs.
                for (i = 0; i < Dcb.DIAG_LEVEL_VALUES.length
                        && diagLevel != Dcb.DIAG_LEVEL_VALUES[i]; i++)
                    ;
                if (i != Dcb.DIAG_LEVEL_VALUES.length) {
                    StdIO.println("Board " + slot
                            + " passed the tests in diag level "
                            + Dcb.DIAG_LEVEL_STRINGS[i] + ". Skip the test.");

                    StdIO
                            .println("Use testboard -f or keyswitch to run the test.");
                    return;
                }
                StdIO.println("getDiagLevelFromSram() gets an invalid level: "
                        + diagLevel);
            }
        }

        try {
            // If the hpu board is at post domain. Switch it to loopback
            // mode.
            if (isSysBoard() && !isAttached()) {
                setLoopBackTesting(true); // turn on local interconnect
            }

            setTestStatus(UNDER_TEST);
            // This is so the domain error logging can try and
            // check for an active Sequencer, and forklift it out
            testerThread = (ScThread) Thread.currentThread();
            setTestRunning(true);
            localMasterId = -1;

            for (int i = 0; i < sbbcGroup.length; ++i) {
                if (sbbcGroup[i].safariGroup.postTestList == null) {
                    try {
                        // Building the post test list reads the flash while holding sync-pause
                        // read permit 3. The finally block always releases it, even when the read
                        // fails.
                        Chassis.getSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
                        sbbcGroup[i].safariGroup.postTestList = new PostTestList(
                                sbbcGroup[i].flash);
                    } catch (CommException e) {
                        StdIO.println("L1Hpu.testBoard: " + e
                                + "failed to create postTestList");
                        // Leave the list unset so this group is skipped.
                        sbbcGroup[i].safariGroup.postTestList = null;
                    } finally {
                        Chassis.dropSyncPauseReadPermit(Chassis.SYNC_PAUSE_3_TESTBOARD);
                    }
                }
            }

            sbbcSequencer = new ScThread[sbbcGroup.length];

            // testRecBarrier is used for synchronization between the
            // sequencers.
            try {
                // testRecBarrier is only necessary for SysBoard at this point
                if (isSysBoard() == true)
                    testRecBarrier = new Barrier(
                        "Test Record Sequencer Barrier", sbbcGroup.length);

                for (int i = 0; i < sbbcSequencer.length; i++) {
                    final SafariGroup safariGroup;

                    safariGroup = sbbcGroup[i].safariGroup;
                    if (safariGroup.postTestList == null) {
                        // finish testRecBarrier
                        if (testRecBarrier != null)
                            testRecBarrier.finish();
                        continue;
                    }
                    final CpuSafariGroup group = safariGroup
                            .findTester();
                    if (group == null) {
                        StdIO
                                .println("can't find good free CPU/MEMORY attached to the same domain to run test");
                        if (testRecBarrier != null)
                            testRecBarrier.finish();
                        continue;
                    }

                    sbbcSequencer[i] = new ScThread(
                            "BoardPostSequencer" + slot + "."
                                    + safariGroup.sbbcGroup.instance) {
                        public void run() {
                            try {
                                // Set all the tester Dcb variables
                                // according to the testee's dim slot Info.
                                safariGroup.initTesterDcb(group);
                                // Only the first two SPD entries are initialised. One failure is
                                // printed and does not stop the other entry or the sequencer.
                                for (int s = 0; s < 2; s++) {
                                    try {
                                        safariGroup.spd[s].spdInit();
                                    } catch (SramException ex) {
                                        StdIO.println(ex.toString());
                                    }
                                }
                                if (safariGroup instanceof BsrTestCtl
                                        && ((BsrTestCtl) safariGroup)
                                                .isBistTested()) {
                                    // Update BIST status to SPD
                                    ((BsrTestCtl) safariGroup)
                                            .updateBistStatusToSpd();
                                }
                                if ((safariGroup instanceof CpuSafariGroup)
                                        || !TestBoard
                                                .isInteractiveMode(testMode)) {
                                    group.runSequencer(safariGroup, SafariGroup.POST_BOARD_TEST);
                                }
                            } catch (InterruptedException e) {
                            } finally {
                                // Each sequencer releases its tester flag in finally, so a tester
                                // is freed even when the run is interrupted.
                                group.flushConsoleBuffer();
                                // The tester flag is released in finally so the next test can
                                // claim this tester.
                                group.unsetTesterFlag();
                            }
                        }
                    };
                    sbbcSequencer[i].start();
                }
                TestBoard.waitForThreads(sbbcSequencer);
            } finally {
                // The barrier is cleared after all sequencers are joined or the wait is
                // interrupted, so a later test cannot reuse a stale barrier.
                testRecBarrier = null;
            }

            int tcflags = domain.getTcflags();
            if (TestBoard.isInteractiveMode(testMode)
                    || TestBoard.isStopPost(tcflags)) {
                // Interactive mode clears flag 0x400 and sets 0x40000000 in the domain's tcflags
                // before opening the menu.
                domain.setTcflags(tcflags & ~TestBoard.FLAG_STOPPOST | TestBoard.FLAG_DONT_CHECK_KEY);
                interactive(SafariGroup.POST_BOARD_TEST);
            } else {
                for (int i = 0; i < sbbcSequencer.length; ++i) {
                    if (powerState == true)
                        sbbcGroup[i].safariGroup.displayPortStatus(domain);
                }
            }
        } finally {
            testerThread = null;
            setTestRunning(false);

            // Loopback is turned off again only for an unattached system board that still has
            // power, mirroring the earlier condition that turned it on.
            if (isSysBoard() == true && !isAttached() && powerState) {
                // Execute if and only if board is not in Domain
                setLoopBackTesting(false);
            }

            updateBoardTestStatus();
            // The stored diag level is updated whether the test passed, failed or was interrupted.
            setDiagLevelInSram(domain.getDiagLevel());
        }
    }

    /***************************************************************************
     * This method tests the given domain.
     **************************************************************************/
    public void testDomain(int mode, int masterCpuId)
            throws HpuFailedException, InterruptedException {
        int cpuId;
        SbbcGroup safariGroup;
        CpuSafariGroup sg;
        Domain domain;

        setTestMode(mode);

        // The master CPU id is -1 for "choose automatically", or 0 to 3. An id selects SBBC group
        // id/2 and agent id%2, so 3 means group 1, agent 1.
        if (masterCpuId != -1
                && (masterCpuId < 0 || masterCpuId > 3)) {
            StdIO.println("master cpu Id: " + masterCpuId
                    + " is not valid.");
            return;
        }

        try {
            try {
                switch (mode) {
                    case TestDomain.SINGLE_MASTER_MODE:
                    case TestDomain.FULLTEST_MODE:
                        // User does not specify the port to be used as master.
                        if (masterCpuId == -1) {
                            boolean noCpu = true;

                            try {
                                for (int i = 0; i < sbbcGroup.length; i++) {
                                    safariGroup = sbbcGroup[i];
                                    // skip the groups that are not usable
                                    if (sbbcGroup[i].safariGroup
                                            .isUsable() == false) {
                                        continue;
                                    }
                                    if (safariGroup.safariGroup instanceof CpuSafariGroup) {
                                        sg = (CpuSafariGroup) safariGroup.safariGroup;
                                    } else {
                                        StdIO
                                                .println("L1Hpu.testDomain: Trying to run "
                                                        + " testDomain.FULLTEST_MODE with non-cpu Safari group");
                                        continue;
                                    }
                                    noCpu = false;

                                    // Number of ports to try as master
                                    int maxPort = 1;
                                    // Fulltest tries both ports of every usable CPU group as
                                    // master. Local diag takes the first good agent and stops
                                    // after one working group.
                                    if (TestDomain.isFulltestMode(mode)) {
                                        maxPort = 2;
                                    }
                                    for (int port = 0; port < maxPort; port++) {
                                        if (TestDomain.isFulltestMode(mode)) {
                                            if (!sg.isUsable(port)) {
                                                continue;
                                            }
                                            sg.setMasterPort(port);
                                        } else { // Local diag will find a good agent.
                                            cpuId = sg.findGoodAgent();
                                            if (cpuId == -1) {
                                                noCpu = true;
                                                break;
                                            }
                                            sg.setMasterPort(cpuId);
                                        }

                                        sg.setMasterOrigDcbVars();

                                        try {
                                            domainPostSequencer(sg, mode);
                                        } catch (InterruptedException e) {
                                            throw e;
                                        }
                                    }
                                    // in localdiag mode one good master is enough
                                    if (!TestDomain.isFulltestMode(mode) && !noCpu) {
                                        break;
                                    }
                                }
                            } catch (NullPointerException e) {
                                StdIO.println("Must test board before running domain test");
                                break;
                            }

                            if (noCpu) {
                                domain = getDomain();
                                domain.haltKeyswitch = true;
                                domain.logErrorPOST(Msg.getMessage("L1Hpu.noCpu2testDomain"));
                                for (int i = 0; i < sbbcGroup.length; i++) {
                                    if (sbbcGroup[i].safariGroup.getStatus() == NOT_TESTED) {
                                        domain.logErrorPOST("SbbcGroup " + i
                                                + " is not tested");
                                    }
                                }
                            }
                        }
                        // user specify the port to be used as master
                        else {
                            int portId = masterCpuId / 2;
                            int agentId = masterCpuId % 2;
                            if (!sbbcGroup[portId].safariGroup.isUsable(agentId)) {
                                StdIO.println("Port "
                                        + sbbcGroup[portId].safariGroup
                                                .getPrefix(agentId)
                                        + " is not a good master "
                                        + "to run domain test.");
                                return;
                            }
                            if (sbbcGroup[portId].safariGroup instanceof CpuSafariGroup) {
                                sg = (CpuSafariGroup) sbbcGroup[portId].safariGroup;
                                sg.setMasterPort(agentId);
                                sg.setMasterOrigDcbVars();

                                try {
                                    domainPostSequencer(sg, mode);
                                } catch (InterruptedException e) {
                                    throw e;
                                }
                            } else {
                                StdIO.println("Can't use port "
                                        + sbbcGroup[portId].safariGroup
                                                .getPrefix(agentId)
                                        + " to "
                                        + "run domain test since it's not a cpu.");
                                return;
                            }
                        }

                        break;

                    case TestDomain.INTERACTIVE_MODE:
                        interactive(SafariGroup.POST_DOMAIN_TEST);
                        return;

                    case TestDomain.OBP_MODE:
                        domain = getDomain();
                        if (domain.isSsmDomain()) {
                            // not for SSM domain.
                            return;
                        }
                        // user specify the cpu to be used as master
                        if (masterCpuId != -1) {
                            int portId = masterCpuId / 2;
                            int agentId = masterCpuId % 2;
                            if (!sbbcGroup[portId].safariGroup.isUsable(agentId)) {
                                StdIO.println("Port "
                                        + sbbcGroup[portId].safariGroup
                                                .getPrefix(agentId)
                                        + " is not a good "
                                        + "master to decompress OBP.");
                                return;
                            }
                            if (sbbcGroup[portId].safariGroup instanceof CpuSafariGroup) {
                                CpuSafariGroup sg2;
                                sg2 = (CpuSafariGroup) sbbcGroup[portId].safariGroup;
                                sg2.setMasterPort(agentId);
                                try {
                                    sg2.jumpToOBP();
                                } catch (InterruptedException e) {
                                    throw e;
                                }
                            } else {
                                StdIO.println("Can't use port "
                                        + sbbcGroup[portId].safariGroup
                                                .getPrefix(agentId)
                                        + " to "
                                        + "decompress OBP since it's not a cpu.");
                                return;
                            }
                        } else {
                            // User is not specify the cpu to be used as master
                            boolean cpuFound = false;

                            for (int i = 0; i < sbbcGroup.length; i++) {
                                if (sbbcGroup[i].safariGroup instanceof CpuSafariGroup) {
                                    sg = (CpuSafariGroup) sbbcGroup[i].safariGroup;
                                } else {
                                    continue;
                                }
                                cpuId = sg.findGoodAgent();
                                if (cpuId != -1) {
                                    cpuFound = true;
                                    sg.setMasterPort(cpuId);

                                    try {
                                        sg.jumpToOBP();
                                    } catch (InterruptedException e) {
                                        throw e;
                                    }
                                    break;
                                }
                            }
                            if (cpuFound == false) {
                                domain = getDomain();
                                domain.haltKeyswitch = true;
                                String lmsg = Msg.getMessage("L1Hpu.noCpu2decompOBP");
                                domain.logErrorPOST(lmsg);
                            }
                        }
                        break;

                    default:
                        StdIO.println("Invalid mode");
                        break;

                }
            } catch (SramException e) {
                StdIO.println("L1Hpu.testDomain: " + e.toString());
            }
        } finally {
            updateBoardTestStatusForDomain();
        }
    }

    /***************************************************************************
     * Run the domain tests in a new thread and wait for it to complete. If
     * interrupted, interrupt the test thread, wait for it and rethrow.
     **************************************************************************/
    private void domainPostSequencer(final CpuSafariGroup safariGroup,
            final int mode) throws InterruptedException {
        // Start a new domain post sequencer thread
        ScThread sequencer = new ScThread("DomainPostSequencer") {
            public void run() {
                try {
                    safariGroup
                            .runSequencer(safariGroup, SafariGroup.POST_DOMAIN_TEST);
                } catch (InterruptedException e) {
                }
            }
        };
        sequencer.start();

        try {
            TestBoard.waitForThread(sequencer);
        } catch (InterruptedException e) {
            // On interruption the sequencer is interrupted and joined before the exception is
            // rethrown, so it never outlives the caller.
            sequencer.interrupt();
            TestBoard.waitForThread(sequencer);

            throw e;
        }
    }

    /***************************************************************************
     * Update the test status of the attached boards in this board's domain.
     **************************************************************************/
    private void updateBoardTestStatusForDomain() {
        Domain domain = getDomain();
        int maxBds;
        TreeNode treeNode = domain.getNode();
        L1Hpu[] boards = (L1Hpu[]) TreeHelper.getTypeArray(clazz,
                treeNode);
        maxBds = boards.length;
        for (int i = 0; i < maxBds; i++) {
            // if board has powered on and tested, then update its test
            // status.
            if (boards[i].getState() >= STANDBY) {
                boards[i].updateBoardTestStatus();
            }
        }
    }

    /***************************************************************************
     * This method tests the given globalDomain. This function needs to be
     * redefined by derived L1Hpu class.
     **************************************************************************/
    public boolean testGlobalDomain(Domain startingDomain,
            GlobalDomain subDomain, int mode) {
        Domain domain;

        domain = startingDomain;
        domain.logErrorPOST(Msg
                .getMessage("TestGlobalDomain.noGoodPort"));
        domain.haltKeyswitch = true;
        return true;
    }

    /***************************************************************************
     * Brings out the menus for Interactive Control of the Sequencer.
     **************************************************************************/

    private void interactive(int mode) {
        CpuSafariGroup tester;
        boolean finished = false;
        int cpuId;
        int instance = 0;
        SafariGroup safariGroup = sbbcGroup[instance].safariGroup;
        String buffer;
        int decompNum = -1;

        tester = safariGroup.findTester();
        if (tester == null)
            return;
        // possible race condition when there are multiple instances of this command
        if (tester.isBusy()) {
            tester.unsetTesterFlag();
            return;
        }

        tester.setTesteeSg(safariGroup);

        // In mode 3, or for an IO group, the tester needs an explicit master agent. Without one,
        // the menu is not entered.
        if (mode == SafariGroup.POST_DOMAIN_TEST
                || sbbcGroup[instance].safariGroup instanceof IoSafariGroup) {
            cpuId = tester.findGoodAgent();
            if (cpuId == -1) {
                StdIO.println("Can't find good agent to test it!");
                tester.unsetTesterFlag();
                return;
            }
            tester.setMasterPort(cpuId);
        }

        try {
            tester.proSequencer(mode);

            StdIO.println("Interactive mode entered");

            StdIO.println("The default Sbbc Group number is " + instance);
            while (!finished) {
                StdIO.println();
                StdIO.println("    '0'    Change SBBC");
                StdIO.println("    '1'    Peek/Poke");
                StdIO.println("    '2'    Dump Dcb 0");
                StdIO.println("    '3'    Dump Dcb 1");
                StdIO.println("    '4'    Test Menus");
                StdIO.println("    '5'    Dump Spd 0");
                StdIO.println("    '6'    Dump Spd 1");
                if (mode == SafariGroup.POST_DOMAIN_TEST) {
                    StdIO.println("    '7'    Decompress Open Firmware");
                    StdIO.println("    '8'    Enter Open Firmware");
                }

                StdIO.println("    'q'    Return");
                StdIO.print("Select: ");

                try {
                    buffer = StdIO.readLine();
                    // an empty line leaves the menu
                    if (buffer == null || buffer.length() == 0)
                        break;
                    switch (buffer.charAt(0)) {
                        case '0':
                            // A board with a single group cannot switch groups.
                            if (sbbcGroup.length == 2) {
                                // With two groups, the toggle flips between instances 0 and 1. The
                                // old tester is wound down and released before the new group's
                                // tester is taken.
                                instance ^= 1;
                                StdIO
                                        .println("Sbbc Group has changed to "
                                                + instance);
                                tester.epiSequencer();
                                tester.unsetTesterFlag();
                                safariGroup = sbbcGroup[instance].safariGroup;
                                tester = safariGroup.findTester();
                                if (tester == null) {
                                    StdIO.println("Can't find free tester for Sbbc Group " + instance);
                                    return;
                                }
                                tester.setTesteeSg(safariGroup);
                                if (mode == SafariGroup.POST_DOMAIN_TEST
                                        || safariGroup instanceof IoSafariGroup) {
                                    cpuId = tester.findGoodAgent();
                                    if (cpuId == -1) {
                                        StdIO
                                                .println("Can't find good agent to test it!");
                                        return;
                                    }
                                    tester.setMasterPort(cpuId);
                                }
                                tester.proSequencer(mode);
                            } else {
                                StdIO.println("Only one sbbcGroup available");
                            }
                            break;

                        case '1':
                            tester.peekPoke();
                            break;

                        case '2':
                            tester.dcb[0].dcbDumpContent();
                            break;

                        case '3':
                            tester.dcb[1].dcbDumpContent();
                            break;

                        case '4':
                            // Test menus
                            tester.testMenus(safariGroup);
                            break;

                        case '5':
                            // Dump Spd 0
                            safariGroup.spd[0].spdDumpContent();
                            break;

                        case '6':
                            // Dump Spd 1
                            safariGroup.spd[1].spdDumpContent();
                            break;

                        case '7':
                            if (mode == SafariGroup.POST_DOMAIN_TEST) {
                                decompNum = tester.decompOBP();
                                break;
                            }
                            StdIO.println("Invalid selection");
                            break;

                        case '8':
                            if (mode == SafariGroup.POST_DOMAIN_TEST) {
                                // Entering firmware needs the agent number returned by the
                                // decompress step. The number is reused both as the agent and as
                                // part of the id, instance*2+decompNum.
                                if (decompNum == -1) {
                                    StdIO.println("Must decompress OBP first");
                                    break;
                                }
                                try {
                                    tester.enterOBP(decompNum, tester.sbbcGroup.instance
                                            * 2
                                            + decompNum);
                                    tester.waitTilStatusEqualTo(
                                            (byte) 6,
                                            300,
                                            decompNum);
                                } catch (InterruptedException e) {
                                    throw e;
                                }
                            } else {
                                StdIO.println("Invalid selection");
                            }
                            break;

                        case 'q':
                            finished = true;
                            break;

                        default:
                            StdIO.println("Invalid selection");
                            break;
                    }
                } catch (IOException e) {
                    finished = true;
                    StdIO.println(e.toString());
                } catch (InterruptedException e) {
                    finished = true;
                    StdIO.println(e.toString());
                } catch (SramException e) {
                    finished = true;
                    StdIO.println(e.toString());
                }
            }
        } catch (InterruptedException e) {
            return;
        } finally {
            // The sequencer epilogue and release of the tester flag always run when the menu
            // exits, including after an interrupt.
            if (tester != null) {
                try {
                    tester.epiSequencer();
                } catch (InterruptedException e) {
                }
                tester.unsetTesterFlag();
            }
        }
    }

    public int getNodeId() {
        Domain domain;

        if ((domain = getDomain()) == null)
            return 0;
        return WciNvciHelper.getSsmNodeId(domain.getTag() + ".");
    }

    /**
     * Set the state and, once the board is in the tree, track with the
     * <'attached'> flag whether the state is 6 or above.
     * 
     * @param state
     */

    public void setState(int state) {
        int oldState = getState();
        super.setState(state);
        // The attached flag follows only transitions that cross state 6, and only for boards
        // registered in the hardware tree. Unregistered boards keep their current flag.
        if (Hwdb.getInstance().findNode(this) == null)
            return;
        else if (oldState < STANDBY && state >= STANDBY)
            attached = true;
        else if (oldState >= STANDBY && state < STANDBY)
            attached = false;
    }

    public boolean hasMemory() {
        if (!isSysBoard())
            return false;

        for (int i = 0; i < sbbcGroup.length; i++) {
            SafariGroup safariGroup;

            safariGroup = sbbcGroup[i].safariGroup;

            if ((safariGroup instanceof CpuSafariGroup)
                    && ((CpuSafariGroup) safariGroup).hasMemory())

                return true;
        }

        return false;
    }

    public void pollHotPlugActivity() throws FailedHwException {
        // This assumes that all board of a particular flavor have only
        // group. This is is certainly true for IO boat, and is already
        // implicit in any code that extends L1Hpu.
        sbbcGroup[0].pollHotPlugActivity();
    }

    public void setSlotPower(int slotnum, boolean power)
            throws HpuFailedException {
        // This assumes that all board of a particular flavor have only
        // group. This is is certainly true for IO boat, and is already
        // implicit in any code that extends L1Hpu.
        SafariGroup safariGroup = sbbcGroup[0].safariGroup;
        if (safariGroup instanceof CpciIoSafariGroup) {
            ((CpciIoSafariGroup) safariGroup).setPower(slotnum, power);
        } else {
            throw new RuntimeException("L1Hpu.setSlotPower: wrong object type");
        }
    }

    /**
     * Checks if the board is disabled or not by getting the agent status from
     * all the safari groups. This routine values accurately only if all the
     * safari groups of this board are tested.
     */

    public boolean isBoardDisabled() {
        boolean disabled = true;
        if (!powerState)
            return disabled;
        try {
            for (int i = 0; i < sbbcGroup.length && disabled; i++) {
                Spd spd[];
                byte port_status;
                SafariGroup safariGroup;

                safariGroup = sbbcGroup[i].safariGroup;
                spd = safariGroup.spd;

                for (int port = 0; port < 2 && disabled; port++) {
                    port_status = spd[port].spdGetAgentStatus();
                    // The board counts as disabled only if every agent on both ports of every
                    // group reports status 3, 8 or 13. The first other status ends the scan. An
                    // unpowered board counts as disabled.
                    if (port_status != Spd.SPD_UNPOP
                            && port_status != Spd.SPD_BLACKLISTED
                            && port_status != Spd.SPD_CHSDISABLED)
                        disabled = false;
                }
            }
        } catch (SramException e) {
            Domain domain = getDomain();
            if (domain != null)
                domain.logErrorPOSTProc("L1Hpu.isBoardDisabled: " + e);
            else
                Chassis.logErrorPOSTProc("L1Hpu.isBoardDisabled: " + e);
        }
        return disabled;
    }

    /**
     * Test to see if this hpu board is stored in seprom's blacklist.
     */

    protected abstract boolean l1HpuInSepromBlackList();

    /**
     * returns if flash is current/good. Sets up test status of board if flash
     * version is not good.
     * 
     * @return returns if flash is current/good
     */
    public boolean hasGoodProm() {
        // search through each SbbcGroup, test if the flash has a good image.
        for (int i = 0; i < sbbcGroup.length; i++) {
            FlashImage flashRec;

            // get the current Prom record.
            flashRec = new FlashImage(sbbcGroup[i].flash);
            try {
                // test if it's a good image.
                if (!flashRec.isGoodImage(false)) {
                    setTestStatus(UNUSABLE_TEST);
                    return false;
                }
            } catch (FailedHwException e) {
                setTestStatus(FAILED_TEST);
                return false;
            }
        }
        return true;
    }

    /**
     * Return the safari group corresponding to safari id.
     * 
     */
    public SafariGroup getSafariGroup(int safariid) {
        if (getState() > OFF) {
            // Each SBBC group holds two agents, so safari id >>> 1 selects the group and the low
            // bit selects the agent. Nothing is returned below state 2 or for a group past the
            // count.
            int grpid = safariid >>> 1;

            if (grpid < getSbbcCount()) {
                return sbbcGroup[grpid].getSafariGroup();
            }
        }

        return null;
    }

    /**
     * Return the safari group path and name corresponding to a safari id.
     * 
     * @param safariid
     *            id corresponding to this hpu board
     */
    public String getAgentPathname(int safariid) {
        String agentPathname = null;

        if (getState() > OFF) {
            int grpid = safariid >>> 1;

            if (grpid < getSbbcCount()) {
                agentPathname = sbbcGroup[grpid]
                        .getAgentPathname(safariid & 1);
            }
        }

        return agentPathname;
    }

    /**
     * This utility function returns an array of TimingReg objects that
     * represents the PROM timing values to be written into the SPD prior to Phd
     * code download.
     */
    public TimingReg[] getTimingRegs() {
        return l1TimingRegs;
    }

    /**
     * Returns the SEPROM timing value of each L1 timing register.
     */
    public static int[] getSepromTimingValues() {
        TimingReg[] timingRegs = l1TimingRegs;
        int[] retValues = new int[timingRegs.length];

        for (int i = 0; i < timingRegs.length; i++)
            retValues[i] = timingRegs[i].getSepromTimingValue();

        return retValues;
    }

    /**
     * This overrides Hpu.updateInstallationRec and queues a seprom event to
     * the safari groups.
     */
    public void updateInstallationRec(InstallationData install) {
        super.updateInstallationRec(install);

        for (int i = 0; i < sbbcGroup.length; i++)
            (sbbcGroup[i].safariGroup).queueSepromEvent(1);
    }

    /**
     * This overrides Hpu.updatePowerRecs and queues a seprom event to the
     * safari groups for power events 1 and 2.
     */
    public void updatePowerRecs(PowerEventData power) {
        super.updatePowerRecs(power);

        if (power.eventId == PowerEventData.POWER_ON
                || power.eventId == PowerEventData.POWER_STILL_ON) {
            // Power event 1 queues seprom event 2, and event 2 queues seprom event 4. Other power
            // events queue nothing.
            int seprom_event = (power.eventId == PowerEventData.POWER_ON) ? 2
                    : 4;

            for (int i = 0; i < sbbcGroup.length; i++)
                (sbbcGroup[i].safariGroup).queueSepromEvent(seprom_event);
        }
    }

    // Following used only to sort L1/L2Hpu by CPU speed

    /**
     * required from Sortable
     */
    public int compare(Object obj) {
        L1Hpu otherBd = (L1Hpu) obj;
        int thisSpeed = searchForSpeed(this);
        int otherSpeed = searchForSpeed(otherBd);
        // The order is descending by CPU speed, so faster boards sort first. Boards with no speed
        // found count as 0 and sort last.
        if (thisSpeed > otherSpeed)
            return -1;
        else if (thisSpeed < otherSpeed)
            return 1;
        else
            return 0;
    }

    /**
     * helper for compare
     * 
     * @param hpu
     *            board to look at; no null check here, since this fxn is
     *            private
     */
    private int searchForSpeed(L1Hpu hpu) {
        // bail out if not a sys board.
        if (!hpu.isSysBoard())
            return 0;
        // look at the frequencies on the ports of the groups.

        for (int i = 0; i < hpu.sbbcGroup.length; i++) {
            // Every group of a system board is assumed to be a CpuSafariGroup here; any other
            // group type throws on the cast.
            CpuSafariGroup safariGroup = (CpuSafariGroup) hpu.sbbcGroup[i].safariGroup;
            for (int j = 0; j < safariGroup.spd.length; j++) {
                Spd spd; // mem list object for that port.
                spd = safariGroup.spd[j];
                try {
                    // if tested, and good
                    if (spd.spdGetAgentStatus() == Spd.SPD_PASS
                            && spd.spdGetPortStatus() == Spd.SPD_PASS)
                        return spd.spdGetCpuFreq();
                } catch (SramException e) {
                }
            }
        }
        return 0;
    }

    // Returns if the version segment is supported by this hpu board.
    public String getCompatibility(VersionSegment verSeg) {
        return verSeg.getCompatibility(this);
    }

    /**
     * This returns the NVCI Domain's node or the Hwdb depending upon whether
     * the place belongs to an NVCI domain.
     * 
     */
    public TreeNode getParentNode(Place place) {
        Domain domain;
        TreeNode parent;

        parent = Hwdb.getInstance();
        domain = Chassis.getNvciDomain(place);
        if (domain != null) {
            TreeNode node = domain.getNode();
            if (node != null)
                parent = node;
            setCliState(CLI_ASSIGNED);
            addObserver(domain.monitor);
        } else
            setCliState(CLI_AVAILABLE);

        return parent;
    }
}
