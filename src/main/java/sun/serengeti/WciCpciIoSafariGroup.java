package sun.serengeti;

import com.sun.wildcat.common.DiscoveryLink;

import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.jtag.JtagRing;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

public class WciCpciIoSafariGroup extends CpciIoSafariGroup
                                  implements BsrTestCtl {

    public static final int SCHIZO_PORT = 0;
    public static final int WCI_PORT  = 1;

    private WciAsic           wci;
 	private Max1617Paroli[]   tempSensor;
    private ParoliVoltageA2D[] voltSensor;
	public int bistState;
    // bistStatus[port][WCI_BIST_STAT]
    //
    // bistStatus[port][WCI_BTEST_STAT]
    //
    // bistStatus[port][SRAM_BIST_STAT]
    //
    // bistStatus[port][LINK_BTEST_STAT_OFFSET + i]
    //
    // bistStatus[BOARD_BTEST_STAT][0] (Pass: if all pass)
    public byte[][] bistStatus = new byte[3][9];

    // Number of devices in each Jtag scan chain
    private int[] devCount;

    protected WibSlotsManager wibSlots;

    /**
     * Two e-cache tab values handed to the WciAsic constructor, so a wci has two e-cache entries,
     * some of which may stay null.
     */
    static final int[] ECACHE_TABS = {30801, 30901};
    static final byte ECACHE_I2C_BUS = 4;
    static final int ECACHE_I2C_ADDR_OFFSET = 0;
    static final byte SEPROM_ADDR = 80;
    static final byte SLOT1_I2C_BUS = 3;
    static final byte SLOT2_I2C_BUS = 5;

    // second index of bistStatus[][]
    public static final int WCI_BIST_STAT = 0;
    public static final int WCI_BTEST_STAT = 1;
    public static final int SRAM_BIST_STAT = 2;
    public static final int LINK_BTEST_STAT_OFFSET = 3;
    public static final int BOARD_BTEST_STAT = 2;
    public static final int MAX_NUM_BIST_STAT = 9;

    // values for BIST status
    public static final int BIST_TESTED = 1;
    public static final int BIST_UNTESTED = 2;
    public static final byte BIST_UNKNOWN  = 0;

    /* The jtag ring holding the wci */
    public static final int WCI_JTAG_RING = 3;

    public static final int WCI_POSITION = 0;


    /**
     * The Dx attention list has one entry for the schizo port and four for the wci port.
     */
    WciCpciIoSafariGroup(SbbcGroup sbbcgroup) {
        super(sbbcgroup);
        int[][] dxAttns = {{0},{2, 3, 4, 5}};
        setDxPortList(dxAttns);
		createIoAsics();
    }

    /* Create the IO ASIC models for schizo and wci. */
    public IoAsic[] createIoAsics() {
        RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;
        getNode();
        // New models are built only when both port slots are still empty. Otherwise the existing
        // array is returned unchanged, so a repeated call does not replace a wci that is already
        // modelled.
        if ((ioAsics.length == 2) &&
            ((ioAsics[0] == null) && (ioAsics[1] == null))) {
            IoAsic[] asics = new IoAsic[2];
            asics[SCHIZO_PORT] = new SchizoAsic(sbbc, sbbc, SCHIZO_PORT);
            wci = new WciAsic(sbbc, WCI_PORT, ECACHE_TABS, ECACHE_I2C_BUS,
                              WCI_POSITION);
			asics[WCI_PORT] = wci;
            return asics;
        } else {
            return ioAsics;
        }
    }

    public int[] getDevCount() {
        return devCount;
    }

	/* If a board is found then start the fill in. */
    public void fillSafariGroup() {
        RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;

        /* fill in the schizo */
        super.fillSafariGroup();

        /* The slotsManager is filled in by the IOSafariGroup
         * but now everything is setup so we can cast it.
         */
        wibSlots = (WibSlotsManager) slotManager;

        /* Do some fill in. */
        wci.fillWci();

        // initialize temp[] and volt[] arrays
        tempSensor = new Max1617Paroli[2];
        // Index slot-1 is used, so only slots 1 and 2 map into these two entries.
        voltSensor = new ParoliVoltageA2D[2];

        // Initialize I2C registers
        wibSlots.createI2CRegister(sbbc);
    }

    protected IoSlotsManager createSlotsManager() {
        return new WibSlotsManager(this);
    }

	/* Return the co-efficent values to be stored in the config SEEPROM */
    public int[] getCalibrations() {
        int[] coeff = null;
        WciThermalTemp tempV =
            ((WciIoHpuCtl)hpu.hpuControl).getWciThermal();
        //currently 0 asic in the array as there is only one Wci 
        int asic_index = 0;
        if (tempV.isCalibrated(asic_index)) {
            coeff = tempV.getCalibratedValues();
        }
        return coeff;
    }

    /* Perform the calibration from internal sensor */
    public int[] calibrate () {
        int[] coeff = null;

        WciThermalTemp tempV =
            ((WciIoHpuCtl)hpu.hpuControl).getWciThermal();
        //currently 0 asic in the array as there is only one Wci 
        int asic_index = 0;
        int i2cGoodKvh = 0;
        int i2cGoodKl  = 0;
        int i2cGoodRemote = 0;
        int i2cGoodLocal = 0;
        try {
		    /* Read the K1 value from device */
            i2cGoodKvh = tempV.sample(0) & 0xff;

            /* Read the K2 value from device */
            i2cGoodKl  = tempV.sample(1) & 0xff;

            /* Read the temperature from the first board sensor */
            i2cGoodRemote   = ((Max1617Wci)hpu.tempSensor[0])
                .getTemp()/100;

	    	tempV.setCalibration(asic_index, i2cGoodKvh, i2cGoodKl,
            						 i2cGoodRemote); 
            //write the calibration values in the SEEPROM
            hpu.updateSepromWciCalibration((byte)i2cGoodKvh,
                                           (byte)i2cGoodKl,
                                           (short)i2cGoodRemote);
            coeff = new int[3];
            coeff[0] = i2cGoodKvh;
            coeff[1] = i2cGoodKl;
            coeff[2] = i2cGoodRemote;
        } catch(I2cException ie) {
            Chassis.logErrorSCProc("WciCpciIoSafariGroup.calibrate: "+ie);
        } catch(FailedHwException fe) {
            Chassis.logErrorSCProc("WciCpciIoSafariGroup.calibrate: "+fe);
        }

        return coeff;
    }

	/* Return whether this SafariGroup is healthy */
	public boolean isHealthy(int slot) throws FailedHwException {

        /* Healthy when bit 2 of the hot swap status is set. */
        return (cpciEpld.getHotSwapStatus(slot) & 4) != 0;
    }


    /**
     * For the schizo port the code depends on maxCpciCard: 6 slots give type 13, 4 give 14, and
     * any other count gives 0. Every non-schizo slot gets type 10.
     */
    public byte getSpdPortType(int slot) {
        if (slot == SCHIZO_PORT) {
            switch (maxCpciCard) {
                case 6: return Spd.SPD_CPCI6_WCI_TYPE;
                case 4: return Spd.SPD_CPCI4_WCI_TYPE;
                default: return Spd.SPD_NULL_TYPE;
            }
        } else {
            return Spd.SPD_WCI_TYPE;
        }
    }

    public String getBusType(int slot, int boardIndex) {
        // Only the schizo port has a CPCI bus
        if (slot == SCHIZO_PORT) {
            if (boardIndex == 0) {
                return "66/33MHz. CPCI Bus";
            } else {
               	return "33MHz. CPCI Bus";
            }
        } else {
            return "Fire Link Bus";
        }
    }

    /**
     * Return the pathname of the agent on the given port.
     */
    public String getAgentPathname(int which) {
        String result = null;
        switch (which) {
        case WCI_PORT:
            if (wci != null) {
                result = wci.componentPathname();
            }
            break;
        default:
            result = super.getAgentPathname(which);
            break;
        }
        return result;
    }

    /**
     * Return the description of the given port.
     */
    public String getPortDescr(int port) {
        String portDescr = null;
        // The schizo case falls through with default, so every port except WCI_PORT uses the
        // superclass description.
        switch (port) {
        case SCHIZO_PORT:
        default:
            portDescr = super.getPortDescr(port);
            break;
        case WCI_PORT:
            portDescr = "Fire Link Controller "+port;
            break;
        }
        return portDescr;
    }

    /**
     * Safari type 4 identifies this board variant to callers.
     */
    public int getSafariType() {
        return 4;
    }

    public void jtagPreInitialize() {
        final String rname = "WciCpciIoSafariGroup.jtagPreInitialize: ";
        RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;
        // The slot id sits in the upper nibble and the ring index in the lower one. For example
        // slot id 2 with ring 3 gives 0x23. devCount must already be set by probeSafariGroup,
        // because every ring reads its own entry.
        int pos = Hpu.slot2slotID(sbbcGroup.hpu.slot) << 4;

        /* Build the component ids and rings */
        sbbc.rings = new JtagRing[6];
        JtagRing rings [] = sbbc.rings;
        for (int i = 0; i < rings.length; i++) {
            rings[i] = new JtagRing(sbbc, i, pos | i, devCount[i]);
        }
    }

    /**
     * jtagDeviceSetup is called to initialize the jDeviceId of the IO Asics
     * (schizo and wci).  If the wci ring is empty, or the schizo has no
     * component id, that asic is removed from our internal model.
     */
    public void jtagDeviceSetup()
        throws HpuFailedException {
        // id stays 0 when ring 3 reports no devices. In that case the wci is removed from the tree
        // and the model.
        int id = 0;
        // See if a Wci exists, dont add it if we couldn't discover the ringlength.
        if (devCount[WCI_JTAG_RING] != 0) {
            id = getComponentId(WCI_JTAG_RING, WCI_POSITION);
        }
        if (id == 0) {
            getNode().remove(wci.getNode());
            ioAsics[WCI_PORT] = null;
            wci = null;
        } else {
            try {
                ioAsics[WCI_PORT].initJtag(sbbcGroup.sbbc, id);
            } catch (Exception e) {
                String errmsg = Msg.getMessage("WciCpciIoSafariGroup.wciInitFail",
                                                new Object[] {ioAsics[WCI_PORT].hwPathname()}) ;
                throw new HpuFailedException(errmsg);
            }
        }
        // See if the Schizo exists.
        id = getComponentId(ioAsics[SCHIZO_PORT].instance, 0);
        if (id == -1) {
            // We aren't adding this component - remove it.
            TreeNode node = ioAsics[SCHIZO_PORT].getNode();
            getNode().remove(node);
            ioAsics[SCHIZO_PORT] = null;
            return;
        } else {
            try {
                ioAsics[SCHIZO_PORT].initJtag(sbbcGroup.sbbc, id);
            } catch (Exception e) {
                String errmsg = Msg.getMessage("WciCpciIoSafariGroup.schizoInitFail",
                                               new Object[]{ioAsics[SCHIZO_PORT].hwPathname()}) ;
                throw new HpuFailedException(errmsg);
            }
        }
    }

    /**
     * Add the jtag components of the present IO Asics to their JTag rings.
     */
    public void jtagInitialize() {
        final String rname = "WciCpciIoSafariGroup.jtagInitialize: ";
        RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;

        // Ring 1 carries the schizo and ring 3 (WCI_JTAG_RING) carries the wci. A port whose asic
        // was removed during device setup gets no components.
        if (ioAsics[SCHIZO_PORT] != null) {
            JtagRing schizoRing = sbbc.rings[1];
            schizoRing.setComponents(new JtagComm[]
                {ioAsics[SCHIZO_PORT].jregs});
        }

        if (ioAsics[WCI_PORT] != null) {
			JtagRing wciRing = sbbc.rings[WCI_JTAG_RING];
            wciRing.setComponents(new JtagComm[]
                {ioAsics[WCI_PORT].jregs});
        }
    }

    /** 
     * Unlike other boards, IO's WIB Board's Paroli is accessed through
     * jtag therefore initialize Jtag ring for the given slot.
     */
    public void paroliJtagInitialize(int slotID, boolean poll)
        throws HpuFailedException {

        int[] posLen0 = new int[1];
        RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;
        JtagRing[] rings = sbbc.rings;
        RepeaterHpu rHpu = sbbcGroup.hpu;
        // The same slot position encoding is used as in jtagPreInitialize.
        int pos = Hpu.slot2slotID(rHpu.slot) << 4;
        wibSlots.paroliJtagInitialize(slotID, poll, sbbc, rHpu,
                                      pos, wci, devCount);
    }

	/**
	 * The poll routine lets the slots manager poll the slots
	 * when polling is allowed.
	 */
	public synchronized void poll() throws FailedHwException {

        // Synchronized so that polls of the slots manager do not overlap.
        if (isOkayToPoll()) {
            wibSlots.poll(this, devCount);
        }

	}

    /**
     * Check the health bit of every port except ports 1 and 2.
     */
	protected void checkHealthyBit(int portNum) throws FailedHwException {

        /* Dont check the healthy bits of ports 1 and 2 */
        if (portNum != 1 && portNum != 2) {
            // Ports 1 and 2 are deliberately skipped. Every other port is checked by the
            // superclass.
            super.checkHealthyBit(portNum);
        }
    }

    /**
     * Take environmentals offline.
     */
    public void unregisterDevices(int slot) {
        // The tags and sensor indices here must match those used in registerDevices: tag 3 is temp
        // index 0, tag 5 is volt index 1, and tag 7 is volt index 2. slot must be 1 or 2.
        EnvironmentalDB.unRegisterDevice(hpu, tempSensor[slot-1],
                SensorTag.encodeTag(hpu, 18, slot, 3, 0),
                            0);
        EnvironmentalDB.unRegisterDevice(hpu,voltSensor[slot-1],
                SensorTag.encodeTag(hpu, 18, slot, 5, 0),
                            Power.CHANNEL_15);
        EnvironmentalDB.unRegisterDevice(hpu,voltSensor[slot-1],
                SensorTag.encodeTag(hpu, 18, slot, 7, 0),
                            Power.CHANNEL_33);
    }

    /**
     * In this method we need to add this board to the environmental DB in
     * a board specific way.
     */
    public void addEnvironmentals() {

        /*
         * Register the Paroli devices of the slots that are
         * powered and healthy.
         */
        try {
            // A slot is registered only when both its power bit and its healthy bit are set. A
            // hardware error is logged, and the superclass environmentals are still added.
            if (cpciEpld.isPowerBitSet(1) && cpciEpld.isHealthyBitSet(1)) {
                registerDevices(1);
            }
            if (cpciEpld.isPowerBitSet(2) && cpciEpld.isHealthyBitSet(2)) {
                registerDevices(2);
            }
        } catch (FailedHwException e) {
            Chassis.logErrorSCProc (e.getMessage());
        }
        super.addEnvironmentals();
    }


    /**
     * Slot 1 sensors use I2C bus 3 and slot 2 sensors use bus 5, which agrees with SLOT1_I2C_BUS
     * and SLOT2_I2C_BUS. Any other slot value leaves nothing built but still indexes slot-1.
     */
    public  void registerDevices(int slot) {
        RepeaterSbbcAsic sbbc = sbbcGroup.sbbc;
        if (slot == 1) {
            tempSensor[slot-1] = new Max1617Paroli(this, slot,
                                                   sbbc, SLOT1_I2C_BUS,
                                                   (byte)0);
            voltSensor[slot-1] = new ParoliVoltageA2D(this, slot, sbbc,
                                              SLOT1_I2C_BUS, (byte)0);
        } else if (slot == 2) {
            tempSensor[slot-1] = new Max1617Paroli(this, slot,
                                                   sbbc, SLOT2_I2C_BUS,
                                                   (byte)0);
            voltSensor[slot-1] = new ParoliVoltageA2D(this, slot, sbbc,
                                              SLOT2_I2C_BUS, (byte)0);
        }

        EnvironmentalDB.registerDevice(hpu, tempSensor[slot-1],
                         SensorTag.encodeTag(hpu,
                         18, slot, 3, 0),
                         1, 0, 0, 0, 9000, 10000);
        // The voltage limits are ±10% around nominal: 150 gives 135..165, and 330 gives 297..363.
        EnvironmentalDB.registerDevice(hpu, voltSensor[slot-1],
                         SensorTag.encodeTag(hpu,
                         18, slot, 5, 0),
                         1, Power.CHANNEL_15, Power.DC15V_NOM, Power.DC15V_LOW, Power.DC15V_HIGH);
        EnvironmentalDB.registerDevice(hpu, voltSensor[slot-1],
                                       SensorTag.encodeTag(hpu,
                         18, slot, 7, 0),
                         1, Power.CHANNEL_33, Power.DC33V_NOM, Power.DC33V_LOW, Power.DC33V_HIGH);
    }

	/**
	 * Probe the SafariGroup and determine the devices active on the
	 * Jtag ring. We also know how long each Jtag ring is based on the
	 * number of slots.
     * This cpci board has a wci and schizo connected directly to the JTAG
     * pins on the AC.  There are also two slots for mezzanine boards that
     * connect directly to a Paroli Jtag.
     */
    public void probeSafariGroup() throws HpuFailedException {
        // devCount must exist before any ring is built. Rings 0 and 3 each hold one device, and
        // the rest start empty.
        RepeaterHpu rHpu = sbbcGroup.hpu;
        // Number of devices in each Jtag scan chain
        this.devCount  =  new int[] { 1, 0, 0, 1, 0, 0 };
		/* Assume that that we found it and call the superclass */
		super.probeSafariGroup();

        /* Now that the board is probed, we can use it's
         * method for creating the slots manager.
         */
        wibSlots.initIoSlots();

        //Initialize to false, so all Paroli slots are reset
        paroliJtagInitialize(1,false);
        paroliJtagInitialize(2,false);
    }

    /**
     * Prepare is used to place the IO board in a known state.
     * The Paroli slots are removed, the LEDs of the present slots are
     * set and the wci port is taken out of Safari reset.
     */
	public void prepareSafariGroup() throws HpuFailedException {

        /* Remove the paroli slots. */
        wibSlots.removeParoliSlots(sbbcGroup.hpu);

        super.prepareSafariGroup();

		/*
	 	 * Now set the LEDs on the present I/O slots.
	 	 */
        try {
            for (int i = 1; i <= 2; i++) {
                if ( wibSlots.isPresent(i) ) {
                    setLeds(i, Csr.LED_ON, Csr.LED_OFF, Csr.LED_ON);
                }
            }
        } catch (FailedHwException e) {
            throw new HpuFailedException(""+e);
        }

		/* Release the Safari reset on the wci port. */
        if (wci != null) {
            try {
                sbbcGroup.sbbc.setSafariReset(WCI_PORT, false);
            } catch (FailedHwException e) {
			    throw new HpuFailedException("" +
				    "WciCpciIoSafariGroup.prepareSafariGroup: " + e);
            }
        }
    }

    /**
     * Set the local safari port.  For the wci port this also sets
     * the SsmNodeId in the wci and resets the Parolis.
     */
    public void setLocalSafariPort(int portNum, boolean enable)
        throws FailedHwException {

        /* As soon as the final ids are set we can initialize the Safari errors */
		if (enable && getDomain() != null) {

			if (portNum == SCHIZO_PORT) {

				/* The AShareId and BshareId were based on Path info. We now have
				 * the real AID and they need to be init'ed to reflect this. This
				 * is done in the base class.
				 */
				initNodeId();
            } else if (portNum == WCI_PORT) {
                try {
                    // Order: the registers are initialised first, then the SRAM slice keyed by the
                    // schizo AID, then the Parolis are reset. A JTAG or SRAM error is logged and
                    // the remaining steps are skipped.
                    wci.registerInit(getDomain(), getAid(WCI_PORT));
                    wci.registerSramSlice(getAid(SCHIZO_PORT),
                                          getDomain().getSsmNodeId());
                    wibSlots.resetParolis();
                } catch (JtagException je) {
                    Chassis.logErrorSCProc(je.getMessage());
                } catch(SramException se) {
                    Chassis.logErrorSCProc(se.getMessage());
                }
            }
		}
    }  /* setLocalSafariPort */

    /**
     * Return true if the asic is present.
     */
    public boolean asicPresent(int portNum) {
        boolean result = false;
        switch (portNum) {
        case WCI_PORT:
            // The wci is present only if it is still modelled and reports present. The schizo is
            // present only if it was not removed.
            result = (wci != null) ? wci.isPresent() : false;
            break;
        case SCHIZO_PORT:
            result = (ioAsics[portNum] != null);
            break;
        }
        return result;
    }

    /**
     * Bring down a link if connected to a WIB.
     */
    public void bringdown(int bringdownCaller) throws JtagException {
        wibSlots.bringdownLinks(bringdownCaller);
    }

    /**
     * Start discovery if connected to a WIB.
     */
    public void startDiscovery(int bringdownCaller) {
        Domain domain = getDomain();
        wibSlots.startDiscovery(bringdownCaller, domain);
    }

    /**
     * Stop discovery if connected to a WIB.
     */
    public void stopDiscovery(int bringdownCaller) {
        wibSlots.stopDiscovery(bringdownCaller);
    }

    /**
     * Return true if done.
     */
    public boolean isDiscoveryDone() {
        return wibSlots.isDiscoveryDone();
    }

    /**
     * Return data from discovery task.
     */
    public DiscoveryLink[] getDiscoveryData() {
        return wibSlots.getDiscoveryData();
    }

    /** 
     * return the discovered rsm links when the wci is in mode 1.
     */
    public DiscoveryLink[] getRsmLinks() {
        DiscoveryLink[] links = null;
        // Links are returned only in wci mode 1. Any other mode gives null.
        if (wci.getMode() == Wci.RSM) {
            links = getDiscoveryData();
        }
        return links;
    }

    /**
     * return a com.sun.wildcat.common.Wci with all fields set from sc.
     */
    public com.sun.wildcat.common.Wci getWciInfo() {
        com.sun.wildcat.common.Wci wciinfo = new com.sun.wildcat.common.Wci();
        // With power off or no wci present, the returned object keeps its default fields.
        if (hpu.getPower() && wci.isPresent()) {
            try {
                // Only the low 5 bits of the AID are reported. If the AID cannot be read, -1 is
                // reported.
                wciinfo.setSafariPortId(getAid(WCI_PORT) & 0x1f);
            } catch (SramException se) {
                Chassis.logErrorSCProc(se.getMessage());
                wciinfo.setSafariPortId(-1);
            }
            wciinfo.setDimmSize(wci.getTotalMem());
            /* wci mode 1 is reported as 0, any other mode as 1 */
            wciinfo.setMode((wci.getMode() == Wci.RSM)? 0 : 1);
            Integer[] modes = (Integer[])wibSlots.getLinkData()
                .toArray(new Integer[0]);
            int[] data= new int[modes.length];
            for (int i = 0; i < data.length; i++) {
                data[i] = modes[i].intValue();
            }
            wciinfo.setPortModes(data);
        } 
        return wciinfo;
    }
    
    /**
     * This method is called to check if devices on this safari group
     * have declared errors.
     */
	public void displayErrors(Domain dom) throws HpuFailedException {

		super.displayErrors(dom);
		// Wci errors are handled only when the wci exists and the sbbc flags an error on its port.
		// Schizo errors are left to the superclass.
		if ((wci != null ) && (sbbcGroup.sbbc).checkSafPortError(WCI_PORT)) {
			wci.displayErrors(dom);
		}
	}

	public void logErrors(Domain dom, long mask) throws HpuFailedException {
		super.logErrors(dom, mask);

		if ((wci != null ) && (sbbcGroup.sbbc).checkSafPortError(WCI_PORT)) {
			wci.logErrors(dom, mask);
		}
    }

    /**
     * This method is called to enable or disable the errors declared by the
     * devices on this safari group.
     */
	public void enableErrors(Domain dom, boolean enable) throws HpuFailedException {
		if (ioAsics[SCHIZO_PORT] != null ) {
			ioAsics[SCHIZO_PORT].enableErrors(dom, enable);
		}
		if (wci != null ) {
			wci.enableErrors(dom, enable);
		}

    }
    /**
     * This set the wci local safari port based on the fact that 
     * the wci reside on the high safari port
     */
    public void setWciLocalSafariPort(int portNum, boolean enable) 
                                                 throws FailedHwException {
                     
         // There are two Safari ports per sbbc instance. For example, instance 1 with portNum 1
         // gives port 3.
         int port = sbbcGroup.instance * 2 + portNum;
         hpu.setLocalSafariPort(port, enable);                   
    }      
    /**
     * This method return the pass or fail status of LBist test
     */
    public boolean testLBist() throws HpuFailedException, JtagException {
        // The result stays true when no wci is present. A failed wci LBIST throws instead of
        // returning false.
        boolean lbistStatus = true;
        boolean currBist;

        if (wci.isPresent()) {
            currBist = wci.testLBist(false);
            lbistStatus = lbistStatus && currBist;

            // if bist failed, fail the whole board
            if (! lbistStatus) {
                // output the failed Bist name
                throw new HpuFailedException(
                    "WciPcpiIoSafariGroup.testLBist: " +
                                       "wci " + " failed Bists");
            }
        }
        return lbistStatus;
    }

    /**
     * This method do BsrTest for this board
     */
    public void testBtest() throws HpuFailedException {
        boolean bistPass = true;
        bistStatusInit();

        // wci lbist and btest
        if (wci.isPresent()) {
            // A JTAG error only marks the board as failed, and the BSR test still runs. An HPU
            // failure marks the wci BIST as failed and aborts.
            try {
                bistPass = wci.testLBist(true);
                bistStatWciUpdate(wci.getInstance(), true,  bistPass);
            } catch(JtagException je) {
                Chassis.logErrorSCProc(je.toString());
                bistStatBoardUpdate(false);
            } catch(HpuFailedException fe) {
                bistStatWciUpdate(wci.getInstance(), true,  false);
                throw new HpuFailedException(
                    "WciPcpiIoSafariGroup.testBtest: " + fe.toString());
            }
        }

        // run  BSR test for the boards associated with this SafariGroup
        BsrTest.runTest(hpu, null, 0);
        // Remember that this board got bist tested

        bistState = BIST_TESTED;
    }
    /**
     * This method returns Paroli from the given slot and given index
     * @param slotID WciPort[1] CPCIPort[2]
     * @param paroliID Paroli[0] Paroli[1]
     */
    public Paroli getParoli(int slotID, int paroliID) {
        return (wibSlots
                .getParoli(slotID, paroliID));
    }

    public WciAsic getWci() {
        return wci;
    }
    /**
     * This method returns Pcf8574 for a given port. 
     */
    public Pcf8574 getLinkStatusCsr(int portId) {
        Pcf8574 pcf = null;
        byte busId ;
        byte address;
        // Port 2 uses bus 3 and every other port uses bus 5. Port 1 uses address 1 and every other
        // port uses address 0. For example, port 1 gives bus 5, address 1.
        busId = (portId == 2)? (byte)3 : (byte)5;
        address = (portId == 1)? (byte)1 : (byte)0;

        pcf = new Pcf8574(sbbcGroup.sbbc, busId, address);
        return pcf;
    } 
    /**
     * When a board arrives, the host mask of the wci is reprogrammed
     * with the local AIDs of all present wcis in the domain.
     */
    public void arrived(L1Hpu hpu) {
        // The mask is rebuilt from every wci board in the domain, not only this one. A board whose
        // AID cannot be read is left out of the mask.
        WciCpciIoSafariGroup wibs[] = (WciCpciIoSafariGroup[])
             TreeHelper.getTypeArray ("WciCpciIoSafariGroup",
                                      getDomain().getNode());
        long devices = 0x0L;  
        for (int i = 0; i < wibs.length ; i++) {
            WciCpciIoSafariGroup sfg = wibs[i];     
            if (sfg.wci.isPresent()) {
                try {
                    int aid = sfg.getAid(WCI_PORT) & 0x1f;
                    // The shift binds tighter than the OR. Each AID sets bit (aid & 0x1f). For
                    // example, AID 25 sets 0x2000000.
                    devices = devices | 0x1l <<  aid;
                } catch (SramException se) {
                  Chassis.logErrorSC(se.toString());
                }
            }
        }
        /* Set the host mask */
        if (wci.isPresent()) {
            try {
               // The complement is written, so the bits of present wcis are cleared and all other
               // bits are set.
               wci.setLong(WciAsic.WCI_LOCAL_DEVICE_ID, ~devices);
            } catch (JtagException je) {
              Chassis.logErrorSCProc(je.getMessage());
            }
        }
    }
    
    public void departed(L1Hpu hpu) {
        // A departure recomputes the same mask from the boards that remain.
        arrived(hpu);
    }

    public String getFlashImageName() {
        // No flash device means no image name.
        if (sbbcGroup.flash == null) {
            return null;
        } else {
            return "sgiowci.flash";
        }
    }
    public int getAid(int portNum) throws SramException {
        L1Hpu hpu = (L1Hpu)(this.hpu);     
        // The node id fills bits 5 and up. The low part is 24 + 2*(slot-6) + port. For example,
        // node 1, slot 6, port 1 gives 32 + 25 = 57, and the low 5 bits are 25.
        return ((hpu.getNodeId()<<5) + (24 + ((this.hpu.slot-6) * 2) + portNum));
    }
    /** 
     * return the array of WCIs for the class of safarioup.
     */
     public WciAsic[] getWcis() {
        WciAsic[] wcis = {wci};
        return wcis;
    }
    
    /** queue the event to the serprom. */
    public void queueSepromEvent(int eventType) {
        // Null e-cache entries are skipped.
        for (int i=0; i< wci.ecache.length; i++) {
            if ( wci.ecache[i] != null) {
                wci.ecache[i].queueSepromEvent(eventType);
            }
        }
        wibSlots.queueSepromEvent(eventType);
    }
    
    /** queue the the event to the serprom along with the temperature */
     public void queueSepromTemperature(int eventType, float temperature) {
        for (int i=0; i< wci.ecache.length; i++) {
            if ( wci.ecache[i] != null) {
                wci.ecache[i].queueSepromTemperature(eventType, temperature);
            }
        }
        wibSlots.queueSepromTemperatureSensor(eventType, tempSensor);
    }
            
    /**
     * set the mask and lowerlimit registers wrt localDeviceId 
     * in the domain assigned to the board.
     */
     public static void setWciDeviceReg(Domain dom, Vector mask, Vector limit) {
         // Only boards reporting isWciBoard are collected, and each is assumed to carry a
         // WciCpciIoSafariGroup in sbbcGroup[0]. With no such board nothing is written.
         L1Hpu hpus[] = dom.getBoardArray();
         Vector wcis = new Vector();
         long maskval = 0x0l;
         long limitval = 0x0l;
         for (int i=0; i<hpus.length; i++) {
            if ( hpus[i].isWciBoard()) { 
                wcis.addElement(((WciCpciIoSafariGroup)
                              (hpus[i].sbbcGroup[0].safariGroup)).getWci());
            }
         }
         if (wcis.size() > 0) {
            if (mask != null) {
               for (int i=0; i< mask.size(); i++) {
                  int aid = ((Integer)mask.elementAt(i)).intValue();
                  // Each AID sets one bit. Java uses only the low 6 bits of a long shift count, so
                  // AID 64 would land on bit 0. A null or empty list gives a mask of 0.
                  maskval = maskval | 1l <<  aid;
               }
            }
            if (limit != null) {
               for (int i=0; i < limit.size(); i++) {
                  int aid = ((Integer)limit.elementAt(i)).intValue();
                  limitval = limitval | 1l << aid; 
               }
            } 
            Enumeration elements = wcis.elements();
            while (elements.hasMoreElements()) {
               WciAsic wci = (WciAsic)elements.nextElement();
               wci.setWciLocalDeviceId(maskval, limitval);
            }
            
         }
     }
	/**
	 * Sets the all the timers to look for SSM response.
	 */	
	public void setSsmMode(boolean ssmMode) {
		// Only enabling SSM mode changes the timers. false does nothing.
		if (ssmMode) {
			try {
				wci.setSsmTimeouts();
			} catch (JtagException je) {
				Chassis.logErrorSC(new StringBuffer()
					.append(Msg.getMessage("WciCpciIoSafariGroup.setTimeout"))
					.append(je.getMessage()).toString());
			}
		}
    }

    /**
     * Return true if this board has been bist tested.
     * @return true if this board has been bist tested.
     */
    public boolean isBistTested() {
        return (bistState == BIST_TESTED) ? true : false;
    }

    /**
     * Return true if all tests are passed
     */
    public boolean isBoardBistPassed() {
        // BIST_UNTESTED is the failed value, so only an explicit failure returns false. Unknown
        // (0) entries count as passed. Only row 0 and the board entry are checked.
        if (bistStatus[BOARD_BTEST_STAT][0] == BIST_UNTESTED)
            return false;

        int i = 0;
        // check bist status of the wci
        if (bistStatus[i][WCI_BIST_STAT] == BIST_UNTESTED)
            return false;
        if (bistStatus[i][WCI_BTEST_STAT] == BIST_UNTESTED)
            return false;
        if (bistStatus[i][SRAM_BIST_STAT] == BIST_UNTESTED)
            return false;

        // check bist status of the links
        for (int j = 0; j < 5; j++)
            if (bistStatus[i][LINK_BTEST_STAT_OFFSET + j] ==
                BIST_UNTESTED)
                return false;

        return true;
    }

    /**
     * Initialize bistStatus
     */
    public void bistStatusInit() {
        // mark bist state as being "not started"
        bistState = BIST_UNTESTED;

        // Rows 0 and 1 are the wci rows, and row 2 holds only the board result at index 0. Index 8
        // of each row is never reset here.
        for (int i = 0; i < 2; i++) {
            bistStatus[i][WCI_BIST_STAT] = BIST_UNKNOWN;
            bistStatus[i][WCI_BTEST_STAT] = BIST_UNKNOWN;
            bistStatus[i][SRAM_BIST_STAT] = BIST_UNKNOWN;

            for (int j = 0; j < 5 ; j++)
                bistStatus[i][LINK_BTEST_STAT_OFFSET + j] =
                    BIST_UNKNOWN;
        }
        bistStatus[BOARD_BTEST_STAT][0] = BIST_UNKNOWN;
    }

    /**
     * Update bistStatus array for Bist status of board
     *  board Btest  can be the result of various steps of
     *  btests and hence the same function can be called after
     *  any of the Btests are performed
     * 
     * @param boardPass value signifying pass or fail
     */
    public void bistStatBoardUpdate(boolean boardPass) {
        // A pass is stored as BIST_TESTED (1), and a fail as BIST_UNTESTED (2).
        int boardStatus = (boardPass == true) ? 
                           BIST_TESTED : BIST_UNTESTED;
        bistStatus[BOARD_BTEST_STAT][0] = (byte)boardStatus;
    }

    /**
     * Update bistStatus array for Bist status of wci
     * @param wciSlot slot number of wci
     * @param wciBist true for wci Bist, false for wci Btest
     * @param wciPass value signifying pass or fail
     */
    public void bistStatWciUpdate(int wciSlot, boolean wciBist, boolean wciPass) {
        // wciSlot is used directly as a row index, so it must be 0 or 1.
        int wciWciStatus = (wciPass == true) ?
                            BIST_TESTED : BIST_UNTESTED;
        if (wciBist == true)
            bistStatus[wciSlot][WCI_BIST_STAT] = (byte) wciWciStatus;
        else
            bistStatus[wciSlot][WCI_BTEST_STAT] = (byte) wciWciStatus;
    }

    /**
     * Update bistStatus array for Bist status of links
     * @param wciSlot slot number of wci
     * @param linkNo link number of wci
     * @param linkPass value signifying pass or fail
     */
    public void bistStatLinkUpdate(int wciSlot, int linkNo, boolean linkPass) {
        int linkStatus = (linkPass == true) ?
                          BIST_TESTED : BIST_UNTESTED;
        // linkNo must be 0..4 to stay within indices 3..7.
        bistStatus[wciSlot][LINK_BTEST_STAT_OFFSET + linkNo] =(byte)linkStatus;
    }

    /**
     * Update bistStatus array for Bist status of ecache
     * @param wciSlot slot number of wci
     * @param sramPass value signifying pass or fail
     */
    public void bistStatSramUpdate(int wciSlot, boolean sramPass) {
        int sramStatus = (sramPass == true) ?
                          BIST_TESTED : BIST_UNTESTED;
        bistStatus[wciSlot][SRAM_BIST_STAT] = (byte)sramStatus;
    }

    /**
     * Update the new Spd struct
     */
    public void updateBistStatusToSpd() {

        try {
            // Only row 1 of the status is reported.
            int slot = 1;
            byte reg = 0;
            /*
             * Safari Port Status
             */
            if(((bistStatus[slot][WCI_BIST_STAT] |
                bistStatus[slot][WCI_BTEST_STAT] |
                bistStatus[BOARD_BTEST_STAT][0]) & BIST_UNTESTED) != 0)
                spd[slot].spdUpdatePortStatus(Spd.SPD_FAIL);
             else
                spd[slot].spdUpdatePortStatus(Spd.SPD_PASS);
            /*
             * Agent Status 
             */
             if(((bistStatus[slot][WCI_BIST_STAT] |
                 bistStatus[slot][WCI_BTEST_STAT] |
                 bistStatus[BOARD_BTEST_STAT][0]) & BIST_UNTESTED) != 0)
                spd[slot].spdUpdateAgentStatus(Spd.SPD_FAIL);
             else
                spd[slot].spdUpdateAgentStatus(Spd.SPD_PASS);
            /*
             * Cache Status
             */
            if(bistStatus[slot][SRAM_BIST_STAT] == BIST_UNTESTED)
                spd[slot].spdUpdateECStatus(reg, Spd.SPD_FAIL);
            else
                spd[slot].spdUpdateECStatus(reg, Spd.SPD_PASS);
            /*
             * Link Status
             */
             wibSlots.updateSpdLinkStatus(bistStatus[slot][SRAM_BIST_STAT],
                                          slot, spd, bistStatus);
        } catch (SramException e) {
            String errMsg = "WciCpciIoSafariGroup.updateBistStatusToSpd: "+ 
            e.toString();
            Chassis.logErrorSCProc(errMsg);

        }
    }

    /**
     * This method updates the status for the current board if there
     * is a problem during the lab test or post test. It also sets
     * the links status of wci in the SPD.
     *
     * @param postCpuID index of the post cpu mailbox
     * @param errCode error code
     */
    public void updateStatus(int postCpuID, int errCode) {
        // These ids are read before the superclass update runs, and that is the state used below.
        int curPhaseID = postTestList.getCurPhaseId();
        int curRecID = postTestList.getTestRecId();

        super.updateStatus(postCpuID, errCode);

        // Without a tester, link status cannot be read, so it is logged and skipped.
        if (testerCsg == null) {
            Chassis.logErrorSC(Msg.getMessage("WciCpciIoSafariGroup.linkStatusError"));
            return;
        }

        try {
            // Link info is loaded only for test records 213 and 214.
            if ((curRecID == PostTestList.WCI_LINK_LPBK_ID) ||
                (curRecID == PostTestList.WCI_ALL_LPBK_ID)) {
                testerCsg.postCpuMbx[postCpuID].loadWciLinkInfo();

                WciLinkInfo linkInfo =
                    testerCsg.postCpuMbx[postCpuID].wciLinkInfo;
                for (int link = 0; link < WciLinkInfo.MAX_WCI_LINKS; link++) {
                    switch (linkInfo.getLinkStatus(link)) {
                    // Status 1 is written only over an unset (0) entry, so it never clears an
                    // earlier failure. Status 2 always overwrites.
                    case 1:
                        if(spd[curPhaseID].spdGetLinkStatus(link) == Spd.SPD_UNKNOWN)
                            spd[curPhaseID].spdUpdateLinkStatus(link,
                                                                Spd.SPD_PASS);
                        break;
                    case 2:
                        spd[curPhaseID].spdUpdateLinkStatus(link,
                                                            Spd.SPD_FAIL);
                        break;
                    default: break;
                    }
                }
            }
        } catch (SramException se) {
            // An SRAM error marks the port of the current phase as failed.
            Chassis.logErrorSCProc(se.getMessage());
            setPortFailed(curPhaseID);
        }

    }

    public void dumpBistStatus() {
        byte status;
        for (int i = 0; i < 2; i++) {
            status = bistStatus[i][WCI_BIST_STAT];
            Chassis.logNoticeSC("bistStatus["+i+"]["+"WCI_BIST_STAT] = "+
                                getBistStatusString(status));
            status = bistStatus[i][WCI_BTEST_STAT];
            Chassis.logNoticeSC("bistStatus["+i+"]["+"WCI_BTEST_STAT] ="+
                                getBistStatusString(status));
            status = bistStatus[i][SRAM_BIST_STAT];
            Chassis.logNoticeSC("bistStatus["+i+"]["+"SRAM_BIST_STAT] = "+
                                getBistStatusString(status));
            for(int j = 0; j < 5; j++) {
                status = bistStatus[i][LINK_BTEST_STAT_OFFSET + j];
                Chassis.logNoticeSC("bistStatus["+i+"]["+"LINK_BTEST_STAT_"+j+"] = "+
                                     getBistStatusString(status));
            }
        }
        status = bistStatus[BOARD_BTEST_STAT][0];
        Chassis.logNoticeSC("bistStatus[BOARD_BTEST_STAT][0] = "+
                                getBistStatusString(status));
    }

	public void setLeds(int slotid, int green, int yellow, int red ) {
        try {
            // Bad parameters and I2C errors are logged to the domain, not thrown.
            cpciController.setLeds(slotid, green, yellow, red);
        } catch (IllegalParameterException e) {
            hpu.getDomain().logErrorSC(""+e);
        } catch (I2cException e) {
            hpu.getDomain().logErrorSC(hpu.place + " " +
                         Msg.getMessage("WciCpciIoSafariGroup.setLeds") +
                                       " "+ slotid);
        }
	}

    /**
     * Method to get array of all Parolis from all the available slots.
     * @return Paroli[] paroli objects
     */
    public Paroli[] getParolis() {
        return wibSlots.getAllParolisFromSlots();
    }
    /**
     * return the String associated with the BistStatus.
     */
    public String getBistStatusString(byte bistStatus) {
       String stringStatus;
       switch (bistStatus) {
       case BIST_UNKNOWN:
            stringStatus = "Unknown";
            break;
       case BIST_TESTED:
       	    stringStatus = "Passed";
       	    break;
       // BIST_UNTESTED is the failure marker, so it is shown as "Failed".
       case BIST_UNTESTED:
       	    stringStatus = "Failed";
            break;
       default:
       	    // An unexpected value is shown with its number appended.
       	    stringStatus = "Unknown" + bistStatus;
       }
       return stringStatus;
   }

    public void recoverLocalEnables(int linkId, boolean[] enables,
                                                         boolean[] others) {
        // Only the enable flags of asics still modelled are set, and the others are left
        // unchanged.
        if (ioAsics[SCHIZO_PORT] != null) {
            enables[SCHIZO_PORT] = true;
        }
        if (getWci() != null) {
            enables[WCI_PORT] = true;
        }
    }

}
