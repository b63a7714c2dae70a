package sun.serengeti;

import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.jtag.SafariIoVersion;
import sun.serengeti.text.Msg;

/**
 * XmitsAsic models the Xmits versions of the IO Asics.
 */
public class XmitsAsic extends SafariIoAsic {

    /**
     * Device ids the base class matches against; both entries share the low bits 0x4651049 and
     * differ only in the top nibble.
     */
    static final int [] deviceIdList = { 0x14651049, 0x24651049 };

    JtagController jtc;

    public int[] getDeviceIdList() { return deviceIdList; }

    /**
     * Only one error register offset is listed for this ASIC.
     */
    private int [] errorRegisters = { 0x410018 };

    public static final int XMITS_OVERTEMP = 10500;
    public static final int OVEN_XMITS_OVERTEMP = 11500;
    public static final long CSR_POR = 0x155555400007e06L;


    public XmitsAsic(JtagController jtc, RepeaterSbbcAsic sbbc,
                    int instance) {
        super(jtc, sbbc, instance);
    }

    /**
     * Clears both error logs before programming the CSR, so that the ASIC starts from an empty
     * error state.
     */
    public void initialize() throws FailedHwException {
        clearErrorLog();
        clearFirstErrorLog();
        initCSR();
    }

    public int getModuleRevision() throws FailedHwException {
        // Module and version data come only from a SafariIoVersion record; any other savedDb type
        // is reported as an unrecognized module.
        if (savedDb instanceof SafariIoVersion)
            return ((SafariIoVersion)savedDb).getModuleRevision();

        throw new FailedHwException(Msg.getMessage("XmitsAsic.unrecognizedModule")); //NOI18N
    }

    public String getVersionString() throws FailedHwException  {
        if (savedDb instanceof SafariIoVersion) 
            return ((SafariIoVersion)savedDb).getVersionString();

        throw new FailedHwException(Msg.getMessage("XmitsAsic.unrecognizedVersion")); //NOI18N
    }

    /**
     * Get the current temperature for the sensor on this XmitsAsic.
     * @return The current temperature for the sensor on this XmitsAsic.
     * @exception FailedHwException If access to the sensor fails;
     */

    public int getTemp(int index) throws FailedHwException {
        return tempSensor.getTemp(index);
    }
    
    /**
     * Returns the value of ctrl reg offset 0x211, the arbitration halt reg.
     */
           
    public int getArbHalt() throws CommException {
    // The halt value is read at offset 0x211 but written at 0x212, so reading back after
    // setArbHalt does not use the same offset.
    return ( regs.getInt(0x211));
    }

    /*
    * Set the arbitration halt reg (offset 0x212).
    */
    
    public void setArbHalt(int value) throws CommException {
        regs.setInt(0x212, value);
    }

    public void addEnvironmental() {
        // The tag's third field combines the first sbbc group instance and this ASIC's instance,
        // e.g. group 1 and ASIC 1 give 1*2 + 1 = 3. This assumes at most two ASICs per group.
        EnvironmentalDB.registerDevice(getHpu(), this,
                                    SensorTag.encodeTag(getHpu(),
                                    20,
                                    ((L1Hpu)getHpu()).sbbcGroup[0].instance*2 + instance,
                                    3, instance), 1, 1, 0, 0, XMITS_OVERTEMP, OVEN_XMITS_OVERTEMP);
    }

    // read the first error log register
    public long getFirstErrorLog() throws FailedHwException {
    try {
        return regs.getLong(0x410090);
    }
    catch (CommException e) {
        throw new FailedHwException("XmitsAsic.getFirstErrorLog: " + e);
    }
    }

    //clear firstError registers
    public void clearFirstErrorLog() throws FailedHwException {
    try {
        // The first error log is read at 0x410090 but cleared by writing zero at 0x410091.
        regs.setLong(0x410091, 0L);
    }
    catch (CommException e) {
        throw new FailedHwException("XmitsAsic.clearFirstErrorLog: " + e);
    }
    }

    /**
     * This method programs the CSR register.
      */

    public void initCSR() throws FailedHwException {

        // The node id is shifted to bit 25 and the aid to bit 20, then ORed over the power-on
        // value. Any bits already set in CSR_POR at those positions stay set.
        long value =  CSR_POR | (((L1Hpu)getHpu()).getNodeId() << 25)   
                              | (creatAid() << 20);

        try {
            regs.setLong(0x410001, value);
        }
        catch (CommException e) {
            throw new FailedHwException("XmitsAsic.initCSR: "+e);
        }

    }
}
