// Proxy map of a CPU/memory board: component ids and names of its four processors and of the
// four logical memory banks of each, and their status from the board's SPD entries.
package sun.serengeti;

import java.util.List;
import java.util.Vector;

import sun.serengeti.seprom.ProxyMap;

public class CpuProxyMap extends ProxyMap {

  private static final int PORTS = 4;
  private static final int BANKS_PER_PORT = 4;
  /**
   * 4 ports times 4 banks plus 4 processors makes 20 entries.
   */
  private static final int totalEntries = PORTS * BANKS_PER_PORT + PORTS;

  private static final byte BANK_GROUP = (byte) 0x10;
  private static final byte PORT_GROUP = (byte) 0x20;

  /**
   * Entries are matched by position against proxyComponentDisplay and against the indexes of
   * getProxyMapStatus: the logical banks of p0 to p3 (port * 4 + bank), then the processors.
   */
  public static final byte proxyComponentMap[] = new byte[totalEntries];
  private static final String proxyComponentDisplay[] = new String[totalEntries];

  static {
    for (int port = 0; port < PORTS; port++) {
      for (int lb = 0; lb < BANKS_PER_PORT; lb++) {
        int i = port * BANKS_PER_PORT + lb;
        // A bank's id is 0x10 plus its entry index; for example, port 2, bank 3 is index 11 with
        // id 0x1B.
        proxyComponentMap[i] = (byte) (BANK_GROUP + i);
        // Logical bank lb sits on physical bank lb % 2.
        proxyComponentDisplay[i] = "p" + port + "/b" + (lb % 2) + "/l" + lb;
      }
      // The processors follow the 16 banks: port 1 is index 17 with id 0x21.
      proxyComponentMap[PORTS * BANKS_PER_PORT + port] = (byte) (PORT_GROUP + port);
      proxyComponentDisplay[PORTS * BANKS_PER_PORT + port] = "p" + port;
    }
  }

  /**
   * Compute the unique component id used for index into proxyMapEntries array.
   * Can return -1 if parameters result in illegal mapping.
   */
  public static byte getComponentID(int board, int portNum, int phyBank, int logBank,
                                    int bus, int card, int deviceType)
    throws IllegalParameterException {

    // The id stays -1 for any device type other than 1 or 2.
    byte componentID = -1;

    if (board > 5) {
      throw new IllegalParameterException("CpuProxyMap.getComponentID" +
        "bad board number: " + board + " for CPU Proxy Map");
    }

    switch (deviceType) {
    case 1: // processor
      componentID = (byte) (PORT_GROUP + portNum);
      break;
    case 2: // memory bank; with no logical bank given, the physical bank's first logical bank
      // A negative logBank falls back to phyBank. Ports and banks are not range-checked, so values
      // outside 0-3 give ids that match no entry.
      int lb = (logBank >= 0) ? logBank : phyBank;
      componentID = (byte) (BANK_GROUP + portNum * BANKS_PER_PORT + lb);
      break;
    }

    return componentID;
  }

  /**
    * Convert componentID to an int index into proxyMapEntries array.
    */
  public static int getComponentIndex(byte componentID) {
    // This is a linear search over the 20 entries; an id not in the map gives -1.
    for (int i = 0; i < totalEntries; i++)
      if (proxyComponentMap[i] == componentID)
        return i;

    return -1;
  }

  /**
   * Display proxyMap entry for given componentID.
   */
  public static String displayComponent(byte componentID) {
    for (int i = 0; i < totalEntries; i++)
      if (proxyComponentMap[i] == componentID)
        return proxyComponentDisplay[i];

    // An unknown id displays as four blanks.
    return ("    ");
  }

  /**
   * Return the proxy map status of the board: one {index, status} pair per component, status 0
   * where the SPD can't be read.
   */
  public static List getProxyMapStatus(Hpu parent) {
    // The parent must be an L1Hpu; any other Hpu throws ClassCastException.
    SbbcGroup[] sbbcGroupArray = ((L1Hpu) parent).sbbcGroup;
    Vector proxyMapStatus = new Vector();
    byte status;

    for (int i = 0; i < sbbcGroupArray.length; i++) {
      SafariGroup sg = sbbcGroupArray[i].safariGroup;

      // Each SBBC group carries two ports, so group 1 covers ports 2 and 3.
      for (int k = 0; k < 2; k++) {
        int port = i * 2 + k;
        Spd spd = (sg == null) ? null : sg.spd[k];

        for (int lb = 0; lb < BANKS_PER_PORT; lb++) {
          try {
            status = (spd == null) ? Spd.SPD_UNKNOWN : spd.spdGetMemBankStatus((byte) lb);
          } catch (SramException e) {
            status = Spd.SPD_UNKNOWN;
          }
          // Indexes follow the proxyComponentMap order; for example, port 3, bank 2 is 14.
          proxyMapStatus.addElement(new int[] { port * BANKS_PER_PORT + lb, status });
        }

        try {
          status = (spd == null) ? Spd.SPD_UNKNOWN : spd.spdGetAgentStatus();
        } catch (SramException e) {
          status = Spd.SPD_UNKNOWN;
        }
        proxyMapStatus.addElement(new int[] { PORTS * BANKS_PER_PORT + port, status });
      }
    }

    return proxyMapStatus;
  }
}
