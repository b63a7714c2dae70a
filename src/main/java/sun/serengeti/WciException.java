/*
 * JTAG exception that also carries the WCI address involved, with constructors taking an optional
 * message and code.
 */
package sun.serengeti;

import sun.serengeti.jtag.JtagException;

public class WciException extends JtagException {
    public int address;
    
    // ctor
    public WciException(String message, int address, int code) {
        super(message,code);
        this.address = address;
    }
    
    public WciException(String message, int address) {
         super(message);
         this.address = address;
    }

    public WciException(int address) {
         this.address = address;
    }

}
