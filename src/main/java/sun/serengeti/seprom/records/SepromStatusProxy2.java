/*
 * Concrete status proxy record for the second status proxy tag; reading, writing and display all
 * come from SepromStatusProxy, and the no-argument constructor builds empty data for this tag.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;

public class SepromStatusProxy2 extends SepromStatusProxy {

    public SepromStatusProxy2() throws SepromException {
        super(TagRegistry.tagStatusProxy2);
    }

    public SepromStatusProxy2(Place place, long tag, byte[] buf, int offset)
        throws SepromException {

        super(place, tag, buf, offset);
    }

    public SepromStatusProxy2(RecordInfo record) {
        super(record);
    }
}
