package sun.serengeti;

import java.io.Serializable;

/**
 * Info of all slices associated with an NC.
 */
public class NcSliceInfo implements Serializable {
    /**
     * Plain serializable holder; neither field is checked or interpreted here.
     */
    public int boardMask;
    public int nid;
}
