/*
 * Schizo I/O chip reached over JTAG through an SBBC. Revision and version strings come from
 * savedDb only when it is a SafariIoVersion; otherwise a FailedHwException is thrown. Temperatures
 * are shifted by a fixed correction, and the arbitration halt state is read and written through
 * register indices 529 and 530. The full scan dump loads an IR code before reading and printing
 * the chain. addEnvironmental uses the module revision to decide whether to register a temperature
 * sensor, and places that sensor in a slot derived from the SBBC group and chip instance.
 */
package sun.serengeti;

import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.jtag.SafariIoVersion;
import sun.serengeti.text.Msg;

public class SchizoAsic extends SafariIoAsic {

    private static final int TEMPERATURE_OFFSET = -25;   // Celsius correction applied to the sensor reading.
    static final int [] deviceIdList = {0x1020806D,
					0x1024C06D,
					0x1424C06D,
					0x1824C06D};

    public static final int FULLSCAN_INIT_0 = 0x3FF_FFFF;
    public static final int FULLSCAN_INIT_1 = 0x3FF_7FDB;



    public int [] getDeviceIdList() {return deviceIdList;}

    public SchizoAsic(JtagController ctrl, RepeaterSbbcAsic sbbc, int instance) {
	super(ctrl, sbbc, instance);
	}

    public int getModuleRevision() throws FailedHwException {
	if (savedDb instanceof SafariIoVersion)
		return ((SafariIoVersion)savedDb).getModuleRevision();
	else {
		throw new FailedHwException(Msg.getMessage("SchizoAsic.unrecognizedModule"));	
	}
    }    

    public String getVersionString() throws FailedHwException {
	if (savedDb instanceof SafariIoVersion)
		return ((SafariIoVersion)savedDb).getVersionString();
	else {
		throw new FailedHwException(Msg.getMessage("SchizoAsic.unrecognizedVersion"));	
	}		
	}


    // Sensor readings are in hundredths of a degree.
    public int getTemp(int offset) throws FailedHwException {
	// The correction is scaled to hundredths, so a raw 6000 (60.00 C) becomes 6000 - 2500 = 3500
	// (35.00 C).
	return tempSensor.getTemp(offset) + TEMPERATURE_OFFSET * 100;
    }


    public int getArbHalt() throws CommException {
	return regs.getInt(529);
    }

    public void setArbHalt(int cmd) throws CommException {
	regs.setInt(530, cmd);
    }

    // Reads the full JTAG scan chain and prints it as hex words.
    public void displayFullScanDump() {
	int [] lastIr = {FULLSCAN_INIT_0, FULLSCAN_INIT_1,};
	try {
	    // The IR must be loaded first; if that fails, nothing is read and the method only prints
	    // the error.
	    jregs.writeIrCode(lastIr);
	    } catch (JtagException jex) {
		StdIO.println("Could not initialize Schizo for scan dump:" + jex);
		return;
		}
	short [] scandump = jregs.fullScanDump();
	if (scandump != null) {
	    int index = 0;
	    String lineDump = "";
	    for (int xx = 0; xx < scandump.length; xx++) {
		// Index 0 and every sixteenth word start a new line, and every other even index gets a
		// space first. Each line therefore shows eight space-separated pairs of words, each padded
		// by Format.padx to width 4.
		if (xx % 16 == 0) 
		    lineDump = lineDump.concat(Msg.eol);
		else if ((xx % 2) == 0 && xx != 0) 
		    lineDump = lineDump.concat(" ");
		lineDump = lineDump.concat(Format.padx(4, scandump[xx]));
		}
	    StdIO.println("Full Scan Dump:" + Msg.eol + lineDump);
	    }	
	else 
	    StdIO.println("No scan dump taken" + Msg.eol);	    
	}


    public void addEnvironmental() {
	try {
	    int rev = getModuleRevision();
	    // Modules reporting revision 0 or 2 register no sensor.
	    if (rev == 0 || rev == 2)
		return;
	    
	    // Two chips per SBBC group. For example, group instance 1 with chip instance 0 gives slot
	    // 1*2 + 0 = 2, and chip instance 1 gives slot 3.
	    int slot = ((L1Hpu) getHpu()).sbbcGroup[0].instance * 2 + instance;

	    long id = SensorTag.encodeTag(getHpu(), 15, slot, 3, instance);
	    
	    EnvironmentalDB.registerDevice(getHpu(), this, id, 1, 1, 0, 0, 105_00, 115_00);
	    
        } catch (FailedHwException ex) {
	    // A revision lookup failure is logged rather than rethrown, so addEnvironmental never
	    // propagates FailedHwException.
	    Chassis.logErrorSCProc(ex.getMessage());
	}
    }    
    }
