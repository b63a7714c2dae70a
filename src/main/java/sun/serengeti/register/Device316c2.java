/*
 * Reuses Device216c2's registers unchanged; its registerSetup override only delegates to super.
 */
package sun.serengeti.register;

public class Device316c2 extends Device216c2 {


    public void registerSetup() {


        super.registerSetup();
    }
}
