/*
 * Describes a segment by name, protection, offset and length, copied either from a segment object
 * with its handle or from explicit values.
 */
package sun.serengeti.seprom;

public class SegmentDescr extends Descr
{
    public final short segName;
    public final int   segProt;
    public final int   segOffset;
    public final int   segLength;
    static final long serialVersionUID =  1857435698796979743L;

    public SegmentDescr(SepromSegment segment, Integer handle)
    {
        super(handle);
        this.segName = segment.segName();
        this.segProt = segment.segProt();
        this.segOffset = segment.segOffset();
        this.segLength = segment.segLength();
    }


    /**
     * Passes a null handle to Descr, so this descriptor carries only the given field values.
     */
    public SegmentDescr(short name, int prot, int offset, int length)
    {
        super(null);
        this.segName = name;
        this.segProt = prot;
        this.segOffset = offset;
        this.segLength = length;
    }
}
