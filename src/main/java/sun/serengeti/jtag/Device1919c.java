/*
 * Adds nothing to Device6919c; the empty constructor only gives the class its own type.
 */
package sun.serengeti.jtag;

public class Device1919c extends Device6919c {

    protected Device1919c() {
    }
}
