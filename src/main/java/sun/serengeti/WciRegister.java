/*
 * Models one WCI register as a name, an offset into the WCI register space, an entry count and an
 * array of WciField bit fields. Field lookup and value decoding work on values passed in.
 * printRegister reads live values through a WciAsic at 0x20000000 plus the offset. It then prints
 * them, optionally followed by a per-field breakdown.
 */
package sun.serengeti;

import sun.serengeti.jtag.JtagException;
import sun.serengeti.text.Msg;

public class WciRegister {
    public static final int ENTRY_SIZE = 64;
    /**
     * Byte distance between consecutive entries of a multi-entry register. For example, entry 2 of
     * a register at offset 0x100 is read at 0x20000000 + 0x100 + 2 * 32 = 0x20000140.
     */
    public static final int ENTRY_STRIDE = 32;
    
    private long value;
    private int offset;
    private WciField[] fields;
    private String name;
    private int numEntries;

    /*
     * name is the name of the register
     */
    public WciRegister(String inName, int inOffset, int inNumEntries, WciField[] inFields) {
        offset = inOffset;
        fields = inFields;
        name = inName;
        numEntries = inNumEntries;
    }

    /**
     * Linear scan that returns the first field whose name matches exactly (case-sensitive), or
     * null when no field matches.
     */
    public WciField getField(String fieldName){
        for (int i = 0; i < fields.length; i++){
            if (fields[i].name.equals(fieldName)){
                return fields[i];
            }
        }
        return null;
    }  

    public String getName(){
        return name;
    }

    public int getAddress(){
        return offset;
    }

    public int getNumEntries(){
        return numEntries;
    }

    /**
     * Fields are listed in array order as high:low bit ranges, each decoded from the value
     * argument rather than from any stored state.
     */
    public String printFields(long value){
        String printString = new String("");
        for (int i = 0; i < fields.length; i++){
            printString += "    " + fields[i].name + "[" + fields[i].endIndex + ":" + fields[i].startIndex +
                "] = 0x"+ Long.toHexString(fields[i].extractField(value)) + Msg.eol;
        }
        return printString;
    }

    public void printRegister(WciAsic wciAsic, boolean print_fields){
        // all of the wci_SRAM fields; don't want to be able to access or print them yet
        if (name.equals("wci_sram_array")) return;
        StringBuffer sbReturn = new StringBuffer();
        long val = 0;
        try{ 
            // Any count other than 1 takes the loop, so a count of 0 reads nothing and prints an
            // empty line.
            if (numEntries != 1){
                for (int i = 0, addr_off = 0; i < numEntries; i++, addr_off += ENTRY_STRIDE){
                    sbReturn.append("0x" + Long.toHexString(offset + addr_off) + "\t" + name +"[" + i + "]:\t");
                    // registers live in the wci address space at 0x20000000
                    long value = wciAsic.getLong(0x20000000 + addr_off + offset);
                    if (print_fields) { 
                        sbReturn.append("0x" + Long.toHexString(value));
                        sbReturn.append(Msg.eol + printFields(value));
                    }
                    else{
                        sbReturn.append("0x" + Long.toHexString(value) + Msg.eol);
                    }    
                }
            }
            else{
                    sbReturn.append("0x" + Long.toHexString(offset) + "\t" + name +":\t");
                    long value = wciAsic.getLong(0x20000000 + offset);
                    if (print_fields){
                        sbReturn.append("0x" + Long.toHexString(value));
                        sbReturn.append(Msg.eol + printFields(value));
                    }
                    else {
                        // No line end is appended here because the final println ends the
                        // single-entry output.
                        sbReturn.append("0x" + Long.toHexString(value));
                    }
            }
        }
        catch(JtagException e ){ 
            // A JTAG failure on any entry logs only the register name and prints nothing,
            // discarding entries already gathered.
            Chassis.logErrorSC(Msg.getMessage("WciRegister.printRegister", new Object[]{name}));
            return;
        }
        StdIO.println(sbReturn.toString());
    }// printRegister
}// WciRegister
