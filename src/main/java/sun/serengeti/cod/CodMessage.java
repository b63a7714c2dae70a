package sun.serengeti.cod;

import java.util.Date;

/**
 * Capacity on Demand (COD) message.
 * A message can be a general status message, an event, an informational
 * message.
 */
public class CodMessage {
    /**
     * A message is immutable after construction; both fields are set once by the package-private
     * constructor.
     */
    private Date timestamp;
    private String message;

    /**
     * Construct a message.
     * @param timestamp the time of the message
     * @param message the message text
     */
    CodMessage (Date timestamp, String message) {
        this.timestamp = timestamp;
        this.message = message;
    }

    /**
     * Return the description of this message.
     */
    public String getDescription() {
        return toString();
    }

    /**
     * Return a message as a string.
     *
     * @return a message
     */
    public String toString() {
        // Relies on Date.toString, so the timestamp text follows the default time zone and format.
        // A null timestamp prints as "null".
        return timestamp + ": " + message;
    }
}
