package sun.serengeti;

import sun.serengeti.seprom.records.SepromWciCalibration;
import sun.serengeti.tree.TreeHelper;

//
// Thermal Temperature class.
//

/**
 * The implementation class for obtaining temperature of the WCI asic
 * through a PCF8591, using calibration data from the seprom.
 *
 */

public class WciThermalTemp extends Pcf8591 implements Temperature
{
	// Calibrated state per device.
	private boolean[] calibrated;

	// The calibrated readings of the Rcal resistors A and B, in counts.
	private int wci_rcal_a, wci_rcal_b;

	// Calibration temperature stored in the wci EPROM.
        private int wci_tcal;		// expected temp @Rcal
        private int[] Tcal;

	// Number of seperate logical devices accessed for reading data
	// describing the physical characteristics of the thermal resistors.
	public static final int DEVICE_COUNT = 4;
	
    WciThermalTemp(SepromWciCalibration wci_calib,
		   SbbcAsic sbbc_asic,
                   byte bus,
                   byte deviceNum)
    {
	super(sbbc_asic, bus, deviceNum);
	// Both constructors share init, so only device 0 starts calibrated, and only when seprom data
	// exists.
	init(wci_calib);
    }

    WciThermalTemp(SepromWciCalibration wci_calib,
		   ScSbbcAsic spec_asic,
                   int bus,
                   byte deviceNum)
    {
	super(spec_asic, bus, deviceNum);
	init(wci_calib);
    }

    private void init(SepromWciCalibration sl){
        calibrated = new boolean[DEVICE_COUNT];

        wci_rcal_a = wci_rcal_b = 0;
	wci_tcal = 0;

	// did we find a calibration entry for this wci?
        if (sl != null){
            calibrated[0] = true;
            // Masking treats the seprom calibration bytes as unsigned 0 to 255.
            wci_rcal_a = sl.wci_a_rcalibrated & 0xff;
            wci_rcal_b = sl.wci_b_rcalibrated & 0xff;
            wci_tcal = sl.wci_tcalibrated;	// no need to mask a 'int'
        }
    }

    public int getTemp() throws FailedHwException
    {
	return getTemp(0);
    }

    public int getTemp(int id) throws FailedHwException 
    {
        String pathname = "WciThermalTemp.getTemp: ";

	try {
            int reading;
            int resistor;
            int resistor_a;
            int resistor_b;

            // Ids 1 to 3 throw until setCalibration marks them; an id of 4 or more throws
            // ArrayIndexOutOfBoundsException.
            if (!calibrated[id]) {
                throw new FailedHwException(pathname + "thermal resistance not calibrated");
            }

            reading = sample(id) & 0xff;
		
            resistor = resistance(reading);
            resistor_a = resistance(wci_rcal_a & 0xff);
            resistor_b = resistance(wci_rcal_b & 0xff);
            // The calibration temperature is scaled by 100, matching the 100 factor in getTchip.
            return tempCalculation(resistor, resistor_a, resistor_b, wci_tcal * 100);
        }
        catch (I2cException e) {
            throw new FailedHwException(pathname);
        }
    }

    // the higher of the temperatures computed against both references
    public static int tempCalculation(int read_a, int read_rcal_a, int read_rcal_b, int constant) {

        double tempA = getTchip(read_rcal_a, read_a, constant);
        double tempB = getTchip(read_rcal_b, read_a, constant);

        // Takes the higher of the two results, truncated toward zero.
        return ((tempA > tempB) ? (int)tempA : (int)tempB);
    }

    private static double getTchip(int read_rcal/*reference*/, int reading, int constant) {
        //	Tchip = 100 / (0.0033 * Rcal) * |Rcal - R| + Tcal
        //	where Rcal and R are the resistances as computed by resistance()

        int diff = (read_rcal > reading) ? read_rcal - reading : reading - read_rcal;

        // For example Rcal 1000 and R 990 give 100 / 3.3 * 10, about 303, plus the constant.
        return (100.0 * (1.0/(0.0033 * read_rcal) ) * diff + constant);
    }
	
    public static int resistance(int reading) {
        // Linear in the reading, scaled by 2^14 / 217; reading 0 gives 35310 * 16384 / 217, about
        // 2666000.
        return (((reading * 160 + 35310) << 14)/217);
    }

    public void setCalibration(int id, int wci_a_calibrated,
                               int wci_b_calibrated, int wci_tcalibrated) {
        // These values are shared by all device ids; calibrating one id replaces the references
        // for the rest.
        wci_rcal_a = wci_a_calibrated;
        wci_rcal_b = wci_b_calibrated;
        wci_tcal = wci_tcalibrated;
        calibrated[id] = true;
    }
	
    String hwPathname(int id){
	try {
	    return TreeHelper.getPathForObject(this) + "@" + id + ",0" + ": ";
	} catch (ObjectNotFoundException e){
	    return this.toString();
	}
    }

    public boolean isCalibrated(int id) {
        return calibrated[id];
    }

    public int[] getCalibratedValues(){
        int[] vals = new int[3];
        vals[0] = wci_rcal_a;
        vals[1] = wci_rcal_b;
        vals[2] = wci_tcal;
        return vals;
    }
}// end of WciThermalTemp
