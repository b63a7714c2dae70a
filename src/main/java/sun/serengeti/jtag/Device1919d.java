/*
 * Adds nothing to Device0919d; the empty constructor only gives the class its own type.
 */
package sun.serengeti.jtag;

public class Device1919d extends Device0919d {

    protected Device1919d() {
    }
}
