/*
 * Reads and sets the clock source through one byte register reached with AsiComm, and keeps the
 * chosen source name in the NvciHelper store under "clock-source". Names match without regard to
 * case and by prefix. getClock and getClockString map the register's low four bits through
 * parallel 16-entry tables.
 */
package sun.serengeti;

public class ClockSource {

    private static final int CLOCK_SRC_SELECT = 0x37200000;
    public static final int SOURCE_65MHZ  = 0x05;
    public static final int SOURCE_75MHZ  = 0x0E;
    public static final int SOURCE_83MHZ  = 0x07;
    public static final int SOURCE_SYNTH  = 0x0F;

    private static String[] stringSources = {
            "65MHz", "83.3MHz", "75MHz", "12430-synthesizer" };
    private static int[] intSources = {
            SOURCE_65MHZ, SOURCE_83MHZ, SOURCE_75MHZ, SOURCE_SYNTH };
    /**
     * Indexed by the register's low nibble: stringMap gives a position in stringSources and
     * sourceMap the matching code, e.g. nibble 9 gives "12430-synthesizer" and 0x0F.
     */
    private static int[] stringMap = {
            0, 0, 1, 1, 0, 0, 1, 1, 2, 3, 2, 3, 2, 3, 2, 3 };
    private static int[] sourceMap = {
            5, 5, 7, 7, 5, 5, 7, 7, 14, 15, 14, 15, 14, 15, 14, 15 };

    private static String validate(String s) {
        for (int i = 0; i < stringSources.length; ++i) {
            String source = stringSources[i];
            // Compares the first s.length() characters of the source name with s, so "83" matches
            // "83.3MHz", while an input longer than a name never matches it.
            if (source.regionMatches(true, 0, s, 0, s.length())) {
                return source;
            }
        }
        return null;
    }

    private static int getClock(String s) {
        for (int i = 0; i < stringSources.length; ++i) {
            String source = stringSources[i];
            if (source.regionMatches(true, 0, s, 0, s.length())) {
                return intSources[i];
            }
        }
        return -1;
    }

    public static int getClock() {
        int index = (AsiComm.getByte(CLOCK_SRC_SELECT) & 0x0F);
        return sourceMap[index];
    }

    public static String getClockString() {
        int index = (AsiComm.getByte(CLOCK_SRC_SELECT) & 0x0F);
        return stringSources[stringMap[index]];
    }

    /**
     * Writes the stored name back to the register, then returns the code read back from the
     * register, not the result of the write.
     */
    public static int setClock() {
        setClock(NvciHelper.getString("clock-source"));
        return getClock();
    }

    /**
     * Accepts only one of the four codes in intSources; unlike the String form, it leaves the
     * stored name unchanged.
     */
    public static boolean setClock(int clock) {
        for (int i = 0; i < intSources.length; ++i) {
            if (clock == intSources[i]) {
                AsiComm.setByte(CLOCK_SRC_SELECT, (byte)clock);
                return true;
            }
        }
        return false;
    }

    public static boolean setClock(String s) {
        int clock = getClock(s);
        if (clock == -1) {
            return false;
        }
        AsiComm.setByte(CLOCK_SRC_SELECT, (byte)clock);
        // Stores the full name, not the typed prefix, e.g. "83" is saved as "83.3MHz".
        NvciHelper.putObject("clock-source", validate(s));
        return true;
    }
}
