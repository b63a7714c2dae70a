/*
 * Plain holder of clock selection, alarm reset, override and per-clock failure fields.
 */
package sun.serengeti;

public class ClockParams {
    public int clockSelected;
    public int alarmReset;
    public boolean manualOverride;
    public boolean clock0Bad;
    public boolean clock1Bad;
    public int selectClock;
}
