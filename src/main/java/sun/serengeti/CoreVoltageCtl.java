package sun.serengeti;

import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeName;

/**
 * CPU core voltage control.
 */
public abstract class CoreVoltageCtl
    implements TreeName
{
    // table of DAC values of DACs that this class can
    // address
    protected int[] dacTable;

    // mask to apply to register data to get
    // only the bits for this DAC
    protected int dacMask;

    // how many bits to right-shift the DAC data so that
    // the LSB is bit 0
    protected int dacShift;

    // how many bits wide the DAC address is
    protected int dacBits;

    // how many padding bits appear at the LSB of the register
    protected int padBits;
    /**
     * save DAC settings 
     */
    protected int origDacSetting;
    /**
     * Get register data.
     */
    public abstract int get() throws I2cException;
    /**
     * Set register data.
     */
    public abstract void set(int data) throws I2cException;
    /**
     * Get tree name of the component.
     */
    public String toTreeName() {
	return toTreeName(true);
    }
    /**
     * Get tree name of the component.
     */
    public String toTreeName(boolean system) {
	return "coreVoltage";
    }

    // voltage sense mask, displaced by shift bits
    public static final byte SENSE_MASK = 0x7;

    // shift for voltage sense
    public static final byte SENSE_SHIFT  = 3;

    // bits wide for voltage sense
    public static final byte SENSE_BITS = 3;  
    // voltage in 1/100 V for each voltage sense code
    private int pgmvTab[] = {
	0,
	(int) (1.34f*100),
	(int) (1.66f*100),
	(int) (1.57f*100),
	0,
	(int) (1.38f*100),
	0,
	0
    };
    /**
     * service mode with higher or lower voltage
     */	
    public static final int HI_LO_MODE = 1;
    /**
     * service mode with specified voltage
     */
    public static final int ABSOLUTE_MODE = 2;

    /**
     * get DAC settings table
     */
    public int [] getDacTable(){ return this.dacTable; }
    /**
     * get Dac bit mask
     */
    public int getDacMask(){ return this.dacMask; }
    /**
     * get Dac shift
     */
    public int getDacShift(){ return this.dacShift; }
    /**
     * get Dac bits
     */
    public int getDacBits(){ return this.dacBits; }
    /**
     * get Pad bits
     */
    public int getPadBits(){ return this.padBits; } 
    /**
     * get saved settings.
     */
    public int getOrigSetting(){ return this.origDacSetting; }  
    /**
     * set saved settings
     */
    private void setOrigSetting(int value){ this.origDacSetting = value; }
    /** 
     * check if voltage values are out of range
     * if true, print out error message to stdout
     */
    private boolean isOutOfRange(float value) {
        // The DAC tables run from highest voltage at index 0 to lowest at the last index, so the
        // last entry is the minimum and the first is the maximum.
        int lowIndex = 0;
        int highIndex = this.dacTable.length - 1;
        // Both value and table entries are in 1/100 V; the message divides by 100 to print volts.
        if ((value < dacTable[highIndex]) || (value > dacTable[lowIndex])) {
            StdIO.println(Msg.getMessage("CoreVoltageCtl.VoltageOutOfRange", 
            new Object[] {new Float(value), new Float(this.dacTable[highIndex] / 100.0), new Float(this.dacTable[lowIndex] / 100.0)}));
            return true;
        }
        return false;
    }
    /* set ic DAC */
    public void set (int data, boolean isOriginalSetting) 
    throws I2cException{
        this.set(data);
        if(isOriginalSetting){
            setOrigSetting(data);
        }
    }
    /**
     * set IC DAC to specified valye
     */
    public void setToValue(float value)
    throws I2cException{
        if (isOutOfRange(value)){ return; }
        
        int setting = this.getDACFromValue(value);
        // The same DAC code is written into both nibbles so both devices get the same voltage,
        // e.g. code 5 with shift 4 gives 0x55.
        this.set((setting << dacShift) | setting, true);
    }
    /**
     * set ic DAC to specified sense
     */
    public  void setToSense(int sense)
    throws I2cException{
        // Original settings are recorded so later margin steps can be checked against them.
        this.set(this.getDACFromSense(sense), true);
    }
    /**
     * get DAC value
     */
    public int getCheetahDAC(int device) 
    throws CommException{
        int returnValue = 0;
        int reg = this.get();
        // Device 0 is the low field of the register and device 1 the field above dacShift.
        int tabIndex = device == 0 ? (reg & this.dacMask) : ((reg >> this.dacShift) & this.dacMask);	    
        if(tabIndex <0 || tabIndex > this.dacTable.length){
            returnValue = 0;	    
        }else {
            returnValue = this.dacTable[tabIndex];
        }
        return returnValue;
    }
    /* get DAC settings from voltage sense. if voltage values are out
     * of range print out error message and set to max, force setting to 
     * most significant voltage setting.
     */
    public int getDACFromSense(int value){
        int returnValue = 0;
        float voltage = 0;
        // The low three sense bits select the voltage for the lower DAC field; a sense code
        // mapping to 0 V falls out of range and forces the field to dacMask.
        voltage = getVoltage(value & SENSE_MASK);
        if(!isOutOfRange(voltage)){
            returnValue |=  this.getDACFromValue(voltage);
        }else{
            returnValue |=  this.dacMask;
        }
        
        // The next three bits, above SENSE_SHIFT, select the voltage for the upper DAC field.
        voltage = getVoltage((value >>> SENSE_SHIFT) & SENSE_MASK);
        if(!isOutOfRange(voltage)){
            returnValue |=  this.getDACFromValue(voltage) << dacShift;
        }else{
            returnValue |=  this.dacMask << dacShift;
        }
        return returnValue;
    }
    /*
     * get DAC value from vltage value that is stepping up with 1/100 V.
     */
    private int getDACFromValue(float voltage){
        
        // Nearest-entry search; it returns -1 only for an empty table, and on a tie the earlier,
        // higher-voltage index wins.
        float deltaSmall = Float.MAX_VALUE;
        float deltaTmp = 0;
        int dacIndex = -1;
        
        for(int i = 0; i < this.dacTable.length; i++){
            deltaTmp = voltage - this.dacTable[i];
            if(Math.abs(deltaTmp) < Math.abs(deltaSmall)){
                deltaSmall = deltaTmp;
                dacIndex = i;
            }
        }
        return dacIndex;
    }
    /*
     * set core voltages
     * dac = 0 lower dac register, 1 upper dac regiister, mode either hot/lot 
     * or aboslute voltage.
     */
    public void setCheetahDAC(int dac,  boolean higher, float voltage, int mode) 
    throws CommException{
        
        // device DAC value
        int devdacVal  = 0;
        int dacVal     = 0;
        // register value
        int reg      = 0; 
        // saved settings
        int origDacVal = 0;
        // dac settings for lower and upper voltage wind
        int setting    = 0;
        
        // Only HI_LO_MODE and ABSOLUTE_MODE are accepted; anything else is reported and nothing is
        // written.
        if(mode != HI_LO_MODE && mode != ABSOLUTE_MODE) {
            StdIO.println(Msg.getMessage("CoreVoltageCtl.UnknownMarginMode", 
                new Object[] {new Integer(mode)}));
            return;
        }    
        reg = this.get();
        // setting is the shift for the chosen field, and reg keeps only the other field so the new
        // code can be ORed in without disturbing it.
        if(dac == 0){
            setting = 0;
            devdacVal     = reg & this.dacMask;
            origDacVal    = this.origDacSetting & this.dacMask;
            reg &= (this.dacMask << this.dacShift);
        }else if(dac == 1){
            setting = this.dacShift;
            devdacVal     = (reg  >>> this.dacShift) & this.dacMask;
            origDacVal    = (this.origDacSetting  >>> this.dacShift) & this.dacMask;
            reg      &= this.dacMask;
        }
        switch (mode) {
            case HI_LO_MODE:	
                // higher, lower
                if(devdacVal != origDacVal) {
                    // came from higher voltage?
                    boolean wasHigher;
                    // A field already two steps from the original counts as one earlier margin
                    // step; higher voltage means a lower table index.
                    if ((devdacVal - origDacVal) == 2) {
                        wasHigher = false;
                    } else if ((origDacVal - devdacVal) == 2) {
                        wasHigher = true;
                    } else {
                        StdIO.println(Msg.getMessage("CoreVoltageCtl.SettingMismatch", 
                            new Object[] {new Integer(origDacVal), new Integer(devdacVal)}));
                        return;
                    }
                        
                    // After one step away from the original, only a step back in the opposite
                    // direction is allowed; two steps in one direction are refused.
                    if (!(wasHigher != higher)) {
                        StdIO.println(Msg.getMessage("CoreVoltageCtl.NotAllowedHOLTwice"));
                        return;
                    }
                }
                // Higher voltage is two table entries toward index 0, about 0.1 V with the D103
                // table.
                if(higher){
                    devdacVal -= 2;
                }else if(!higher){
                    devdacVal += 2;
                }
                
                // value is not withing allowed range;
                if((devdacVal          < 0             ||
                    devdacVal   > (this.dacTable.length - 1)) ){
                    String lmhPrompt = new String();
                    lmhPrompt = higher ? "higher" : "lower";
                        StdIO.println(Msg.getMessage("CoreVoltageCtl.NotAllowedHOL", 
                            new Object[] {lmhPrompt}));
                    return;
                }
                break;
            case ABSOLUTE_MODE:		
                if(isOutOfRange(voltage)) {
                    return;
                }
                devdacVal = this.getDACFromValue(voltage);
                if( devdacVal < 0 ){
                    StdIO.println(Msg.getMessage("CoreVoltageCtl.InvalidVoltage", 
                        new Object[] {new Float(voltage)}));
                    return;
                }
                break;
            default:
        }
        // The new code is shifted into its field and ORed with the kept field before the single
        // register write.
        dacVal =  (byte) devdacVal;
        dacVal =  reg | (dacVal << setting);
        this.set(dacVal);
    } 
    /*
     * adjust core voltages from the DAC settings of the agents.
     */
    public void adjustIfNecessary(CpuSafariAgent agents[], int pgmv) 
    throws I2cException{
        // Exactly two agents are required, one per DAC field; otherwise the call does nothing.
        if (agents == null || agents.length != 2) {
            return;
        }
    
        this.set(getAdjustedDACSetting(agents, pgmv), true);
    }
    /*
     * initialize core voltage structures
     */
    public void init(CpuSafariAgent agents[], int pgmv) {
        if (agents == null || agents.length != 2) {
            return ;
        }
        // Only records the expected setting; nothing is written to hardware here.
        this.origDacSetting = getAdjustedDACSetting(agents, pgmv);
    }
    /*
     * get adjusted dac settings
     */
    private int getAdjustedDACSetting(CpuSafariAgent agents[], int pgmv) {
        int dacSetting = 0;
        // An absent agent gets an all-ones field, which selects the lowest voltage entry in the
        // table.
        if (agents[0].isPresent()) {
            dacSetting |= agents[0].myRegisterDB.DACSettings[pgmv & SENSE_MASK];
        } else {
            dacSetting |= this.dacMask;
        }

        if (agents[1].isPresent()) {
            // The upper three pgmv bits index the second agent's DAC settings, matching the sense
            // layout used by getDACFromSense.
            dacSetting |= agents[1].myRegisterDB.DACSettings[(pgmv >>> SENSE_SHIFT) & SENSE_MASK] << 
                this.dacShift;
        } else {
            dacSetting |= this.dacMask << this.dacShift;
        }
        return dacSetting;
    }
    /**
     * get voltage value from sense
     */
    private float getVoltage(int index){
        // Sense codes outside the table map to 0 V, which isOutOfRange then rejects.
        return (index < 0 || index >= pgmvTab.length) ? 0 : pgmvTab[index];
    }
}
