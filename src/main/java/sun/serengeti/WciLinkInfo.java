/*
 * Holds per-link status and destination node ids for up to three WCI links on one port. Native
 * calls exchange them with console SRAM. Each transfer opens SRAM window 0 while holding the SBBC
 * console lock, and a failure to open the window becomes an SramException.
 */
package sun.serengeti;

// This class provides an interface to the WCI link status and routing info
public class WciLinkInfo {

  private byte linkStatus[]; // down or up
  private int destNodeId[];
  private byte wciMode; // rsm/ssm

  private ConsoleComm sram;
  private int port;

  public static final int MAX_WCI_LINKS = 3;

  private native void setWciLinkInfo(int x, int port) throws SramException;

  private native void getWciLinkInfo(int  x, int port) throws SramException;

  public WciLinkInfo(ConsoleComm sram, int port) throws SramException {

      this.sram = sram;

      this.port = port;

      linkStatus = new byte[MAX_WCI_LINKS];
      destNodeId = new int[MAX_WCI_LINKS];

      // Fresh state is RSM mode, every link status 0 and every destination -1.
      initMsg();
  }

  private void initMsg() {
      wciMode = Wci.RSM;
      for (int i = 0; i < MAX_WCI_LINKS; i++) {
          linkStatus[i] = (byte) 0;
          destNodeId[i] = -1;  //meaning do nothing to it
      }
  }

  public void setWciMode(byte wciMode) throws IllegalParameterException {
      // Only RSM or SSM is accepted; any other value leaves the mode unchanged and throws.
      if ( (wciMode == Wci.RSM) ||
           (wciMode == Wci.SSM) ) {
          this.wciMode = wciMode;
      } else {
          throw new IllegalParameterException("WciLinkInfo.setMode: Mode is not RSM or SSM");
      }
  }

  public void setDestNodeId(int index, int val) {
      // Index must be 0..2 (MAX_WCI_LINKS); any other index throws ArrayIndexOutOfBoundsException.
      destNodeId[index] = val;
  }

  public int getLinkStatus(int index) {
      return (int) linkStatus[index];
  }


  // Reads the link info from SRAM
  public void load() throws SramException {
      synchronized (ScSbbcAsic.getInstance().consoleLock) {

          try {
              int x = sram.setupWindow(0);

              getWciLinkInfo(x, port);
          } catch (CommException e) {
              throw new SramException("setupWindow failed in getWciLinkInfo");
          }
      }
  }

  public void set() throws SramException {
      synchronized (ScSbbcAsic.getInstance().consoleLock) {

          try {
              int x = sram.setupWindow(0);

              setWciLinkInfo(x, port);
          } catch (CommException e) {
              throw new SramException("setupWindow failed in setWciLinkInfo");
          }
      }
  }

  public void clear() throws SramException {
      // The defaults are reset in memory first and then written out, so SRAM gets the cleared
      // values.
      initMsg();
      synchronized (ScSbbcAsic.getInstance().consoleLock) {

          try {
              int x = sram.setupWindow(0);

              setWciLinkInfo(x, port);
          } catch (CommException e) {
              throw new SramException("setupWindow failed in clearWciLinkInfo");
          }
      }
  }
}
