package sun.serengeti;

import java.util.Enumeration;

import sun.serengeti.beans.PropertyChangeEvent;
import sun.serengeti.beans.PropertyChangeListener;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.errors.ErrorManagement;
import sun.serengeti.errors.ScappError;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.jtag.JtagComm;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.jtag.JtagRing;
import sun.serengeti.seprom.Seprom;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.seprom.dfru.DynFruEvent;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

public abstract class RepeaterHpu extends Hpu
                                  implements ConsoleBusAddress, ErrorManagement,
                                             PowerCtl, RegisterOffset,
                                             VoltageMonitor,
                                             PropertyChangeListener
{

    private static long timestamp;
    private static long totaltime;
    private static boolean trackPerformance = false;

    public static void enableTiming(boolean enable)
    {
        trackPerformance = enable;
    }

    public static void printDiff(String msg)
    {

        if (!trackPerformance)
            return;

        long t = System.currentTimeMillis();
        long l = t - timestamp;
        // The first call after the timestamp is reset only records the time. Later calls print the
        // running total and the time since the previous call.
        if (RepeaterHpu.timestamp != 0) {
            totaltime = totaltime + l;
            StdIO.println(totaltime + "\t" + l + "\t" + msg);
        }
        RepeaterHpu.timestamp = t;
    }

    public void setLockstepSync(boolean s)
    {
        kenhack = s;
    }

    /** The Switch Data Controller ASIC for the HPU. */
    protected SdcAsic sdc;
    /** The Arbiter ASIC for the HPU. */
    public ArAsic ar;
    /** The Data Crossbar ASICs. */
    protected DxAsic[] dx;

    /** The module containing the oscillator devices. */
    protected SelectPll selectPll;

    /** The module for controlling power on the HPU. */
    public RepeaterHpuCtl hpuControl;

    /**
     * An array of SbbcGroups which describes the Safari bus of the
     * HPU.
     */
    public SbbcGroup[] sbbcGroup;
    /** The Control and Status Register Device on the HPU.
     * It Controls power - margin - leds. */
    public SysCsr csr;
    /**
     * Voltage A to D
     */
    public VoltageA2D voltageAD;

    public Lm75[] tempSensor;

    Asic[] epldDevices = new Asic[16];
    public short epldMask;
    /** Object locking the DX state for this HPU. */
    public Object dxLock = new Object();

    private int testMode;

    public boolean kenhack = false;

    public boolean incompletePowerupShutdown;

    protected boolean[] localEnable = new boolean[4];
    protected boolean[] stopCpuIssued = new boolean[] {false, false, false, false};

    public void printLocalEnable() {

         StdIO.println(place + ": " + "RepeaterHpu.printLocalEnable");

         for (int x=0; x<localEnable.length ; x++)
            StdIO.println("RepeaterHpu.printLocalEnable : port: " + x +
                          "localEnable: " + localEnable[x]);

         for (int x=0; x<localEnable.length ; x++)
            StdIO.println("RepeaterHpu.stopCpuIssued : port: " + x +
                          "stopCpuIssued: " + stopCpuIssued[x]);
	 }


    public void setStopCpuIssued(int port, boolean value) {

         stopCpuIssued[port] = value;

    }

    public void clearStopCpuIssued() {

         for (int x=0; x<stopCpuIssued.length ; x++)
            stopCpuIssued[x] = false;
    }


    /* JTAG ids of the AR and DX parts */

    private static final int AR3_ID = 0x316C007D;
    private static final int DX3_ID = 0x316C307D;

    public SdcAsic getSdc() {
        return sdc;
    }
    public SelectPll getSelectPll() {
        return selectPll;
    }

    public abstract void updateBoardTestStatus();

    public RepeaterHpu(SepromOps seprom, int type) {
        super(seprom, type);
    }

    public void clearL1L1Domain() throws HpuFailedException {
        try {
            int config = ar.getL1L1Config();
            // This keeps every bit except 16..25, which hold the domain and partition.
            config &= 0xfc00ffff;             // clear domain & partition
            ar.setL1L1Config(config);
        } catch( FailedHwException e ) {
            throw new HpuFailedException( "RepeaterHpu.clearL1L1Domain: " + e );
        }
    }
    public void inspectRings() throws CommException {
        sdc.inspectRings();
    }

    public int getComponentId(int ringNumber, int componentNumber) {
        return sdc.getComponentId( ringNumber, componentNumber);
    }

    // Creates the power control module of the board.
    public abstract RepeaterHpuCtl createRepeaterHpuCtl();

    // Override this to create proper derivative of ArAsic
    public ArAsic createArAsic(ScSbbcAsic scSbbc, JtagController jtag,
        int slot) {
        return new ArAsic(scSbbc, jtag, slot);
    }

    /**
     * Fill in the cabinet structure tree node with child nodes.
     * All components are constructed here and then added one by one
     * to the tree node, as in node.add( a_component );
     * <P>
     * This node should be filled with:
     * <BR> The ASICSs
     * <BR> The seprom
     * <BR> The I2C switch
     * And any other i2c devices under my control.
     *
     * @param node the TreeNode to fill
     */
    public void fillHpu( TreeNode node)
    {
        ScSbbcAsic parent   = ScSbbcAsic.getInstance();
        Chassis chas        = Chassis.getInstance();
        int bus             = getI2cBus();
        I2cSwitch swtch     = ((HpuPlace)place).getSwitch();
        Seprom seprom       = ((HpuPlace)place).getSeprom();
        int sType           = this.getSlotType() ;     // as a convienence.
        TreeNode dxNode     = null;

        // Create, register and add all Asics.

        // SDC Asic
        sdc = new SdcAsic( parent, slot);
        chas.registerAsic( sdc, slot, 0, sType);
        TreeHelper.add( node, sdc);

        // AR Asic
        ar = createArAsic( parent, sdc, slot);
        chas.registerAsic( ar, slot, 0, sType);
        TreeHelper.add( node, ar);

        // Data Crossbars
        int dxCount         = getDxCount();
        dx = new DxAsic[dxCount];
        for( int i = 0; i < dx.length; i++ ) {
            dx[i] = new DxAsic( sdc, i);
            chas.registerAsic( dx[i], slot, i, sType);
            dxNode = new TreeNode( dx[i] );
            dx[i].setNode( dxNode );
            node.add( dxNode );
        }

        // SBBC Groups
        int sbbcCount       = getSbbcCount();
        sbbcGroup = new SbbcGroup[sbbcCount];
        for( int i = 0; i < sbbcGroup.length; i++ ) {
            sbbcGroup[i] = new SbbcGroup( this, i);
            TreeNode groupNode = new TreeNode( sbbcGroup[i] );
            sbbcGroup[i].setNode( groupNode );
            node.add( groupNode );  // Both the groupNode and its children.
        }

        // Power control module
        hpuControl = createRepeaterHpuCtl();
        hpuControl.fillHpuCtl();

        if( seprom == null ) {
            String prefix = place + ": " + "RepeaterHpu.fillHpu: ";
            throw new SoftwareError( prefix + "ASSERTION FAILED: seprom == null" );
        }
        if( swtch == null ) {
            String prefix = place + ": " + "RepeaterHpu.fillHpu: ";
            throw new SoftwareError( prefix + "ASSERTION FAILED: swtch == null" );
        }
        // The seprom and switch are checked before the SelectPll is built and before the tree is
        // added to; a null here is a software fault.
        selectPll = new SelectPll( parent, bus, SELECT_PLL_ADDR);

        TreeHelper.add( node, swtch);
        TreeHelper.add( node, seprom);
        TreeHelper.add( node, selectPll);
        
        // recall that fillSbbcGroup() adds all i2c devices under that
        // sbbc to the tree.
        for( int i = 0; i < sbbcGroup.length; i++ ) {
            sbbcGroup[i].fillSbbcGroup();
        }

        epldInitialize();
    }

    /**
     * Unregister the Asics of the board that were registered
     * in fillHpu().
     */
    public void unregisterAsics()
    {
        Chassis chas = Chassis.getInstance();
        int sType = this.getSlotType();

        chas.unregisterAsic( slot, this.ar, sType);
        chas.unregisterAsic( slot, this.sdc, sType);

        for( int i = 0; i < this.dx.length; i++ )
        {
            chas.unregisterAsic( slot, this.dx[i], sType);
        }
    }

    public void readStateFromSram() {

	ScSram sram = ScSram.getInstance();
	try {
	     int boardState = sram.getBoardState(slot);
	     setState( boardState );
	     // A board state of 6 or higher forces the CLI state to 2. A CLI state other than 1 at
	     // that point means a power-off was interrupted, which is reported with a stack trace.
	     if( boardState >= STANDBY ) {
	         int cliState = getCliState();
	         if( cliState != CLI_ASSIGNED ) {
	             // This is a somewhat odd case whereby a poweroff
	             // sequence was interrupted.
	             StdIO.printStackTrace( new Exception( new StringBuffer().
	                 append( "ASSERT failed '" ).
	                 append( this ).append( "' " ).
	                 append( cliState ).append( " " ).
	                 append( boardState ).toString() ) );
	         }
	         setCliState( CLI_ACTIVE );
	     }

	     int boardTestState = sram.getBoardTestState( slot );
	     // Clear a leftover test state of 1
	     if( boardTestState == UNDER_TEST ) {
	     	boardTestState = NOT_TESTED;
	     	sram.setBoardTestState( slot, NOT_TESTED );
	     }
	     setTestStatus( boardTestState );
	} catch (SramException e) {
             setState( OFF );
             setTestStatus( NOT_TESTED );
	}

	boolean hazit = false;

	try {
	    hazit = readPower();
	} catch (HpuFailedException e) {
            // Power cannot be read therefore mark the board failed
	    Chassis.logErrorSCProc( "Error Accessing " + place + ": " + e );
            setTestStatus( FAILED_TEST );
	}

	int state = getState();
	// State and power must agree: if the board has no power, the state falls to 1. If it has power
	// but the state is below 2, the state is raised to 2.
	if( hazit || state == OFF ) {
	    // All is ok, power is in sync
	} else {
	    // In this case hazit == false
	    StdIO.println( "invalid State " + Hpu.getStateString( state ) +
	        " for board " + this );
	    setState( OFF );
	    if( getCliState() == CLI_ACTIVE ) {
		setCliState( CLI_ASSIGNED );
	    }
	}
	if( hazit && ( state < ON ) ) {
	    // We have power but state has not been set correctly
	    // therefore set it now.

	    StdIO.println( "invalid State " + Hpu.getStateString( state ) +
	        " for board " + this );
	    setState( ON );
	}
    }			// end of readStateFromSram

    public int getDomainMask() {
        int retval = 0x00;
        Domain dom = getDomain();

        if (dom == null ) return retval;

        // Domain instance 0 gives mask 0x01 and instance 1 gives 0x02. No domain, or any other
        // instance, gives 0.
        if (  dom.instance == 0 )
            retval = 0x01;
        else if (  dom.instance == 1 )
            retval = 0x02;

        return retval;
    }

    public int getPartitionMask() {
        Partition part = getPartition();
        if( part == null ) return 0;
        return  part.instance;
    }


    /**
     * Called by probe(). Divide the sdc into
     * JTAG rings and return.
     * Create JtagRings, but do not add them to an Sdc ASIC
     * or initialize them in any way.
     *
     * @param   componentCount  The number of JtagComms to plan for on
     *                          Ring 0. All other rings will contain one JtagComm.
     */
    protected JtagRing[] jtagPreInitialize( int componentCount) {

        SdcAsic asic  = sdc;
        int sbbcc     = sbbcGroup.length;

        JtagRing[] rings = new JtagRing[ sbbcc + 1 ];

        rings[0] = new JtagRing( asic, 0, 0x0000, componentCount );

        for( int i = 0; i < sbbcc; i++ ) {
            int portNumber = i + 1;
            rings[portNumber] = new JtagRing( asic, portNumber,
                0x0000 | portNumber, 1 );
        }

	return rings;
    }

    /**
     * Called by probe(). Set up the JTAG subsystem of the HPU,
     * in particular the components on each ring.
     * Ring 0 holds the AR, the SDC and the DXs; each further ring
     * holds the SBBC of one SbbcGroup.
     */
    protected void jtagInitialize() {

        JtagRing[] rings = sdc.rings;
        JtagComm[] components = new JtagComm[ dx.length + 2 ];
        components[0] = ar.jregs;
        components[1] = sdc.jregs;
        for( int i = 0; i < dx.length; i++ ) {
            components[ i + 2 ] = dx[i].jregs;
        }
        rings[0].setComponents( components);

        for( int i = 0; i < sbbcGroup.length; i++ ) {

            // Add to position 1 and above.
            int index = i + 1;

            JtagController x = sbbcGroup[i].sbbc;
            JtagComm[] ring = new JtagComm[] { x.jregs };
            rings[ index ].setComponents( ring);
        }
    }

    /**
     * Builds the JTAG rings of the HPU and initializes the AR and
     * DX components on ring 0.
     */
    private void jtagDeviceProbe(int nDXs) throws HpuFailedException {

        // Ring 0 holds the AR, the SDC and every DX, which is 2 + nDXs JTAG components.
        sdc.rings = jtagPreInitialize((2 + nDXs));
        try {
            inspectRings();                    // This tests the needed ring and its components.
        } catch (CommException e) {
            throw new HpuFailedException( hwPathname() + "RepeaterHpu.jtagDeviceProbe: " + e );
        }

	// Get our ID and type

        try {
            int ringOffset = 0x0000;
            // Position 0 on ring 0 is the AR, position 1 is the SDC and positions 2 and up are the
            // DXs. This order must match jtagInitialize().
            int armID = getComponentId( ringOffset, 0 /*arPosition*/);
                ar.initJtag( armID);
         } catch (Exception e) {
         String errorMessage = Msg.getMessage(
             "RepeaterHpu.arJtagInitFail", new Object[] {ar.hwPathname()}
         );
         throw new HpuFailedException(errorMessage);
     }

	// Check the SDC component
	try {
        int ringOffset = 0x0000;
	    getComponentId(ringOffset, 1);
	} catch (Exception e) {
        throw new HpuFailedException( hwPathname() + "RepeaterHpu.jtagDeviceProbe: " + e );
    }


    // Get Dx IDs and type
    for( int i = 0; i < nDXs ; i++ ) {
        int ringOffset = 0x0000;
        int dxID = getComponentId( ringOffset, 2 + i );

        try {
            dx[i].initJtag( dxID);
        } catch (Exception e) {
            String errorMessage = Msg.getMessage(
                "RepeaterHpu.dxJtagInitFail", new Object[] {dx[i].hwPathname()}
            );
            throw new HpuFailedException(errorMessage);
        }
    }

	jtagInitialize();

    }

    /**
     * This method should throw an exception
     * if any required HPU hardware doesn't exist or can't be addressed.
     * The <code>probe()</code> function sets the powerState.
     */
    public void probe() throws HpuFailedException  {
	    probe( false);
    }

    private void probe( boolean calledFromSetPower)
	throws HpuFailedException    {

	CbhAsic cbh     = CbhAsic.getInstance();
	int     nDXs    = getDxCount();
	getSbbcCount();
	int     slot    = this.slot;
	I2cSwitch isw   = ((HpuPlace)place).getSwitch();

	try {
	    isw.probe();
	} catch(CommException e) {
	    throw new HpuFailedException( "I2C switch not found" );
	}

	// Probe the CSR device (note that we don't read the power
	// status at this point).
	try
	{
	    csr.probe();
	}
	catch( Exception e )
	{
           setTestStatus( FAILED_TEST );
	   throw new HpuFailedException( "RepeaterHpu.probe: CSR probe failed: " + e );
	}

        try {
            selectPll.probe();
        }
        catch (CommException e) {
           setTestStatus( FAILED_TEST );
           throw new HpuFailedException( "RepeaterHpu.probe: selectPll failed: " + e );
        }

	boolean hazit = false;

	try {
	    hazit = readPower();
	    if( !hazit ) {
	        setState( OFF );
            } else {
	        int state = getState();
	        if (  ( state <  ON )  ) {
		    setState( ON );
	        }
	    }
	} catch( HpuFailedException e ) {
           setTestStatus( FAILED_TEST );
		   throw e;
	}

		// need to find out if we crashed before setting state
		if ((!Chassis.bootCompleted)) {
	    	if ( (getState() == ON) && !calledFromSetPower ) {
			incompletePowerupShutdown = true;
		}
	}


	if (  hazit ) {
	    hpuControl.probe(); // Checks source clocks to determine config

	    // A board from an interrupted power-up is not checked for configuration changes, because
	    // it is about to be powered off.
	    if (  !incompletePowerupShutdown  ) {
	    	hpuControl.checkBoard(); // Checks to see if config
								   // changed, generate events if it did.
		}

	    int  clk;

	    try {
	    	clk = selectPll.getSelectedClock();
		// Check the status of the selected clock source.
		selectPll.getClockStatus( clk );
	    } catch( Exception e ) {
           setTestStatus( FAILED_TEST );
		throw new HpuFailedException( "RepeaterHpu.probe: " + e );
	    }

	    try {
			int pmask    = getPartitionMask();
	    	int dmask    = getDomainMask();

	    	cbh.checkConsolePort( slot );
	    	cbh.setConsolePort( slot, true, pmask, dmask );
	    	sdc.setConsoleBusDomain( pmask, dmask );
	    	ar.setConsoleBusDomain( pmask, dmask );
	    	for( int i = 0; i < sbbcGroup.length; i++ ) {
				sbbcGroup[i].sbbc.setConsoleBusDomain( pmask, dmask );
				sbbcGroup[i].flash.setConsoleBusDomain( pmask, dmask );
	    	}
	    	// A board left partly powered is shut down here, and probe returns before any ASIC is
	    	// probed.
	    	if ( incompletePowerupShutdown 	) {
				setPower( CHANNEL_ALL, false );
				Chassis.logNoticeSC( "Partially powered on board " + this + " powered off" );
				incompletePowerupShutdown = false;
				return;
	    	}
	    	// When called from setPower, the SBBC initialised flags are left as setState set them.
	    	if (  !calledFromSetPower ) {
				changeSbbcState( true );
	    	}
	    	sdc.probe();

		    OtherSC.configureSdcPort(this);

		    jtagDeviceProbe( nDXs);

		if ( !sdc.getConsPortEnable(SdcAsic.AR_PORT) ) {
		    // If the console port to the AR is not enabled, the
		    // HPU is not initialized to the point where it is
		    // accessible, so there is no reason to probe the AR and DX.
		    return;
		}
		ar.probe();
		for( int i = 0; i < dx.length; i++ ) {
			dx[i].probe();
		}
		} catch(				 HpuFailedException e ) {
			setTestStatus( FAILED_TEST );
			throw e;
		} catch( FailedHwException e ) {
			setTestStatus( FAILED_TEST );
			throw new HpuFailedException( e.getMessage() );
		} catch( ConsolePortException e ) {
			setTestStatus( FAILED_TEST );
			throw new HpuFailedException( e.getMessage() );
	    }

	    // Tell the SCs SafariGroup to probe.
	    for( int i = 0; i < sbbcGroup.length; i++ ) {
	    	sbbcGroup[i].probeSbbcGroup();
	    }

	    // Register the board's thermistors with the environmental database
	    addEnvironmentals();
	}		// endif (hazit == true)
	// This runs on every path except the early returns, including for unpowered boards, where the
	// state check makes it do nothing.
	recoverLocalEnables();
    }						// end of Probe()

    /**
    * Initializes the ASICs and Safari groups of a board that is
    * powered on and brings it to the functional state.
    */
    public void prepare() throws HpuFailedException, InvalidStateException {
        // Re-zero the timestamp
        totaltime = 0;
        timestamp = 0;

        printDiff("Dummy call to init timestamp");
        printDiff("Start of RepeaterHpu prepare");

        // Put the SC-PROC console bus on for access and then jtag init.
        CbhAsic cbh = CbhAsic.getInstance();

        int state = getState();

        // prepare is only allowed from state 2, 3 or 5; any other state throws
        // InvalidStateException.
        if( state != ON && state != ON_PREPPED && state != TESTED  ){
            String prefix = "RepeaterHpu.prepare: ";
             throw new InvalidStateException( prefix + "Slot " + slot + ": " +
                "invalid state for operation: " + getStateString( state));
        }
        hpuControl.prepare();
        // During prepare every ASIC is placed in partition 0 with domain mask 1, not in the
        // board's own domain.
        int     pmask       = 0;
        int     dmask       = 1;
        // No partition and only domain 1.

        try {
            // be sure the cbus is set for this partition and domain.
            cbh.checkConsolePort( slot );
            cbh.setConsolePort( slot, true, pmask, dmask );
            sdc.setConsoleBusDomain( pmask, dmask );
            ar.setConsoleBusDomain( pmask, dmask );
            for( int i = 0; i < sbbcGroup.length; i++ ) {
                sbbcGroup[i].sbbc.setConsoleBusDomain( pmask, dmask );
                sbbcGroup[i].flash.setConsoleBusDomain( pmask, dmask );
            }
		} catch( ConsolePortException e ) {
            String prefix = hwPathname() + "RepeaterHpu.prepare: ";
			setTestStatus( FAILED_TEST );
			throw new HpuFailedException( prefix + e );
		} catch( FailedHwException e ) {
            String prefix = hwPathname() + "RepeaterHpu.prepare: ";
			setTestStatus( FAILED_TEST );
			throw new HpuFailedException( prefix + e );
        }

        printDiff("Start of RepeaterHpu Asic prepare");

        // Set Domain and console port for the SDC and the AR

        try {
            sdc.setDomain( pmask, dmask );
            sdc.getDeviceID();
            sdc.prepare( this);
            sdc.test();

			// This must be turned on for functional testing and error injection.
			sdc.setConsolePort( SdcAsic.AR_PORT, true );	// ArAsic SC-port
			ar.setDomain( pmask, dmask );
			ar.getDeviceID();
			ar.prepare( this);
			ar.test();

	    printDiff("Start of DX prepare");

            for( int i = 0; i < dx.length; i++ ) {
                dx[i].prepare( this);
            }
	    printDiff("End of DX prepare");

	    printDiff("End of RepeaterHpu Asic prepare");

	    // Enable the SDC console ports used by the sbbcs

            switch( sbbcGroup.length ) {
                case 1:
                    // Sdc Port 0 is used for sbbc0
                    sdc.setConsolePort( SdcAsic.SBBC0_PORT, true );
                    sdc.setConsolePort( SdcAsic.SBBC1_PORT, false );
                    break;
                case 2:
                    // Two sbbcs
                    sdc.setConsolePort( SdcAsic.SBBC0_PORT, true );
                    sdc.setConsolePort( SdcAsic.SBBC1_PORT, true );
                    break;
                default:
                    // No sbbcs
                    sdc.setConsolePort( SdcAsic.SBBC0_PORT, false );
                    sdc.setConsolePort( SdcAsic.SBBC1_PORT, false );
                    break;
            }

            // Every SBBC group is prepared even if an earlier one failed. The errors are collected
            // and logged together, and prepare then fails once.
            boolean sbbcFailed          = false;
            String[] sbbcErrorArray     = new String[ sbbcGroup.length];

            for( int i = 0; i < sbbcGroup.length; i++ ) {

                SbbcGroup sbbcx = sbbcGroup[i];
                printDiff("Start of Sbbcgroup.prepare");

                try {
                    sbbcx.sbbc.setDomain(  pmask, dmask );
                    sbbcx.flash.setConsoleBusDomain( pmask, dmask );
                    sbbcx.sbbc.sbbcInitialized = true;
                    sbbcx.prepareSbbcGroup();
                } catch(HpuFailedException e) {
                    String prefix = hwPathname() + "RepeaterHpu.prepare: ";
                    sbbcErrorArray[i] = prefix + e;
                }
                printDiff("End of Sbbcgroup.prepare");
            }

            for( int j = 0; j < sbbcGroup.length; j++ ) {
                if( sbbcErrorArray[j] != null ) {
                    Chassis.logErrorSC( sbbcErrorArray[j] );
                    sbbcFailed = true;
                }
            }
            if( sbbcFailed ) {
                setTestStatus( FAILED_TEST );
                String errormsg = Msg.getMessage(
                    "RepeaterHpu.sbbcGroupFailed",
                    new Object[] {hwPathname()}
                );
                throw new HpuFailedException( errormsg );
            }
        } catch( FailedHwException e ) {
            String prefix = hwPathname() + "RepeaterHpu.prepare: ";
            setTestStatus( FAILED_TEST );
            throw new HpuFailedException( prefix + e );
        }

        // EPLD error masking goes through the EPLD of the first SBBC only. It is skipped when the
        // board has no SBBCs.
        if( sbbcGroup.length > 0 ) {
            ((RepeaterEpld)sbbcGroup[0].sbbc.errorEpld).maskEpldErrors(getDomain());
        }

        // State 3 is only reached after every ASIC and SBBC group was prepared without error.
        setState( ON_PREPPED );

	   /* Check to see if the board is disabled */

        if ( (this instanceof L1Hpu &&  ((L1Hpu) this).isBoardDisabled() )
      ){
	     this.setTestStatus( DISABLED_TEST );
        }

        printDiff("Start of adding Environmentals and initial poll");

        try {
            addEnvironmentals();
            EnvironmentalDB.update(this);
        } catch (FailedHwException e) {
            // Environmental failures do not fail the prepare.
        }

        printDiff("End of adding Environmentals and initial poll");

        updateDynFruRec( DynFruEvent.FRU_UPDATE_POWER_ON_EVENT );
        postEvent( new SysEvent(
            this, SysEvent.EVENT_SNMP_BOARD_POWER_CHANGED, 2));

        printDiff("End of RepeaterHpu prepare");
    }		// end of prepare

    /**
     *  Configure Hardware of a DX ASIC.
     */

    public abstract void prepareDxAsic( DxAsic dx) throws
        CommException, FailedHwException;

    public int getDXErrCtlSetting() {
        return 0x40006020;
    }

    public int createDXCheckPauseTOMask(int pauseTOEnable, int clearChk) {
        return 0;
    }

    // Create the Error Control Mask for the
    // DX Error Check and Report Registers

    public int createDXErrChkReportMask( boolean fDom01Enable, int pauseTOEnable) {
        return 0;

    }

    public int  checkDXParityError(int parStat, int clearMask) {

        int currentStatus = 0;

        // A clear mask of 0 or 2 checks every bit of mask 0x203c; any other value checks only bit
        // 0x4. The result is the matching status bits, or 0 when none are set.
        if( (clearMask == 0) ||
            (clearMask == 2) ) {
            if( ( parStat & 0x203c ) != 0 ) {
                    currentStatus = ( parStat & 0x203c );
            }
        } else {
            if( ( parStat & 0x4 ) != 0 ) {
                    currentStatus = ( parStat & 0x4 );
            }
        }
        return currentStatus;
    }


    private void addEnvironmentals() {
	addThermistor( sdc, 2, 0 );
	addThermistor( ar, 3, 0);
	for( int i = 0; i < dx.length; i++ ) {
	    addThermistor( dx[i], 5, i);
	}

	for( int i = 0; i < sbbcGroup.length; i++ )
	{
	    sbbcGroup[i].addEnvironmentals();
	}
    }


    public  static String addException(String errors, Exception e) {
        if (errors == null) {
            return e.getMessage();
        } else {
            return errors + Msg.eol + "\t" + e.getMessage();
        }
    }

    /**
     * Run LBIST on the HPU, powers the board off and records the
     * result in NVCI.
     *
     * @return -1 if errors were detected, 0 otherwise.
     */

    public int testLBist() {

        String errorMsg = null;
        int lbistPassed = 1;
        int state = getState();

        // LBIST only runs in states 3..5. In any other state it returns 0 without touching NVCI,
        // the same value as a pass.
        if (state < ON_PREPPED || state > TESTED) {
            StdIO.println( "RepeaterHpu.testLBist: Illegal State for LBist testing");
            return 0;
        }

        EnvironmentalDB.unRegisterHpu(this);
        try
        {
            for(int i=0; i<sbbcGroup.length; i++) {
                try {
                    sbbcGroup[i].safariGroup.testLBist();
                } catch (HpuFailedException e) {
                    errorMsg = addException(errorMsg, e);
                    lbistPassed = -1;
                }
            }

	    // Now the Dx
        for (int i=0; i<dx.length; i++)
          try
            {
                dx[i].standardLbist();
            }
            catch (HpuFailedException e)
            {
	              errorMsg = addException(errorMsg, e);
	              lbistPassed = -1;
	        }

	        try
	        {
	            ar.standardLbist();
	        }
	        catch (HpuFailedException e)
	        {
               errorMsg = addException(errorMsg, e);
               lbistPassed = -1;
            }
            try
	        {
		         sdc.standardLbist();
            }
	        catch (HpuFailedException e)
	        {
		          errorMsg = addException(errorMsg, e);
                lbistPassed = -1;
            }
        }
	    catch (JtagException e)
	    {
	           errorMsg = addException(errorMsg, e);
	           setTestStatus(FAILED_TEST);
	    }

	// Take down the console port power off the board and update NVCI
        try
	    {
	    CbhAsic.getInstance().setConsolePort(slot, false, 0, 0);
	    }
	    catch( FailedHwException e )
	    {
	        StdIO.println("RepeaterHpu.testLBist: " + e);
        }

	try
	{
	    // LBIST leaves the board powered off whatever the result, and the NVCI records are written
	    // afterwards.
	    GlobalApi.powerCtlBoard(slot, false, true, 0);
	}
        catch (InvalidOperationException e)
	{
	    StdIO.println("RepeaterHpu.testLBist: " + e);
	}
	catch (IllegalKeyException e)
	{
	    StdIO.println("RepeaterHpu.testLBist: " + e);
	}
	catch (CommException e)
	{
	    StdIO.println("RepeaterHpu.testLBist: " + e);
	}
    catch (InterruptedException e)
    {
        StdIO.println("RepeaterHpu.testLBist: " + e);
    }

	String serialNumber = getSepromSerial();
	if (serialNumber == null || serialNumber.length() == 0)
        {
	    // A missing serial is stored as a single space, so the NVCI entry is never empty.
	    serialNumber = " ";
        }
	String[] serialNumbers =
	    NvciHelper.getStringArray("board-serial-nos");
	serialNumbers[slot] = serialNumber;
	NvciHelper.putObject("board-serial-nos", serialNumbers);

	byte[] newBoardBistResults =
	    NvciHelper.getByteArray("board-lbist-status");
	if (errorMsg == null)
	{
	    newBoardBistResults[slot] = 1;
	}	
	else	
	{
	    newBoardBistResults[slot] = -1;
	}
	NvciHelper.putObject("board-lbist-status", newBoardBistResults);

	if ( errorMsg != null)
	{
	    String prefix = hwPathname() + "RepeaterHpu.testLBist: ";
	    StdIO.println( prefix + Msg.eol + "\t" + errorMsg);
	return -1;
	}

    return	 (0);
    } 


    /**
     * Add a single thermistor to EnvironmentalDB.
     *
     * @param asic          The ASIC containing the thermistor.
     * @param tagType       The sensor tag type.
     * @param entity        Se the entity parameter of EnvironmentalDB.registerDevice().
     */
    public void addThermistor( Object asic, int tagType, int entity ) {
	Asic a = (Asic)asic;
	int id;
	try {
	    id = a.getDeviceID();
	} catch( FailedHwException e ) {
	    a.setTestStatus( FAILED_TEST );
	    return;
	}
	// DX3 parts are not registered
	if( id == DX3_ID ) {
	    return;
	}
	EnvironmentalDB.registerDevice(
	    this,
	    asic,
	    SensorTag.encodeTag(
		this,
		tagType,
		entity,
		3,
		0
	    ),
 	    1,
	    0,
	    0,
	    0,
	    10500,
	    11500
	);
    }

    /**
     * Slot layout: 0 holds the AR, 1 the SDC, 2..5 the DXs and 6 and up the SBBCs. More than 4 DXs
     * would overwrite the SBBC slots.
     */
    private void epldInitialize() {
	// If no sbbcs then no epld's for this board
	if( sbbcGroup.length == 0 ) return;

	epldDevices[0] = ar;
	epldDevices[1] = sdc;
	for( int i = 0; i < dx.length; i++ )
	{
	    epldDevices[2 + i] = dx[i];
	}
	for( int i = 0; i < sbbcGroup.length; i++ )
	{
	    epldDevices[6 + i] = sbbcGroup[i].sbbc;
	}
    }

    /**
     * Will set the Epld Mask for all ASIC's under this HPU.
     *
     * @param mask   The EPLD mask to apply.
     */
    public void setEpldMask( short mask ) {
	epldMask = mask;
    }

  /**
    * Retrieves information for display for a selected HPU.
    * This method is order and content based, that is it returns
    * data in a particular order to fit it into the display.
    *
    * @returns    The following data in the order shown:
    *             <ol>
    *              <li> (String)  The slot data.
    *              <li> (String)  The power status of the selected HPU.
    *              <li> (String)  The description of the board.
    *              <li> (String)  The CLI state of the board.
    *              <li> (String)  Test state of the board as a String.
    *              <li> (String)  This boards domain.
    *             </ol>
    */
    public String[] getHpuData() {
	String[] data = new String[6];
	data[0] = getSlotString();

	try {
	    if( readPower() ) {
		data[1] = "On";
	    } else {
		data[1] = "Off";
	    }
	} catch( HpuFailedException e ) {
	    Chassis.logErrorSCProc( "Error attempting to access " + place + e );
        setTestStatus( FAILED_TEST );
	    data[1] = "Unk";
	}

        data[2] = description;
	data[3] = getCliStateString(getCliState());
	data[4] = getTestString();
	data[5] = getDomainString();

	return data;
    }			// end of getHpuData

    public void setupResetWorkarounds(int port) throws FailedHwException {
        // Only ports 0 and 1 are handled; any other port returns without doing anything.
        if( port != 0 && port != 1 ) {
            return;
        }
        // A removed port disables the other side of SBBC 0 and masks errors on both AR ports and
        // on the SDC bidirectional link of the other side. cleanupResetWorkarounds undoes the same
        // steps in reverse.
        if( port == 0 ) {
	    // Port 0 Removed
	    sbbcGroup[0].sbbc.enableSafariPort(1, false);
            ar.maskSafariPortErrors(0, true);
       	    ar.maskSafariPortErrors(1, true);
            sdc.maskBiDiErrors(1, true);
        } else {
	    // Port 1 Removed
	    sbbcGroup[0].sbbc.enableSafariPort(0, false);
            ar.maskSafariPortErrors(0, true);
       	    ar.maskSafariPortErrors(1, true);
            sdc.maskBiDiErrors(0, true);
        }
    }
    public void cleanupResetWorkarounds(int port) throws FailedHwException {
        if( port != 0 && port != 1 ) {
            return;
        }

        // Errors are cleared before they are unmasked, so errors latched while the port was out
        // are not reported.
        RepeaterSbbcAsic sbbc = sbbcGroup[0].sbbc;
        if( port == 0 ) {
	    // Port 0 Removed

            ar.clearSafariPortErrors( 0);
            ar.clearSafariPortErrors( 1);
            sdc.clearBiDiErrors(1);
	    try {
                sbbc.clearSafariError(1);
	    } catch( CommException e ) {
		throw new FailedHwException( place +
			": While clearing ISAP error: " + e );
	    }

            ar.maskSafariPortErrors(0, false);
       	    ar.maskSafariPortErrors(1, false);
            sdc.maskBiDiErrors(1, false);
	    // Port 0 Replaced
	    sbbc.enableSafariPort( 1, true);
        } else {
	    // Port 1 Removed
	    ar.clearSafariPortErrors( 0);
            ar.clearSafariPortErrors( 1);
            sdc.clearBiDiErrors(0);
	    try {
                sbbc.clearSafariError(0);
	    } catch( CommException e ) {
		throw new FailedHwException( place +
			": While clearing ISAP error: " + e );
	    }

            ar.maskSafariPortErrors(0, false);
       	    ar.maskSafariPortErrors(1, false);
            sdc.maskBiDiErrors(0, false);
	    // Port 1 Replaced
	    sbbc.enableSafariPort( 0, true);
        }
    }

    public void recoverLocalEnables() {

        // Local enables are only recovered when the state is 3 or higher; below that the SBBC
        // groups are not initialised.
        if (getState() < ON_PREPPED)
            return;

        for (int x=0;x<sbbcGroup.length;x++) {
	        SafariGroup sg = sbbcGroup[x].safariGroup;
            if (sg != null) {
                sg.recoverLocalEnables(x, localEnable, stopCpuIssued);

                for (int y=0; y<2; y++) {
				    // Ports on the safari group's black list stay disabled after recovery,
				    // whatever the group restored. Index (x*2)+y turns group x and side y into a
				    // Fireplane port 0..3.
				    if (sg.portInBlackList(y) != PostChs.NOT_BLACKLISTED)
					    localEnable[(x*2)+y] = false;
                }
            }
        }
    }

   public void postDomainResetCleanup() {
        // Set the EccCheckReport register to report after
        // reset deassertion.

        for (int i = 0; i < dx.length; i ++) {
            try {
                dx[i].enableEccCheckReport(true);
            }catch (CommException e) {
                StdIO.println( "RepeaterHpu.postDomainResetCleanup: " + e);
            }
        }

        // Check the highestFirePort- dependent on board type.

        int highestFirePort;
        if (isIoBoat())
                highestFirePort = 1;
        else
            highestFirePort = 3;

        // Fireplane ports map two per SBBC group: port 3 gives group k = 1 and side s = 1. A port
        // whose CPU got a stop request has its Safari reset set to its local enable, and the stop
        // flag is cleared. Any other port gets the inverse, so an enabled port is taken out of
        // reset.
        for (int port=0; port <= highestFirePort; port++) {
            int k = port/2;
            int s = port%2;
            try {
                if (stopCpuIssued[k*2+s]) {
                    sbbcGroup[k].sbbc.setSafariReset(s, localEnable[port]);
                    stopCpuIssued[k*2+s] = false;
                }
                else
                    sbbcGroup[k].sbbc.setSafariReset(s, !localEnable[port]);
            } catch (FailedHwException e) {
      StdIO.println("RepeaterHpu.postDomainResetCleanup: " + e);
            }
        }
    }


   /**
    * Enables and Disables the specified Fireplane port
    */
    public void setLocalSafariPort(int port, boolean enable)
	throws FailedHwException {

        boolean gypsy = isIoBoat();

       	// I/O boats accept Fireplane ports 0..1 and other boards accept 0..3. A negative port is
       	// not checked here and fails later on the array index.
       	if( port > (gypsy ? 1:3)) {
	    throw new RuntimeException( "RepeaterHpu.setLocalSafariPort:" +
		" Invalid Fireplane port: " + port );
	}

	// Remember what we have done.
	localEnable[port] = enable;

	int asicPortGroup = port >>> 1;
	int asicPort = port & 0x1;

        // In any case enable or disable AR or DC in the proper port order
	if( enable ) {
	    enableAR( port, gypsy, true);
            enableSDC( port, gypsy, true);
	}
	else {
            enableSDC( port, gypsy, false);
	    enableAR( port, gypsy, false);
	}
	SafariGroup sg = sbbcGroup[asicPortGroup].safariGroup;
	int dmask = getDomainMask();

	// Set enables for all local DX ports that are not configured
        // out.
	sg.setLocalDxPortEnables( port, dx, localEnable, enable, dmask);
	// Set enable on the SBBC port
        sg.setLocalSafariPort( asicPort, enable);

	//update safari group object
	if (sg instanceof PciIoSafariGroup) {
  	    if (enable)
		((PciIoSafariGroup)sg).initNodeId();
	}
    }

    private void enableAR( int port, boolean pci, boolean enable)
        throws FailedHwException {
        try {
            int portEnable;
            if( pci ) {
                // On a PCI board each port takes two AR ports: port 1 maps to AR ports 2 and 3.
                portEnable = (port<<1);        // double the off set
            }else {
                // Ports 0 and 1 share AR ports 0-1,
                // other ports map to (port - 1) * 2
                portEnable = (port > 0) ?  (( port - 1)<<1) : 0 ;
            }
            int dmask = getDomainMask();
            // Set enables for AR
            if( enable ) {
                ar.setSafariPort( portEnable, dmask, true);
                ar.setSafariPort( portEnable + 1, dmask, true);
            }
            else {
				// The shared AR ports stay enabled while port 0 or 1 is still enabled
                if( pci || portEnable != 0 || (!localEnable[0] && !localEnable[1])) {
                    ar.setSafariPort( portEnable + 1, dmask, false);
                    ar.setSafariPort( portEnable, dmask, false);
                }
            }
        } catch( IllegalParameterException e ) {
            throw new FailedHwException( "RepeaterHpu.enableAR: " +
            "Failed enabling Ar Fireplane port: " + e );
        }
    }

    private void  enableSDC( int port, boolean pci, boolean enable)
        throws FailedHwException {
	int dmask = getDomainMask();
	// Set enables for SDC
	try {
	    if( pci ) {
                port = (port<<1);       // double the off set
            }
	    sdc.setSafariPort( port, dmask, enable);
	} catch( IllegalParameterException e ) {
	    throw new FailedHwException( "RepeaterHpu.enableSDC: " +
		"Failed enabling SDC Fireplane port: " + e );
	}
    }


   /**
    * Returns the JtagController at "offset"
    * within the board.
    *
    * @param offset 0 returns the sdc, 1 the sbbc of safari group 0 and
    * 2 the sbbc of safari group 1.
    */
    public JtagController getJtagController(int offset) {

        JtagController controller = null;
        switch(offset) {
            case 0:  controller = sdc;
                     break;
            case 1:  if (sbbcGroup.length > 0)
                        controller = sbbcGroup[0].sbbc;
                     break;
            case 2:  if (sbbcGroup.length > 1)
                        controller = sbbcGroup[1].sbbc;
                     break;
        }
        return controller;

    }

    public void propertyChange(PropertyChangeEvent pe) {
        // Power is only turned off when the V1 power state changes to false. A failure of that
        // power-off is ignored.
        if ((pe.getPropertyName().equals("V1 power state"))
        				&& (((Boolean)pe.getNewValue()).booleanValue() !=true)) {
            try	{
                setPower(CHANNEL_ALL, false);
	} catch (HpuFailedException e) {/* ignored */ }
    }
    }

    /**
    * Set the power on or off for this Hpu.
    *
    * @param channel        The channel for which to set power. -1 is valid.
    * @param power          True if power is to be set.
    * @exception IllegalParameterException Thrown if the power channel value
    * not valid for <code>this</code>.
    * @exception HpuFailedException Thrown if power could not be set.
    * @see PowerCtl
    */
    public void setPower( int channel, boolean power)
        throws HpuFailedException, IllegalParameterException {
        Chassis.getInstance();

        // Nothing is done when the cached power state already matches the request; readPower
        // refreshes that cache.
        if( getPower() == power ) {
            return;
        }

        // Power can only be turned on while grid power is present, and an ScappError is fatal to
        // the operation.
        if( power && !hasPower() ) {
            // Exception is fatal to the operation.
            throw new ScappError( 0,
                "No grid power for " + toString());
        }

        clearStopCpuIssued();
       
        if( power ) {

            setTestStatus( NOT_TESTED );

            try {
                selectPll.preInitialize();
            } catch( FailedHwException e ) {
                throw new HpuFailedException( e.getMessage() );
            }
	    setLeds( 1, 0, 0 );

            // The CSR is only switched for a channel with bit 0 or 1 set. -1 has every bit set, so
            // it always switches the CSR.
            if( ( channel & 3 ) != 0 ) {
                try {
		    setCsrPower(power);
                } catch( FailedHwException e ) {
		    setTestStatus( FAILED_TEST );
                    throw new HpuFailedException( e.getMessage() );
                }
            }

            // powerState is set before probe(true), because probe reads power back and the clocks
            // must already be running.
            this.powerState = true;

	    hpuControl.checkBoard();

            // Turn on the clocks
            try {
                selectPll.postInitialize();
            } catch( FailedHwException e ) {
                setTestStatus( FAILED_TEST );
                throw new HpuFailedException( e.getMessage() );
            }

	    // This is passed true so probe neither flags an incomplete power-up nor marks the SBBCs
	    // initialised itself.
	    probe( true);

	    setMargin( SysCsr.CHANNEL_15, SysCsr.MARG_NORMAL );
	    setMargin( SysCsr.CHANNEL_33, SysCsr.MARG_NORMAL );

        }
        else {

            // Shut down the safari groups before the CSR power.

	       try {
                // Power-off status is raised for the whole shutdown, and the finally block always
                // clears it again, even when an exception is thrown.
                setPowerOffStatus(true);
                updateDynFruRec( DynFruEvent.FRU_UPDATE_POWER_OFF_EVENT );
                // After an interrupted power-up, the environmental and parity registrations made
                // by a full prepare were never made, so they are not undone.
                if (!incompletePowerupShutdown) {
                    EnvironmentalDB.unregisterBoardDevices(this);
		    EccMonitor.enableParityPolling(this, false);
                }

                setState( ON );

                // If this board had not completed and the SC crashed already
                // then skip all the following.
                if( !incompletePowerupShutdown && isAccessible() ) {

                    // Do the safari group first then the csr
                    for( int i = 0; i < sbbcGroup.length; i++ ) {
                        try {

                            // If we lose grid power or csr power then there
                            // is no point in trying to jtag down here.
                            if( !hasPower() || !csr.getPower() ) {
                                break;
                            }
                            // SBBC group 0 uses SDC console port 0 and every later group uses port
                            // 1, matching the port setup in prepare().
                            int conPort = ( i == 0 ) ? SdcAsic.SBBC0_PORT : SdcAsic.SBBC1_PORT;
                            // Only if the device is functional such that
                            // the sdc port is enabled.
                            if( sdc.getConsPortEnable( conPort) == true ) {
                                for( int side = 0; side < 2; side++ ) {
                                    sbbcGroup[i].sbbc.setSafariReset(side, true) ;
                                }
                                sbbcGroup[i].safariGroup.setPower( false);
                            }
                        }
                        catch( HpuFailedException e ) {
                            // Log and keep on going.
                            Chassis.logErrorSCProc(
                                "Safari Group poweroff failed: " + e.getMessage());
                            setTestStatus( FAILED_TEST );
                        }
                        catch( FailedHwException e ) {
                            // Log and keep on going.
                            Chassis.logErrorSCProc(
                                "Safari Group poweroff failed: " + e.getMessage());
                            setTestStatus( FAILED_TEST );
                        }
                    }
                }

                CbhAsic cbh = CbhAsic.getInstance();
                try {
                    cbh.setConsolePort( slot, false, 0, 0);
                } catch( FailedHwException e ) {
                    cbh.setTestStatus( FAILED_TEST );
                    Chassis.logErrorSC( e.getMessage());
                }

	        if( hasPower() ) {
			  setHotplugLed();
	        }
            setState( OFF );

            this.powerState = false;

            Thread.yield();

            // The CSR is only turned off while grid power is still present.
            if( ( channel & 3 ) != 0 ) {
                try {
                    if( hasPower() ) {
                        setCsrPower( power);
                    }
                } catch( FailedHwException e ) {
                    setTestStatus( FAILED_TEST );
                    throw new HpuFailedException( e.getMessage() );
                }
		    }
            setTestStatus( NOT_TESTED );

            if( getCliState() >= CLI_ACTIVE ) {
                setCliState( CLI_ASSIGNED );
            }

            postEvent(
			new SysEvent(
				this,
				SysEvent.EVENT_SNMP_BOARD_POWER_CHANGED,
				1
			)
            );
        }
	        finally {
				setPowerOffStatus(false);
	        }
        }		// endif( power )
    }						// end of setPower()

	public void setCsrPower(boolean on) throws FailedHwException {
		csr.setPower( on );
	}

    public void setPower( boolean power)
        throws HpuFailedException {

        setPower( CHANNEL_ALL, power );
    }

    /**
    * True if the hardware is in the on state.
    *
    * @param channel        The channel for which to read power, or -1.
    * @returns True if the hardware is in the on state.
    * @exception IllegalParameterException Thrown if the power channel value is
    * not valid for <code>this</code>.
    * @exception HpuFailedException Thrown if power could not be read.
    * @see PowerCtl
    */
    public boolean readPower( int channel ) throws HpuFailedException, IllegalParameterException {

        // Without grid power the board cannot be on.
        if ( !hasPower() ) {
            // Without grid power the cached state is forced to off, whatever the channel.
            powerState = false;
            return( powerState );
        }

        if( ( channel & 3 ) != 0 ) {
            try
            {
		if ( csr == null )
		    powerState = false;
		else
		{
		    powerState = csr.getPower();
		    // CSR power alone does not count as on. The board check must also pass, and if it
		    // fails power reads as off.
		    if( powerState ) {
			try {
			    hpuControl.checkBoard( 0 );
			} catch (HpuFailedException e) {
			    powerState = false;
			}
		    }
		}
                return( powerState );
            } catch( FailedHwException e ) {
                throw new HpuFailedException( "L1Hpu getPower: " + e.getMessage());
            }
        } else if (  channel != CHANNEL_ALL && ( channel & ~3 ) != 0 ) {
            throw new IllegalParameterException( "RepeaterHpu.getPower: " +
                " Channel 0x" + Format.padx( 2, channel ) + " not supported");
        }
        powerState = false;
        return(powerState);
    }

    public boolean readPower()
        throws HpuFailedException {

        return( this.readPower( CHANNEL_ALL ));
    }

    /**
    * Gets the Fired-Up state of the HPU.
    *
    * @see #setPower(boolean)
    * @see PowerCtl
    */

    public boolean getPower( int channel ) {

        return powerState;
    }

    public boolean getPower() {

        return powerState;
    }



    /**
    * Sets the margining level of <code>this</code>.
    *
    * @param channel The channel for which to set the margin. -1 is valid for RepeaterHpu.
    * @param margin The margining level.
    * @exception HpuFailedException Thrown if the margin could not be set.
    * @see PowerCtl
    */
    public void setMargin( int channel, int margin)
        throws HpuFailedException {

        try {
            csr.setMargin(channel, margin);
        } catch( FailedHwException e ) {
            throw new HpuFailedException(
                "RepeaterHpu.setMargin: " + e.getMessage() );
        }
    }

    public void setMargin( int margin )
        throws HpuFailedException {

        try {
            csr.setMargin( margin );
        } catch( FailedHwException e ) {
            throw new HpuFailedException(
                "RepeaterHpu.setMargin: " + e.getMessage() );
        }
    }

    /**
     * Get the current margining level set to this HPU with the given channel.
     *
     * @param channel The channel for which to get the margin. -1 is valid.
     * @returns the current margin level for the given channel.
     */

    public int getMargin( int channel ) throws HpuFailedException {

        try {
            return( csr.getMargin( channel) );
        } catch( FailedHwException e ) {
            throw new HpuFailedException(
                "RepeaterHpu.getMargin: " + e.getMessage() );
        }
    }

    public int getMargin( ) throws HpuFailedException {
        return( getMargin( CHANNEL_ALL));
    }

    /**
     * Returns  the voltage on this hpu's voltage monitor.
     * @param voltageID Specifies  identifies the particular
     * voltage monitor within this hpu.
     */

    public int getOutputVoltage( int voltageID ) throws HpuFailedException {

        return voltageAD.getOutputVoltage( voltageID );
    }

    public int getOutputVoltage() throws HpuFailedException {
        // default to monitor 0
        return( getOutputVoltage( 0 ) );
    }

    /**
     * Get the current status of this HPU
     */

    public int getStatus( int channel ) throws HpuFailedException {
        // No easy access for RepeaterHpu
        return( 0);
    }

    public int getStatus( ) throws HpuFailedException {
        return( 0);
    }
    public abstract int getPowerLoad();

    /**
     * Set the console bus domain mask of all the children
     * of a given node.
     *
     *@param node       the TreeNode of which the children's console buses
     *                   are to be set.
     *@param pmask is  the partition mask
     *@param dmask is the domain mask.
     */
    public void setChildrenConsoleBusDomain(
                        TreeNode node,
                        int pmask,
                        int dmask
) throws FailedHwException       {

        Enumeration e = node.objectTypeEnumeration( HasConsoleComm.class);
        while( e.hasMoreElements() ) {
            HasConsoleComm x = (HasConsoleComm) e.nextElement();
            try {
                x.setConsoleBusDomain( pmask , dmask );
            } catch( FailedHwException fhe ) {
                setTestStatus( FAILED_TEST );
		StdIO.printStackTrace(fhe);
                throw fhe;
            }
        }
    }

    public void setChildrenDomain(
			TreeNode node,
			int pmask,
			int dmask
	)
		throws FailedHwException {

        Enumeration e = node.objectTypeEnumeration( HasDomain.class);
        while( e.hasMoreElements() ) {
            HasDomain x = (HasDomain) e.nextElement();
            try {
                x.setDomain( pmask, dmask);
            } catch( FailedHwException fhe ) {
                setTestStatus( FAILED_TEST );
		    	throw new FailedHwException( "RepeaterHpu.setChildrenDomain: " + fhe.getMessage() );
            }
        }
    }

    public ClockParams getClockParams()
        throws HpuFailedException {

        try {
            return( selectPll.getClockParams());
        } catch( FailedHwException e ) {
            throw new HpuFailedException( "RepeaterHpu.getClockParams: " + e );
        }
    }

    /**
     * See selectPll.setClockParams for details abot what is getting programmed.
     */
    public void setClockParams( ClockParams clkParams) throws HpuFailedException {
        try {
            selectPll.setClockParams( clkParams);
        } catch( FailedHwException e ) {
            throw new HpuFailedException( "RepeaterHpu.setClockParams: " + e );
        }
    }


    /**
     * Sets the arbiter synchronization of this HPU for the domain.
     */
    public void setArbSync(Domain dom, boolean arb) throws HpuFailedException
    {
        try {
            ar.setArbSync(dom,arb);
        } catch(FailedHwException e) {
            throw new HpuFailedException( "RepeaterHpu.setArbSync: " + e );
        }
    }

    /**
    *
    * @param  port   The local Asic through which the SC communicates
    * @param  enable True to enable SC-proc access
    */
    public void setSCAccess(int port, boolean enable)
        throws HpuFailedException {
        try {
            sdc.setConsolePort(port, enable);
        }catch(FailedHwException e) {
            throw new HpuFailedException( "RepeaterHpu.setSCAccess: " + e );
        }
    }

    /**
     * Executes an ASIC probe on local ASICS. If <code>this</code> is the
     * nominating HPU, also reports the AR, SDC and DX ports of the slot
     * type's interconnect range which are not disabled.
     */
    public void verifyInterConnect( RepeaterHpu nominator) throws HpuFailedException {

	try {
	    // This device must be functional to do this test.
	    ar.probe();
	    sdc.probe();
	    for( int i = 0; i < dx.length; i++ )
	    {
		dx[i].probe();
	    }
	    // We are not the nominator, and have passed the other tests.
	    if( this != nominator) return;

	    // Port ranges which must be disabled, per slot type
	    int arFirst;
	    int arLast;
	    int sdcFirst;
	    int sdcLast;
	    int dxFirst;
	    int dxLast;
	    switch( getSlotType() ) {
		case SlotTypes.FULL_SAFARI_CLASS:
		    arFirst = 6;
		    arLast = 9;
		    sdcFirst = 4;
		    sdcLast = 9;
		    dxFirst = 6;
		    dxLast = 9;
		    break;
		case SlotTypes.REPEATER_CLASS:
		    arFirst = 0;
		    arLast = 9;
		    sdcFirst = 0;
		    sdcLast = 9;
		    dxFirst = 0;
		    dxLast = 9;
		    break;
		case SlotTypes.HALF_SAFARI_CLASS:
		    arFirst = 6;
		    arLast = 9;
		    sdcFirst = 6;
		    sdcLast = 9;
		    dxFirst = 6;
		    dxLast = 9;
		    break;
		default:
		    arLast = 10;
		    arFirst = 10;
		    sdcLast = 10;
		    sdcFirst = 10;
		    dxLast = 10;
		    dxFirst = 10;
		    break;
	    }
	    for( int port = 0; port < 10; port++ ) {
		// The interconnect check is only run by the nominating board, and it only reports enabled
		// ports; it does not change them. Slot types other than 2, 3 and 5 get ranges starting at
		// 10, so no port is checked.
		if( port >= arFirst && port <= arLast
		    && ( ar.getSafariPort( port ) & 0x80000000 ) != 0 ) {
		    StdIO.println( "ICT Setup Error: Port " + port +
			" on ar not disabled on " + this );
		}
		if( port >= sdcFirst && port <= sdcLast
		    && ( sdc.getSafariPort( port ) & 0xc0000000 ) != 0 ) {
		    StdIO.println( "ICT Setup Error: Port " + port +
			" on sdc not disabled on " + this );
		}
		if( port >= dxFirst && port <= dxLast ) {
		    for( int j = 0; j < dx.length; j++ ) {
			try {
			    if( dx[j].getSafariEnable( port ) ) {
				StdIO.println( "ICT Setup Error: Port " + port +
				    " on dx" + j + " not disabled" + " on " + this );
			    }
			} catch( CommException e ) {
			    StdIO.println( "RepeaterHpu.verifyInterConnect: " + e );
			}
		    }
		}
	    }
	} catch(FailedHwException e) {
        throw new HpuFailedException( this,
                    "RepeaterHpu.verifyInterConnect: " +
                    "Slot " + slot + ": " + e );
	}
    }

    /**
     *
     * Returns the number of Data Crossbar chips for this HPU.
     */
    protected abstract int getDxCount();

    /**
     * Poll for data parity errors
     */
    public void pollParity() throws CommException {
        for( int i = 0; i < dx.length; i++ )
	{
            dx[i].pollParity();
	}
    }

    /**
     * Returns the number of Data Control Driver  chips for this HPU.
     */
    protected int getDcdsCount() {
        return 0;
    }

    /**
     * Returns the number of Safari Bus Bridge Controller chips for this HPU.
     */
    protected abstract int getSbbcCount();

    /* Sets the Test Mode the hpu should be in.
     */
    public void setTestMode(int i) {
        testMode = i;
    }

    /*
     * return the value of the Test Mode variable.
     */
    public int getTestMode() {
        return testMode;
}

    /**
     *  Updates the sbbcInitialized flag in each of the Sbbc groups.
     */
    private void changeSbbcState(boolean newboardStatus) {
        for( int i = 0; i < sbbcGroup.length; i++ ) {
            sbbcGroup[i].sbbc.sbbcInitialized = newboardStatus;
	}
    }

     /**
     *  Sets the board state, updates the sbbc initialized flags
     *  and stores the state in the SC sram.
     */
    public void setState( int state ) {

	super.setState( state);

	// State below 2 marks every SBBC uninitialised, and state 3 or above marks them initialised.
	// State 2 leaves the flags alone.
	if( state < ON   ) {
            changeSbbcState( false);
        } else if( state >= ON_PREPPED ) {
            changeSbbcState( true);
        }

	try {
	    ScSram.getInstance().setBoardState( slot, state );
	} catch( SramException e ) {
            StdIO.printStackTrace( e);
	}
    }

    /**
     * Sets the testing status of a board.
     */
    public void setTestStatus( int testStatus) {
	// Test status values outside 0..6 are silently ignored, and nothing is written to SRAM.
	if( testStatus < MIN_TEST_STATE || testStatus > MAX_TEST_STATE)
	    return;
	super.setTestStatus( testStatus);
	ScSram sram = ScSram.getInstance();
	try {
	    sram.setBoardTestState( slot, testStatus);
	} catch( SramException e ) {
            StdIO.printStackTrace( e);
	}
    }


    // Store the diagLevel in the appropriate slot of the SCSram array.
    public void setDiagLevelInSram( int diagLevelInt )
    {
        ScSram sram = ScSram.getInstance();
        try
        {
            sram.setBoardDiagLevel( slot, diagLevelInt);
        }
        catch( SramException e )
        {
            Chassis.logMessageSC( "RepeaterHpu.setDiagLevelInSram: " +
                hwPathname() + "cannot read SCsram" + e,
                1, 7, true);
        }
    }

    // Retrieve the diagLevel from the appropriate slot of the SCSram array.
    public int getDiagLevelFromSram() throws SramException
    {
        ScSram sram = ScSram.getInstance();
        return sram.getBoardDiagLevel( slot);
    }

    public int getLeds() {
         int myLeds = 0;
         if ( csr != null)
         try {
              myLeds = csr.getLeds();
         } catch (FailedHwException e) {
              reportLedProblem(e);
         }

         return myLeds;
    }

    public void setLeds( int ledType, int onOff, int color ) {
        if (csr != null) {
            try {
                 csr.setLeds(ledType, onOff, color);
                 Chassis.getInstance().updateLeds();
            } catch (FailedHwException e) {
                 reportLedProblem(e);
            }
        }
    }

    public void initAllLeds( boolean stop_indicator) {
        try {

        if ( getPower() )
            csr.setLeds(1, 3, 0);
        else if ( stop_indicator )
            csr.setLeds(0, 0, 1);
        else
            csr.setLeds(0, 3, 1);
        Chassis.getInstance().updateLeds();

    } catch (FailedHwException e) {
             setTestStatus( FAILED_TEST );
             reportLedProblem(e);
    } }

    private void reportLedProblem(FailedHwException e) {
             Domain dom = this.getDomain();
             String itemLabel = place.toString();

             String msg = Msg.getMessage("RepeaterHpu.ledProblem",
                 new Object[] {itemLabel, e.getMessage() });
             if (dom != null)
                 dom.logWarningSCProc(msg);
             else
                 Chassis.logWarningSCProc(msg);
    }



    /*
     * Checks the board state for Btest testing.
     */

    public void testBtest() {

        int state = getState();
        if (state < ON || state > ON_PREPPED) {
            StdIO.println( "RepeaterHpu.testBtest: Illegal State for Btest testing");
            return;
        }
    }

 /**
     * Called from the Clock Control Panel to get cdata for the TabbedPane.
     *
     * @return the place, the status of clocks 0 and 1, the selected
     * clock and the override setting.
     */

    public String[] getClockData() {

        String[] infoData = new String[5];

        infoData[0] = place.toString();

        if ( getPower() )        {
            // First clock
            try {
	         // The status is set to OK before the check, so the check's exception can replace it.
	         infoData[1] = Msg.getMessage("share.OK");
		 selectPll.getClockStatus(0);
	    } catch (FailedHwException e){
	         infoData[1] = Msg.getMessage("share.Failed");
	    } catch (HpuFailedException e) {
 	         infoData[1] = "-";
	    }

            // Second clock
            try	{
	         infoData[2] = Msg.getMessage("share.OK");
		 selectPll.getClockStatus(1);
	    } catch (FailedHwException e){
	         infoData[2] = Msg.getMessage("share.Failed");
	    } catch (HpuFailedException e) {
	         infoData[2] = "-";
	    }

	    // Active Clock source.
            try	{
	         int clk = selectPll.getSelectedClock();
		 if (clk == 1)
	             infoData[3] = "SSC1";  // this is not internationalized
		 else
	             infoData[3] = "SSC0";  // this is not internationalized
	    } catch (FailedHwException e) {
	         infoData[3] = "-";
	    }

	    // Lock to external clock
            if ( selectPll.getManOverride() ) {
	         infoData[4] = Msg.getMessage("share.Disabled");
    	    } else {
	         infoData[4] = Msg.getMessage("share.Enabled");
    	    }

       }
       else
       {
           infoData[1] = "-";
           infoData[2] = "-";
           infoData[3] = "-";
           infoData[4] = "-";
       }
       return( infoData );
    }    // end of getClockData


    /** this log the relavent erros */
    public abstract void logErrors(Domain d,long seq)
    throws HpuFailedException;

    /**
     * Enable/disable error reporting:
     * EPLD, ASIC error reporting
     */
    public abstract void enableErrors(Domain d, boolean enable)
    throws  HpuFailedException;

    /** this displays the relavent erros */
    public abstract void displayErrors(Domain d)
    throws HpuFailedException;

    /** this clears the relavent erros */
    public abstract void clearErrors(Domain d)
    throws HpuFailedException;

}
