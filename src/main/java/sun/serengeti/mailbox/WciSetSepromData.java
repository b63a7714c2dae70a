package sun.serengeti.mailbox;

import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.data.SoftErrorData;

/**
 * The interface for the data carried by a WCI set SEPROM message.
 */
public interface WciSetSepromData {
    /**
     * Processes the message data into a soft error record.
     * @return SoftErrorData The soft error data record which is to be updated, or null
     */
    public SoftErrorData processMessage();

    /**
     * Method to return a string form of the data
     * @return String The string form of the data saved in this class
     */
    public String toString();

    /**
     * Method to return the target FRU
     *
     * @return the target FRU which the soft error may change
     */
    public SepromOps getTargetFru();
}
