/*
 * Reads and writes failover values kept at fixed byte offsets in the TodSramToc.FAILOVE region of
 * the TOD SRAM. The layout holds six 32-bit pseudo-CRC slots at offsets 0 to 20, a sync count at
 * 24, and one-byte enable and old-role flags at 28 and 29. Each access fetches the region's Comm
 * anew. The int accessors pass CommException on to the caller, while the flag accessors swallow it
 * and return fixed defaults.
 */
package sun.serengeti.failover;

import sun.serengeti.Comm;
import sun.serengeti.CommException;
import sun.serengeti.InterruptedCommException;
import sun.serengeti.Sram;
import sun.serengeti.TodSram;
import sun.serengeti.TodSramToc;

// Failover data in the Tod SRAM
public class FailoverTodData {

    /**
     * Highest valid index, so indices 0 to 5 are accepted and slot 5 holds the serial CRC.
     */
    private static final int MAX_PSEUDOCRC = 5;

    private static final int SYNCCOUNT_OFFSET = 24;

    private static final int ENABLE_OFFSET = 28;

    private static final int OLDROLE_OFFSET = 29;

    public static final int SERIALCRC_LOCATION = 5;

    // low level access

    private static Comm getTodSramComm() throws CommException {
        Sram sram = TodSram.getInstance();
        Comm comm = null;
        try {
            if ((comm = sram.getSramComm(TodSramToc.FAILOVE)) == null)
                throw new CommException("can't get Comm for FAILOVER key");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // Restores the interrupt flag before rethrowing the interruption as a CommException
            // subtype.
            throw new InterruptedCommException(e);
        }
        return comm;
    }

    private static int getInt(int offset) throws CommException {
        return getTodSramComm().getInt(offset);
    }

    private static void setInt(int offset, int val) throws CommException {
        getTodSramComm().setInt(offset, val);
    }

    private static boolean getBoolean(int offset) throws CommException {
        // Flags are stored inverted: a zero byte reads as true and any other byte reads as false.
        return getTodSramComm().getByte(offset) == 0;
    }

    private static void setBoolean(int offset, boolean val)
            throws CommException {
        // Writes true as 0 and false as 0xFF, matching getBoolean.
        getTodSramComm().setByte(offset, (val) ? (byte) 0 : (byte) 0xFF);
    }

    // interface

    public static int getPseudoCRC(int index) throws CommException {
        if (index < 0 || index > MAX_PSEUDOCRC)
            throw new IllegalArgumentException("getPseudoCRC(" + index + ")");
        // For example, index 3 reads the int at byte offset 12 and index 5 reads offset 20.
        return getInt(4 * index); // 32 bits, stride is 4
    }

    public static void setPseudoCRC(int index, int crc) throws CommException {
        if (index < 0 || index > MAX_PSEUDOCRC)
            throw new IllegalArgumentException("setPseudoCRC(" + index + ")");
        setInt(4 * index, crc); // 32 bits, stride is 4
    }

    public static int getSerialCRC() throws CommException {
        return getPseudoCRC(SERIALCRC_LOCATION);
    }

    public static void setSerialCRC(int crc) throws CommException {
        setPseudoCRC(SERIALCRC_LOCATION, crc);
    }

    public static int getSyncCount() throws CommException {
        return getInt(SYNCCOUNT_OFFSET);
    }

    public static void setSyncCount(int count) throws CommException {
        setInt(SYNCCOUNT_OFFSET, count);
    }

    /**
     * Reports failover as enabled when the SRAM cannot be read.
     */
    public static boolean getEnable() {
        boolean value = true;
        try {
            value = getBoolean(ENABLE_OFFSET);
        } catch (CommException e) {
        }
        return value;
    }

    /**
     * A failed write is dropped without notice, so the stored flag may stay unchanged.
     */
    public static void setEnable(boolean val) {
        try {
            setBoolean(ENABLE_OFFSET, val);
        } catch (CommException e) {
        }
    }

    /**
     * Reports false when the SRAM cannot be read.
     */
    public static boolean getOldRole() {
        boolean value = false;
        try {
            value = getBoolean(OLDROLE_OFFSET);
        } catch (CommException e) {
        }
        return value;
    }

    public static void setOldRole(boolean val) {
        try {
            setBoolean(OLDROLE_OFFSET, val);
        } catch (CommException e) {
        }
    }

}
