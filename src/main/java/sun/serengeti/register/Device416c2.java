/*
 * Reuses Device316c2's registers unchanged; its registerSetup override only delegates to super.
 */
package sun.serengeti.register;

public class Device416c2 extends Device316c2  {

    public void registerSetup() {

        super.registerSetup();
    }
}
