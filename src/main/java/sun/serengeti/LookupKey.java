package sun.serengeti;

/**
   A LookupKey is a table of contents entry used as a key for lookups.
 */

class LookupKey extends SramTocEntry {

  public LookupKey() {
    super(0,0,0);
  }

  public void setKey(long newkey) {
    key = newkey;
  }

}
