/*
 * Records a status change: old and new status, initiator, component, event code and a fixed
 * 128-byte message. These print as hex fields followed by the message text. The String constructor
 * converts the text with the platform default charset and delegates to the byte[] constructor,
 * which copies at most messageSize bytes.
 */
package sun.serengeti.seprom.records.data;

import sun.serengeti.Format;
import sun.serengeti.seprom.records.SepromData;
import sun.serengeti.text.Msg;

public class StatusEventData extends DynFruData {
    public byte     oldStatus;
    public byte     newStatus;
    public byte     initiator;
    public byte     component;
    public int      eventCode;
    /**
     * Allocated before any constructor body runs, so every instance has 128 zero bytes ready to
     * copy into.
     */
    public byte[]   message = new byte[128];
    public static final int messageSize         = 128;

    public StatusEventData() {
    }

/**
 * Construct from normal data
 */
    public StatusEventData(int timeStamp, byte oldStatus, byte newStatus, byte initiator, byte component,
        int eventCode, String message) {
        // A null message String throws NullPointerException here, before the other constructor
        // runs.
        this(timeStamp, oldStatus, newStatus, initiator, component, eventCode, message.getBytes());
    }

    public StatusEventData(int timeStamp, byte oldStatus, byte newStatus, byte initiator, byte component,
        int eventCode, byte[] message) {
        super(timeStamp);
        
        if (this.message == null) {
            return;
        }

        this.oldStatus  = oldStatus;
        this.newStatus  = newStatus;
        this.initiator  = initiator;
        this.component  = component;
        this.eventCode  = eventCode;
        // A null array leaves the message all zeros while the other fields are still set.
        if (message != null) {
            // Shorter messages fill the front and leave zeros after them. For example, 5 bytes go
            // to indices 0 to 4 with 123 zero bytes following, while a 200-byte message is cut to
            // its first 128 bytes.
            if (message.length < messageSize) {
                System.arraycopy(message, 0, this.message, 0, message.length);
            } else {
                System.arraycopy(message, 0, this.message, 0, messageSize);
            }
        }
    }

    /**
     * Only newStatus is checked; oldStatus may be any byte.
     */
    public boolean isValid() {
        return newStatus == StatusDefinitions.STATUS_OK || newStatus == StatusDefinitions.STATUS_SUSPECT 
               || newStatus == StatusDefinitions.STATUS_FAULTY;
    }

    public String toString() {
        // The whole 128-byte array, including any trailing zeros, is handed to
        // SepromData.getString.
        return
            "      " + "UNIX_Timestamp32: " + super.toString() + Msg.eol +
            "      " + "Old Status: " + Format.padx(2, oldStatus) + Msg.eol +
            "      " + "New status: " + Format.padx(2, newStatus) + Msg.eol +
            "      " + "Initiator: "  + Format.padx(2, initiator) + Msg.eol +
            "      " + "Component: "  + Format.padx(2, component) + Msg.eol +
            "      " + "Event Code: " + Format.padx(8, eventCode) + Msg.eol +
            "      " + "Message: "    + SepromData.getString(message, 0, message.length);
    }
}
