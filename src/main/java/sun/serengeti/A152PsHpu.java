/*
 * PsHpu subclass that, after the superclass constructor runs, overwrites maxPower, mainHiWarn and
 * mainHiLimit with its own constants.
 */
package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

public
class A152PsHpu extends PsHpu {
    private static final int MAX_POWER = 1670;
    private static final int MAIN_HI_WARN = 3000;
    private static final int MAIN_HI_LIMIT = 4000;

    public A152PsHpu(SepromOps s, int id) {
	super(s, id);
	maxPower = MAX_POWER;
	mainHiWarn = MAIN_HI_WARN;
	mainHiLimit = MAIN_HI_LIMIT;
    }
}
