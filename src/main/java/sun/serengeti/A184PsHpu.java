/*
 * After the PsHpu constructor runs, this subclass replaces maxPower, mainHiWarn, mainHiLimit and
 * hotPlugDelay with its own constants, keeping warning 3300 below limit 4500.
 */
package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

public
class A184PsHpu extends PsHpu {
    private static final int MAX_POWER = 1827;
    private static final int MAIN_HI_WARN = 3300;
    private static final int MAIN_HI_LIMIT = 4500;
    private static final int HOTPLUG_DELAY = 7000;

    public A184PsHpu(SepromOps s, int id) {
	super(s, id);
	maxPower = MAX_POWER;
	mainHiWarn = MAIN_HI_WARN;
	mainHiLimit = MAIN_HI_LIMIT;
	hotPlugDelay = HOTPLUG_DELAY;
    }
}
