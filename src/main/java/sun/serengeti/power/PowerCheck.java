package sun.serengeti.power;

import sun.serengeti.vxworks.Clock;

/**
 * This is used to check on power grid activation.
 *
 */
public class PowerCheck {
    private String name;
    private long lastTime, now;

    public PowerCheck(String name) {
        this.now = 0;

        // The interval starts at construction, not at the first increment() call.
        this.lastTime = Clock.getTick();
        this.name = new String(name);
    }

    /**
     * increment this
     * @return boolean indicating OK to proceed
     */
    public boolean increment() {
        // The first call always succeeds and leaves lastTime unchanged, so the timer is not
        // restarted there.
        if (now == 0) {
            now = Clock.getTick();
            return (true); // first call - just init
        }

        now = Clock.getTick();
        // Proceeds only after more than 360000 ticks since the last success; six minutes if a tick
        // is a millisecond.
        if ((now - lastTime) > (6* 60000)) {
            lastTime = now;
            return(true); // OK to proceed
        }

        return(false);  // wait more
    } // increment()

    public String getString() {
        return(name);
    } // getString()
}
