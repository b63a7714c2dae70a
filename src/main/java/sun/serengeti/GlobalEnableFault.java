/*
 * A named BooleanFault that adds nothing beyond its parent class.
 */
package sun.serengeti;

public class GlobalEnableFault extends BooleanFault {

    public GlobalEnableFault(String name) {
        super(name);
    }
}
