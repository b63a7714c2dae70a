/*
 * Serializable inventory of a node's WCIs and its domain details.
 */
package sun.serengeti;

import java.io.Serializable;

public class WciInventory implements Serializable {
    public int wNodeId;
    public boolean isSerengeti;
    public int maxDomains;
    public int hostId;
    public Wci[] wciList;
}
