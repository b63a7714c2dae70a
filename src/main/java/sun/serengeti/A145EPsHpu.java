/*
 * PsHpu subclass that overwrites maxPower with 1212 after the superclass constructor runs.
 */
package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

public
class A145EPsHpu extends PsHpu {
    private static final int MAX_POWER = 1212;

    public A145EPsHpu(SepromOps s, int id) {
	super(s, id);
	maxPower = MAX_POWER;
    }
}
