/*
 * Tracks, for one domain, how many links have come up to each node that the domain's SSM node
 * routes to, and reports done once every such node has enough. The constructor reads the striping
 * levels and builds the node table from one route-map row. LinkController calls updateLinkCount
 * with a node id each time a link in the domain comes up, and isDone reads the result.
 */
package sun.serengeti;

import java.util.Enumeration;
import java.util.Hashtable;

public class LinkMonitor
{
    Domain domain;

    int domainIdx;

    int ssmNodeId;

    boolean done;

    int wciStriping;

    int linkStriping;

    boolean stripingValid;

    Hashtable nodeList = new Hashtable();

    public LinkMonitor(Domain domain)
    {
        this.domain = domain;
        domainIdx = this.domain.getDomainIndex();
        ssmNodeId = this.domain.getSsmNodeId();
        done = false;
        try {
            wciStriping = WciNvciHelper.getWcStripingLevel(this.domain.getTag() + ".");
            linkStriping = WciNvciHelper.getLinkStripingLevel(this.domain.getTag() + ".");
            // If either striping level is invalid the error is logged and stripingValid stays
            // false, so done never becomes true.
            stripingValid = true;
        } catch (InvalidNvciValueException e) {
            Chassis.logErrorSC("LinkMonitor.LinkMonitor(): " + e.getMessage());
        }

        int[][] mapData = WciNvciHelper.getWcRouteMap(this.domain.getTag() + ".").getMapData();
        // Only row ssmNodeId of the route map is used; -1 entries and repeated ids are skipped,
        // and each kept node starts at 0.
        for (int i = 0; i < mapData[ssmNodeId].length; i++) {
            Integer nodeId = new Integer(mapData[ssmNodeId][i]);
            if (!nodeList.containsKey(nodeId) && nodeId.intValue() != -1) {
                nodeList.put(nodeId, new Integer(0));
            }
        }
    }

    public Domain getDomain()
    {
        return domain;
    }

    public synchronized void updateLinkCount(int fabNodeId)
    {
        // check if we are responsible for the node that has been
        // updated with at least one bring up
        Integer nodeId = new Integer(fabNodeId);
        Integer count = (Integer) nodeList.get(nodeId);
        // An id that is not tracked leaves the counts alone, but done is still recomputed.
        if (count != null) {
            // account for the new node
            Integer newCount = new Integer(count.intValue() + 1);
            nodeList.put(nodeId, newCount);
        }

        // With no tracked nodes and valid striping levels, this reports done.
        boolean done = stripingValid;
        Enumeration countEnum = nodeList.keys();
        while (countEnum.hasMoreElements()) {
            Integer key = (Integer) countEnum.nextElement();
            Integer value = (Integer) nodeList.get(key);
            // Each node needs wciStriping * linkStriping links; with levels 2 and 2 a node is
            // complete after its fourth update.
            if (value.intValue() < wciStriping * linkStriping) {
                done = false;
                break;
            }
        }
        this.done = done;
    }

    public synchronized boolean isDone()
    {
        return done;
    }
}
