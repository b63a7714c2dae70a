package sun.serengeti;

import sun.serengeti.text.Msg;

public class WciRegsInfoReader 
{

    private int wciVersion;
 
    public WciRegsInfoReader(int wciVersion){
        this.wciVersion = wciVersion;

        // Older versions are only logged here; getRegister then returns null for every lookup.
        if (this.wciVersion < WciAsic.WCI_3_0) {
            Chassis.logErrorSC("Unsupported Wci version");
        }
    } //end of WciRegsInfoReader


    /**
     * Lookup a register by name.
     *
     * @return WciRegister found by doing a lookup 
     */
    public WciRegister getRegister(String registerName) throws WciRegNotFoundException {

        // versions below 48 aren't supported
        if (wciVersion < WciAsic.WCI_3_0) {
            Chassis.logErrorSC("Unsupported Wci version");
            return null;
        }

        // A new register database is built on every lookup.
        WciRegister retValue = new WciRegisterDB().getRegister(registerName);
        if (retValue == null) {
            Object args[] = new Object[1];
            args[0] = registerName;
            throw new WciRegNotFoundException(Msg.getMessage("WciAsic.invalidWciRegister", args));
        }
        return retValue;
    }//end of getRegister
}//end of WciRegsInfoReader
