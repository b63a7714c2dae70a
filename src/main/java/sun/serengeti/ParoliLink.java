/*
 * Converts a pair of DiscoveryData records, one local and one remote, to and from a flat byte
 * block that LinkStorage keeps under fabric and node ids. The record constructor packs both
 * records into linkData, while the storage constructor unpacks a stored block into the two
 * records. packFields and unpackFields use the same offsets, and the local 27 bytes always come
 * before the remote ones.
 */
package sun.serengeti;

import sun.serengeti.util.ArrayUtil;

public class ParoliLink {
  DiscoveryData localData, remoteData;
  /**
   * Built from records it holds 54 bytes, 0 to 26 local and 27 to 53 remote; the storage
   * constructor expects the same layout.
   */
  byte[] linkData; // local data followed by remote data

  public ParoliLink(DiscoveryData lData, DiscoveryData rData) {
    localData = lData;
    remoteData = rData;
    buildLinkData();
  }

  /**
   * The stored array must hold at least 54 bytes, or copying out the remote half throws
   * ArrayIndexOutOfBoundsException.
   */
  public ParoliLink(int fabric, int node) throws LinkStorageException {
    linkData = (new LinkStorage()).getLinkData(fabric, node);
    buildDiscoveryData();
  }

  public DiscoveryData getLocal() {
    return localData;
  }

  public DiscoveryData getRemote() {
    return remoteData;
  }

  public byte[] getLinkData() {
    return linkData;
  }

  /**
   * Writes linkData as built in the constructor, so field changes made to the records afterwards
   * are not stored.
   */
  public void storeData(int fabricNodeId, int paroliNodeId) throws LinkStorageException {
    (new LinkStorage()).setLinkData(fabricNodeId, paroliNodeId, linkData);
  }

  // Serialized layout: partition id at 0, partition version at 4, port at 12,
  // agent id at 13, gnid at 17, fmnid at 19; 27 bytes in total.
  private byte[] packFields(DiscoveryData data) {
    // The offset gaps give 4 bytes for the partition id, 8 for the version, 1 for the port, 4 for
    // the agent id, 2 for gnid and 8 for fmnid, which sum to 27.
    byte[] packedData = new byte[27];

    ArrayUtil.makeBytes(packedData,
        0,
        data.partitionId);

    ArrayUtil.makeBytes(packedData,
        4,
        data.partitionVersion);

    packedData[12] =
    		data.port;

    ArrayUtil.makeBytes(packedData,
        13,
        data.agentId);

    ArrayUtil.makeBytes(packedData,
        17,
        data.gnid);

    ArrayUtil.makeBytes(packedData,
        19,
        data.fmnid);

    return packedData;
  }

  private final static long SIGN_MASK = (long) 0xff;
  private void buildLinkData() {
     int i;
     int j;
     byte[] localData = packFields(this.localData);
     byte[] remoteData = packFields(this.remoteData);

     linkData = new byte[2 * 27];

     for (i = 0; i < 27; i++)
       {
	 linkData[i] = localData[i];
       }

     // i is the destination index, starting at 27, while j walks the remote bytes from 0.
     for (i = 27, j = 0;
	  j < 27; j++, i++)
       {
	 linkData[i] = remoteData[j];
       }
  }

  /**
   * Reads back the offsets packFields writes, with makeInt, makeLong and makeShort matching the 4,
   * 8 and 2 byte gaps.
   */
  private DiscoveryData unpackFields(byte[] data) {
    DiscoveryData discData = new DiscoveryData();

    discData.partitionId = ArrayUtil.makeInt(data,
        0);

    discData.partitionVersion = ArrayUtil.makeLong(data,
        4);

    discData.port = data[12];

    discData.agentId = ArrayUtil.makeInt(data,
        13);

    discData.gnid = ArrayUtil.makeShort(data,
        17);

    discData.fmnid = ArrayUtil.makeLong(data,
        19);

    return discData;
  }

  private void buildDiscoveryData() {
    int i;
    int j;
    byte[] local = new byte[27];
    byte[] remote = new byte[27];

    for (i = 0; i < 27; i++) {
      local[i] = linkData[i];
    }

    for (i = 0, j = 27;
      i < 27; i++, j++) {
      remote[i] = linkData[j];
    }

    localData = unpackFields(local);
    remoteData = unpackFields(remote);
  }
}
