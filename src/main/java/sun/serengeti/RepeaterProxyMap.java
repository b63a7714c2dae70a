package sun.serengeti;

import java.util.List;
import java.util.Vector;

import sun.serengeti.seprom.ProxyMap;

/**
 * Proxy map for the repeater's SBBC, whose ten ports map to component ids 0x10 through 0x19.
 */
public class RepeaterProxyMap extends ProxyMap
{
    // number of ports on repeater's sbbc
    private static final int totalEntries = 10;

    // components in this array order map to these index values.
    // the value at the array index is the component id of the port.
    public static final byte[] proxyComponentMap = {
           (byte)(RepeaterProxyMap.PORT_GROUP +  0)
        ,  (byte)(RepeaterProxyMap.PORT_GROUP +  1)
        ,  (byte)(RepeaterProxyMap.PORT_GROUP +  2)
        ,  (byte)(RepeaterProxyMap.PORT_GROUP +  3)
        ,  (byte)(RepeaterProxyMap.PORT_GROUP +  4)
        ,  (byte)(RepeaterProxyMap.PORT_GROUP +  5)
        ,  (byte)(RepeaterProxyMap.PORT_GROUP +  6)
        ,  (byte)(RepeaterProxyMap.PORT_GROUP +  7)
        ,  (byte)(RepeaterProxyMap.PORT_GROUP +  8)
        ,  (byte)(RepeaterProxyMap.PORT_GROUP +  9)
    };

    // component can report 4 chars or 4 spaces or less in string.
    private static final String[] proxyComponentDisplay = {
            "p0"
        ,   "p1"
        ,   "p2"
        ,   "p3"
        ,   "p4"
        ,   "p5"
        ,   "p6"
        ,   "p7"
        ,   "p8"
        ,   "p9"
    };

    private static final byte PORT_GROUP = 0x10;

    // this can throw exception
    public static byte getComponentID(  int chassisBoardNum,
                                        int portNum,
                                        int ddr,
                                        int siu,
                                        int ddrLine,
                                        int siuLine,
                                        int componentType)
                                        throws IllegalParameterException {
        String method = "RepeaterProxyMap.getComponentID";

        // throw if an off board ec
        if(chassisBoardNum > 3)
            throw (new IllegalParameterException (method
                + "bad board number: "
                + chassisBoardNum
                +" for PCI Proxy Map"));

        // compute index
        int componentID = COMPONENT_NOT_FOUND;
        // Only component type 8 is mapped; any other type returns (byte)-1.
        switch(componentType) {
            case 8: {
                componentID = PORT_GROUP + portNum;
                break;
            }
       }
       return (byte)componentID;

    }

    /*
     * return index into the component array or -1
     * this is used to map proxy componentID in the external format to an
     * internal format for display purposes.  Internally all components
     * are maintained by this index value so there is no reason to convert
     * this back to external proxy component.
     */
    public static int getComponentIndex(byte pmc) {
        // Entries are compared as signed bytes, so the caller's byte must match exactly; no match
        // gives -1.
        for(int i = 0; i< totalEntries; i++) {
            if( proxyComponentMap[i] == pmc) return i;
        }
        return INDEX_NOT_FOUND;
    }


    /*
     * Given a component id return 4 character display string
     */
    public static String displayComponent(byte componentID) {

        // determine index and set return string accordingly
        for(int i = 0; i< totalEntries; i++) {
            if(proxyComponentMap[i] == componentID)
                return proxyComponentDisplay[i];
        }

        // no hit
        return "    ";
    }


    /*
     * Report the proxy status of every port; none are reported as enabled.
     */
    public static List getProxyMapStatus(Hpu hpu) {
        // hpu is ignored
        Vector v = new Vector();
        for(int i = 0; i < totalEntries; i++) {
            // Each entry is {port index, 0}, so every port reads as disabled.
            v.addElement(new int[] {i, 0});
        }
        return v;
    }


}
