package sun.serengeti;

import java.io.Serializable;

import sun.serengeti.text.Msg;

/**
 * Route map of a wci fabric.
 *
 * An entry in matrix[row][col] is the port used when going from node row
 * to node col.  The flattened form holds the number of nodes in element 0,
 * followed by the matrix rows.
 */
public class WciRouteMap implements Serializable {
    private int map_data[][]; //matrix of wci_nodes
    private static final int MAX_WNODES = 16;
    private static final int PORTS_PER_WCI = 5;
    public static final int BAD_PORT_NUM = -1;
    // port loopback to itself needs enough bits (3) to cover the direction numbers and one more number in addition to them
    public static final int LOOPBACK = 7;
    private final int BITS_PER_TLINK = 3;



    public WciRouteMap(int map[][]) {
        map_data = map;
    }

    /**
     * flat[0] is the node count n and rows follow row-major; n = 2 takes flat {2, a, b, c, d} to
     * [[a, b], [c, d]].
     */
    public WciRouteMap(int flat[]) {
        int size = flat[0];
        map_data = new int[size][size];
        for(int i = 0; i < size; i++) {
            System.arraycopy(flat, i * size + 1, map_data[i], 0, size);
        }
    }

    /**
     * Take the route map and convert it to a route for
     * the specified wci by using the given desired values for the ports.
     * Return appropriate route values for both wci's link controllers.
     * @param nodeId index for the wci for this route
     * @param port0 port translation for this node's link controller 0
     * @param port1 port translation for this node's link controller 1
     *
     * 1. Failure is indicated by generating IllegalArgumentException.
     */
    public long[] customize(int nodeId, int[] port0, int[] port1) {
        int size_mat = map_data.length;
        int[] map0 = new int[size_mat];
        int[] map1 = new int[size_mat];
        int[] row0 = new int[size_mat];
        int[] row1 = new int[size_mat];

        long[] ret_values = new long[2];

        if (nodeId < 0 || nodeId >= size_mat){
            Object args[] = new Object[2];
            args[0] = new String("" + nodeId);
            args[1] = new String("" + size_mat);
            throw new IllegalArgumentException(Msg.getMessage("WciRouteMap.invalidPort", args));
        }

        // The same map row is translated once through port0 and once through port1, one per link
        // controller.
        for (int sibling = 0; sibling < size_mat; sibling++){
            // this loop is us back to us!  loop anchor point 
            if (sibling == nodeId){
                map0[sibling] = LOOPBACK;	
                map1[sibling] = LOOPBACK;	
                continue;
            }

            row0[sibling] = map_data[nodeId][sibling];	
            row1[sibling] = map_data[nodeId][sibling];	

            // A route value outside port0, or one that translates to a port outside 0 to 4, throws
            // instead of being written.
            if (!isValidPort(row0, port0, sibling)){
                Object args[] = new Object[1];
                args[0] = new String("" + row0[sibling]);
                throw new IllegalArgumentException(Msg.getMessage("WciRouteMap.notMapped", args));
            } else {
                map0[sibling] = port0[row0[sibling]];
            }

            if (!isValidPort(row1, port1, sibling)){
                Object args[] = new Object[1];
                args[0] = new String("" + row1[sibling]);
                throw new IllegalArgumentException(Msg.getMessage("WciRouteMap.notMapped", args));
            } else {
                map1[sibling] = port1[row1[sibling]];
            }
        }

        // now make into two longs that can be written directly to the wci;
        ret_values[0] = 0;
        ret_values[1] = 0;

        // Each node takes 3 bits, so 16 nodes fill bits 0 to 47; node 2 sits at bits 6 to 8.
        for (int i = 0; i < MAX_WNODES; i++){
            int sh = i * BITS_PER_TLINK;
            // Nodes past the map size are padded with LOOPBACK, so a 4-node map still fills all 16
            // slots.
            if (i < map0.length) ret_values[0] |= (((long)map0[i]) << sh);
            else ret_values[0] |= (((long)LOOPBACK) << sh);
            if (i < map1.length) ret_values[1] |= (((long)map1[i]) << sh);
            else ret_values[1] |= (((long)LOOPBACK) << sh);
        }

        return ret_values;
    }


    public int[][] getMapData() {
        return map_data;
    }

    public int[] get1DMapData() {
        // Inverse of the flat constructor: one size element plus n * n entries.
        int retVal[] = new int[map_data.length * map_data.length +1];
        retVal[0] = map_data.length;
        for(int i=0; i<map_data.length; i++) {
            System.arraycopy(map_data[i],0,retVal,map_data.length * i+1, map_data.length);
        }
        return retVal;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        int[] oned = get1DMapData();
        buf.append("WciRouteMap: {");
        for(int i=0;i<oned.length;i++){
            buf.append(oned[i] + " ");
        }
        buf.append("}" + Msg.eol);
        return buf.toString();
    }

    private boolean isValidPort(int[] row, int[] portHub, int origin_node) {
        // Checks both the route index and the translated port, so port0[row] is never read out of
        // range.
        return ! (row[origin_node] >= portHub.length || row[origin_node] < 0
                  || portHub[row[origin_node]] >= PORTS_PER_WCI || portHub[row[origin_node]] < 0);
    }
}//  end of WciRouteMap
