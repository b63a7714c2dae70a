/*
 * Concrete status proxy record for the first status proxy tag; reading, writing and display all
 * come from SepromStatusProxy, and the no-argument constructor builds empty data for this tag.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;

public class SepromStatusProxy1 extends SepromStatusProxy {

    public SepromStatusProxy1() throws SepromException {
        super(TagRegistry.tagStatusProxy1);
    }

    public SepromStatusProxy1(Place place, long tag, byte[] buf, int offset)
        throws SepromException {

        super(place, tag, buf, offset);
    }

    public SepromStatusProxy1(RecordInfo record) {
        super(record);
    }
}
