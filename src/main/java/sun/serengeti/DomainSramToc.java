/*
 * Table of contents filled at construction with one SramTocEntry per supplied key, each entry
 * serving as its own map key; recover does nothing, so the entries stay as built.
 */
package sun.serengeti;

class DomainSramToc extends SramToc {


    public DomainSramToc(long[] keys) {
        super(null);
        fillToc(keys);
    }

    private void fillToc(long[] keys) {
        SramTocEntry        entry;

        for (int i=0; i<keys.length; i++) {
            entry = new SramTocEntry(keys[i], Integer.MAX_VALUE, 0);
            toc.put(entry, entry);
        }
    }

    public void recover() throws SramException {
    }

    public String toString() {
        return "DomainSramToc" + super.toString();
    }
}
