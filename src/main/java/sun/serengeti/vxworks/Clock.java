package sun.serengeti.vxworks;

import java.io.IOException;

/**
 * Native code related to the VxWorks Clock tick and the time of day.
 */

 public class Clock
 {
    /**
     * Get System Clock.
     *
     * @return the number of clock ticks since the OS was initialized.
     */
    public native static long getTick();

    /**
     * Set System Clock.
     *
     * @param ticks the new value for system clock
     */
    public native static void setTick(long ticks);

    /**
     * Get System Clock Rate.
     *
     * @return the number of ticks per second.
     */
    public native static long getTickRate();

    /**
     * Set System Clock Rate.
     *
     * @param tickRate the number of ticks per second.
     */
    public native static void setTickRate(long tickRate);

    /**
     * Set Heartbeat mode for System Clock.
     *
     * @param enabled true to enable Heartbeat Mode, false to disable it.
     */
    public native static void setHeartbeatMode(boolean enabled);

    /**
     * Get the number of milliseconds since January 1, 1970, 00:00:00 GMT.
     *
     * @return the number of milliseconds since January 1, 1970, 00:00:00 GMT.
     */
    public native static long getTime();

    /**
     * Set the System Time For the Domain.
     *
     * @param time in milliseconds since January 1, 1970, 00:00:00 GMT.
     */
    public native static void setTime(long time);

    /**
     * Cached result of isSntpAvailable0(); valid only once sntpCacheLoaded is true.
     */
    private static boolean sntpCache;
    private static boolean sntpCacheLoaded;
    public native static boolean isSntpAvailable0();
    /**
     * Asks the native side once and reuses the answer for every later call. Neither field is
     * volatile and the method is not synchronized, so two threads may each make the native call on
     * first use.
     */
    public static boolean isSntpAvailable() {
        if (!sntpCacheLoaded) {
            sntpCache = isSntpAvailable0();
            sntpCacheLoaded = true;
        }
        return sntpCache;
    }

    /**
     * Get time from NTP server
     * @param sntpHost NTP server address
     * @param timeout  in milliseconds
     * @return  NTP time in ms since 1970
     * @exception java.io.IOException if any error happens
     */
    public native static long getSntpTime(String sntpHost, int timeout)
                                            throws IOException;

    /**
     * Convert ticks to ms with the current tickRate value.
     *
     * @param ticks to be converted
     * @return The equivalent value in millisegods of the give ticks count.
     */
    public static long ticks2ms(long ticks) {
        // Multiplies before dividing so sub-second precision is kept. With a rate of 60, 90 ticks
        // gives 90000 / 60 = 1500 ms. The result truncates, and a tick rate of 0 throws
        // ArithmeticException.
        return ticks * 1000 / getTickRate();
    }

    /**
     * Convert ms to ticks with the current tickRate value.
     *
     * @param ms time in milisegunds
     * @return the equivalent time in ticks of the given millisegunds
     */
    public static long ms2ticks(long ms) {
        // Example at a rate of 60: 10 ms gives 600, and (600 + 999) / 1000 = 1 tick, so any
        // nonzero delay waits at least one tick. Rounding is toward zero, so this holds only for
        // non-negative ms.
        long ticks = getTickRate() * ms;
        // round up to the next whole tick
        return (ticks + 999) / 1000;
    }

    /**
     * Get the High Resolution Tick.
     *
     * @return the high resolution tick count.
     */
    public native static long getHRTick();

    /**
     * Get the High Resolution Tick Rate.
     *
     * @return the tick rate, in hertz.
     */
    public native static long getHRTickRate();

}
