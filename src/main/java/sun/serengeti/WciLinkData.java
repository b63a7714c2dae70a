/*
 * One end of a WCI link. toString prints the SSM node id or the RSM host id, depending on the
 * mode.
 */
package sun.serengeti;

/*
 * Describes one end of a WCI link.
 */
public class WciLinkData {
    public int scAddress;
    public String domainTag;
    public int hostId;
    public int safariPortId;
    public int portNumber;
    public int wNodeId;
    public int mode;




    public WciLinkData() {
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("WciLinkData:\n");

        buf.append("\tscAddress (byte[]): " + scAddress +
        "\tdomain: " + domainTag + "\n");

        buf.append("\tFirePlanePortId: " + safariPortId + 
        "\tportNumber: " + portNumber + "\n");


        // The mode decides which identifier is printed; any mode other than SSM or RSM prints
        // neither.
        if (mode == Wci.SSM) {
            buf.append("\twNodeId: " + wNodeId + "\n" );
        } else if (mode == Wci.RSM) {
            buf.append("\thostId: " + hostId + "\n");
        } else {
            buf.append("\tneither ssm or rsm mode\n");
        }

        return buf.toString();
     }
}
