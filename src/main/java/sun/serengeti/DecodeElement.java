package sun.serengeti;

//
// class to hold a decoded error bit
//
public class DecodeElement
{
    String bs;
    String mod;

    /**
     * Just holds the two strings; neither is checked.
     */
    DecodeElement(String bits, String modifier)
    {
        this.bs = bits;
        this.mod = modifier;
    }
}
