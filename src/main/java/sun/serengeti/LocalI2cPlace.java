package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

/**
    Place for a FRU whose data is kept in seprom.
*/

public class LocalI2cPlace extends GlobalI2cPlace {
    byte i2cAddr;
    int jNumber;
    private SbbcAsic sbbc;
    public SepromOps dimm;

    public LocalI2cPlace(SbbcAsic asic, byte asic_number, byte i2cAddr,
            String label, int type, int slotNumber, int jNumber)
    {
        // Passes 0 in the third slot and -1 in the last; the real i2c address and J number are
        // kept here in this subclass instead.
        super(asic_number, label, 0, type, slotNumber, -1);
        this.i2cAddr = i2cAddr;
        this.jNumber = jNumber;
        this.sbbc = asic;
    }

    /** Returns the label, prefixed with the place of the owning hpu
        if there is one.
    */
    public String toString()
    {
        //for fru and asics, prepend hpu name
        Hpu owner = getHpu();
        if (owner == null) return getLabel();
        else {
            String fruName = owner.place.toString();
            return  fruName+ "/" +  getLabel();
        }
    }


    /**
     *  Returns whether the specified seprom has power.
     *
     *  @return true if the seprom has power.
     */
    public boolean hasSepromPower() {
        Hpu hpu = getHpu();

        // Checked before the state, so an hpu without power or access never reports seprom power.
        // getHpu() is checked for null here, as in toString.
        if (hpu == null || !hpu.hasPower() || !hpu.isAccessible()) {
            return (false);
        }

        int state = hpu.getState();

        // seprom not available in off state, available from off to pwr states, and full power later.
        if (state < Hpu.ON) {
            return (false);
        } else if (state >= Hpu.ON_PREPPED) {
            return (true);
        }

        return (sbbc.hasSepromPower());
    }

    /**
     * accessor methods
     */
    public byte getI2cAddr() { return i2cAddr; }
    public int getJNumber() { return jNumber; }
    public SepromOps getDimm(){ return dimm; }
    public void setDimm(SepromOps dimm) {this.dimm=dimm; }
    public SbbcAsic getSbbcAsic() { return sbbc; }

    /** returns the object that holds data about the fru in this place
        @return null if no fru in place
    */
    public SepromOps getFru() {
        return dimm;
    }
}
