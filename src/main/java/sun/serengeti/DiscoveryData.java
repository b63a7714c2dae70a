/*
 * Holds one discovery record as a serializable set of public fields. The fields are filled one by
 * one after the no-argument constructor or all at once by the full constructor, and toString
 * renders them as text.
 */
package sun.serengeti;

import java.io.Serializable;

public class DiscoveryData implements Serializable {

    public int  agentId;
    /**
     * Nothing here limits mode to RSM_MODE (0) or SSM_MODE (1); the constructor stores whatever
     * byte it is given.
     */
    public byte mode;
    public byte domainIdx;
    public long partitionVersion;
    public int  partitionId;
    public byte port;
    public byte wnid;
    public short gnid;
    public long fmnid;

    // mode constants
    public static final byte RSM_MODE = 0;
    public static final byte SSM_MODE = 1;

    public DiscoveryData() {
    }

    public DiscoveryData(
                         int agentId,
                         byte mode,
                         byte domainIdx,
                         long partitionVersion,
                         int partitionId,
                         byte port,
                         byte wnid,
                         short gnid,
                         long fmnid) {

        this.agentId = agentId;
        this.mode = mode;
        this.domainIdx = domainIdx;
        this.partitionVersion = partitionVersion;
        this.partitionId = partitionId;
        this.port = port;
        this.wnid = wnid;
        this.gnid = gnid;
        this.fmnid = fmnid;
    }

    public String toString() {
        // Each label is padded with leading spaces to 15 characters so the values line up, and
        // entries are appended one after another with no separator or line break between them.
        StringBuffer out = new StringBuffer();

        out.append("      agent id: " + agentId);
        out.append("          mode: " + mode);
        out.append("  domain index: " + domainIdx);
        out.append(" partition ver: " + partitionVersion);
        out.append("  partition id: " + partitionId);
        out.append("          port: " + port);
        out.append("          wnid: " + wnid);
        out.append("          gnid: " + gnid);
        out.append("         fmnid: " + fmnid);

        return out.toString();
    }
}
