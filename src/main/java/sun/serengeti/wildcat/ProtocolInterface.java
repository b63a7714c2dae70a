/*
 * Base for one protocol step. iterate is called repeatedly and returns PROTOCOL_SLEEP,
 * PROTOCOL_SIGNAL_LOST or PROTOCOL_COMPLETE, and getId names the step. debug is static, so
 * setDebug turns tracing on or off for every instance at once.
 */
package sun.serengeti.wildcat;

import sun.serengeti.Chassis;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.text.Msg;

public abstract class ProtocolInterface {
    public static final int PROTOCOL_SLEEP          = 0;
    public static final int PROTOCOL_SIGNAL_LOST    = 1;
    public static final int PROTOCOL_COMPLETE       = 2;

    protected GenericWciFunctions wci;
    private static boolean debug;

    public abstract int iterate() throws JtagException, InterruptedException;
    public abstract int getId();

    public void logError(String s) {
        Chassis.logErrorSC(Msg.getMessage(s));
    }

    public void printDebug(String s) {
        if(debug) {
            String pkgName = getClass().getPackage().getName();
            pkgName += ".";
            String shortClass = getClass().getName();
            // Strips the package prefix, so "sun.serengeti.wildcat.WaitForSignal" becomes
            // "WaitForSignal".
            shortClass = shortClass.substring(pkgName.length());

            // Reads wci, so subclasses must set it before debug output is enabled.
            Chassis.logNoticeSC(shortClass + ": WCI = " +
                wci.getLocalSafariId() + ", link = " +
                wci.getLocalPortNumber() + " " + s);
        }
    }

    public static boolean getDebug() {
        return debug;
    }

    public static void setDebug(boolean b) {
        debug = b;
    }

}
