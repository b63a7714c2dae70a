/*
 * Holds a versioned status map whose size is chosen from the proxy tag: 31 bytes for
 * tagStatusProxy1, 127 for tagStatusProxy2 and 0 for any other tag. toString prints the timestamp,
 * the version and one hex line per map byte.
 */
package sun.serengeti.seprom.records.data;

import sun.serengeti.Format;
import sun.serengeti.seprom.records.TagRegistry;
import sun.serengeti.text.Msg;

public class StatusProxyData extends DynFruData {
    public byte version;
    public byte[] statusMap;
    public int mapSize;

    /**
     * Both sizes fit in a byte; 127 is the largest value a signed byte can hold.
     */
    public static final byte PROXY_V1_MAP_SIZE  = 8*3 + 7;      // 31 bytes
    public static final byte PROXY_V2_MAP_SIZE  = 16*7 + 15;    // 127 bytes;

/**
 * Default constructor 
 */
    private StatusProxyData() {
        version = 0;
        mapSize = PROXY_V2_MAP_SIZE;
        statusMap = new byte[mapSize];
    }        

/**
 * Construct from normal data
 */
    public StatusProxyData(long tagId) {
        // The public constructor sets version 1 whatever the tag, and leaves the map zeroed.
        version = 1;
        if (tagId == TagRegistry.tagStatusProxy1) {
            mapSize = PROXY_V1_MAP_SIZE;
        } else if (tagId == TagRegistry.tagStatusProxy2) {
            mapSize = PROXY_V2_MAP_SIZE;
        } else {
            // An unknown tag gets an empty map rather than an exception, so toString prints no
            // entries.
            mapSize = 0;
        }
        statusMap = new byte[mapSize];
    }

/**
 * Construct from normal data
 */
    private StatusProxyData(long tagId, int timeStamp, byte version, byte[] statusMap) {
        super(timeStamp);
        this.version = version;
        if (tagId == TagRegistry.tagStatusProxy1) {
            mapSize = PROXY_V1_MAP_SIZE;
        } else if (tagId == TagRegistry.tagStatusProxy2) {
            mapSize = PROXY_V2_MAP_SIZE;
        } else {
            mapSize = 0;
        }
        this.statusMap = new byte[mapSize];
        // Copies exactly mapSize bytes; a shorter source array makes System.arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(statusMap, 0, this.statusMap, 0, mapSize);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(
            "    " + "UNIX_Timestamp32: " + super.toString() + Msg.eol +
            "    " + "Version: " + version + Msg.eol
        );
        // Both the header and every entry end with Msg.eol, so the result always ends in a line
        // break, unlike the other records.
        for (int i = 0; i < mapSize; i++) {
            sb.append("    " + "Proxy_Status[" + i + "]: ");
            sb.append(Format.padx(2, statusMap[i]) + Msg.eol);
        }
        return sb.toString();
    }
}
