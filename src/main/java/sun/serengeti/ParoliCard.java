/*
 * Represents a FRU card that carries one or two Paroli link devices behind a WciAsic. The
 * constructor sizes the card from the seprom FRU type and the slot, attaches its tree node under
 * the WCI node, copies the seprom cache, creates each Paroli with its port, and then marks their
 * link status unknown. Most other methods pass a single call on to every Paroli. cleanUp marks the
 * links unpopulated, detaches the nodes and sets the TCK enable in each Paroli's link control.
 */
package sun.serengeti;

import com.sun.wildcat.common.DiscoveryLink;

import sun.serengeti.jtag.JtagException;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.dfru.DynFruEvent;
import sun.serengeti.seprom.records.data.DynFruData;
import sun.serengeti.seprom.records.data.FruDataFactory;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeName;
import sun.serengeti.tree.TreeNode;

/*
 * ParoliCard represents a card that may contain one or two paroli.
 */

public class ParoliCard extends SubFruOps implements TreeName {
  private Paroli parolis[];
  private WciAsic wci;
  /**
   * Always equal to parolis.length; fixed at construction by getParoliCount.
   */
  private int numParolis;	  // 1 or 2
  private SafariGroup safGroup;
  private boolean initialized;
  private int slot;
  private TreeNode node;

  public ParoliCard(SepromOps seprom, LocalI2cPlace i2c, WciCpciIoSafariGroup safGroup, WciAsic wci, int slot) {
    super(i2c);

    this.slot = slot;
    this.safGroup = safGroup;
    this.wci = wci;

    // Needs slot and safGroup set first, because getParoliCount reads slot and logs the hpu slot
    // string.
    numParolis = getParoliCount();
    node = new TreeNode(this);
    wci.getNode().add(node);
    i2c.setDimm(this);
    i2c.setHpu(safGroup.hpu);
    setNode(node);		    // seprom events can now be posted for 'this'
    copySepromCacheFrom(seprom);    // Copy the seprom cache

    parolis = new Paroli[numParolis];
    for (int i = 0; i < numParolis; i++) {
      int port = 0;

      // if paroli card in CPCI (slot2), the port follows the paroli index
      // if in CDC  (slot1), the port is 2
      if (slot == 2) {
        port = i;
      } else {
        port = 2;
      }

      parolis[i] = new Paroli(this, safGroup, safGroup.sbbcGroup.sbbc, port, wci, slot);
    }
    // Runs after the array is filled, because initialize walks parolis to mark each link
    // SPD_UNKNOWN.
    initialize();
  }

  public Paroli[] getParolis() {
    return parolis;
  }

  /**
   * Reverses the constructor's port mapping: slot 2 maps ports 0 and 1 to indices 0 and 1, and
   * slot 1 maps port 2 to index 0; any other pair leaves idx at -1 and returns null. Example: port
   * 1 on a slot 2 card with one Paroli gives idx 1, which fails the length check, so the result is
   * null.
   */
  public Paroli getParoli(int portId) {
    Paroli p = null;

    // Now, we must convert the port id to an index that references
    // the Paroli array.

    int idx = -1;

    switch (portId) {
    case 0:
      if (slot == 2) idx = 0;
      break;
    case 1:
      if (slot == 2) idx = 1;
      break;
    case 2:
      if (slot == 1) idx = 0;
      break;
    default:
      break;
    }
    if (idx < parolis.length && idx >= 0) {
      p = parolis[idx];
    }

    return p;
  }

  public int getNumParolis() {
    return numParolis;
  }

  /**
   * Empty when there is no parent FRU; otherwise the parent path plus "/" and the label of place,
   * which must be a GlobalI2cPlace or the cast throws ClassCastException.
   */
  public String componentPathname(boolean beMRU) {
    SepromOps op = getParentFru();
    if (op == null) {
      return "";
    } else {
      String myName = "/" + ((GlobalI2cPlace) place).getLabel();
      return (op.getFruPath() + myName);
    }
  }

  private int getParoliCount() {
    // ParoliCards type is found on the Paroli Seprom
    int type = getFruType();
    int n;

    // Example: type 3075 in slot 1 yields 1 with a warning; an unknown type also counts as 1 and
    // logs that the seprom is not programmed.
    switch (type) {
    case 3074:    // single paroli card
      n = 1;
      break;
    case 3075:    // dual paroli card
      if (slot == 1) {
        n = 1;
        Chassis.logWarningSC(Msg.getMessage("Paroli.dualCardInSingleSlot",
                             new Object[] { safGroup.hpu.getSlotString(), new Integer(slot) }));
      } else {
        n = 2;
      }
      break;
    default:
      n = 1;
      Chassis.logWarningSC(Msg.getMessage("Paroli.sepromNotProgrammed",
                           new Object[] { safGroup.hpu.getSlotString(), new Integer(slot) }));
      break;
    }

    return n;
  }

  public void initialize() {
    // Mark paroli as being uninitialized in the safari link status.
    for(int i=0; i < parolis.length; i++) {
      try {
        // A null spd entry for this WCI instance skips the update; an SramException is logged and
        // the loop continues with the next Paroli.
        if (safGroup.spd[wci.getInstance()] != null) {
          safGroup.spd[wci.getInstance()].spdUpdateLinkStatus(parolis[i].getInstance(),
              Spd.SPD_UNKNOWN);
        }
      } catch (SramException se) {
        Chassis.logErrorSCProc(se.toString());
      }
    }
  }

  public void setInitialized(boolean flag) {
    initialized = flag;
  }

  public boolean isInitialized() {
    return initialized;
  }

  public void resetParolis() {
    for (int i = 0; i < parolis.length; i++) {
      parolis[i].reset();
    }
  }

  public void cleanUp() {
    for (int i = 0; i < parolis.length; i++) {
      try {
        if (safGroup.spd[wci.getInstance()] != null) {
          safGroup.spd[wci.getInstance()].spdUpdateLinkStatus(parolis[i].getInstance(),
              Spd.SPD_UNPOP);
        }
      } catch (SramException se) {
        Chassis.logErrorSCProc(se.toString());
      }
      // Each Paroli is unregistered and detached before its JTAG writes; a JtagException is logged
      // and does not stop cleanup of the remaining Parolis.
      LinkController.getInstance().removeParoli(parolis[i]);
      parolis[i].getNode().removeFromParent();
      node.removeFromParent();
      try {
        // Link control is read first so the write carries its current value with the TCK enable
        // set to 1.
        parolis[i].readLinkControl();
        parolis[i].setParoliTckEnable(0x1);
        parolis[i].writeLinkControl();
      } catch (JtagException e) {
        Chassis.logErrorSC(e.getMessage());
      }
    }
  }

  /**
   * Stops at the first JtagException, so later Parolis are not brought down.
   */
  public void bringdown(int bringdownCaller) throws JtagException {
    for (int i = 0; i < parolis.length; i++) {
      parolis[i].bringdown(bringdownCaller);
    }
  }

  public void startDiscovery(long fmnid, int bringdownCaller) {
    for (int i = 0; i < parolis.length; i++) {
      // Every Paroli gets the same fmnid and caller; all the other discovery arguments are zero.
      parolis[i].startDiscovery((byte) 0, (byte) 0, fmnid, (byte) 0, bringdownCaller, 0, 0);
    }
  }

  public void stopDiscovery(int bringdownCaller) {
    for (int i = 0; i < parolis.length; i++) {
      parolis[i].stopDiscovery(bringdownCaller);
    }
  }

  public boolean isDiscoveryDone() {
    boolean done = true;
    for (int i = 0; i < parolis.length; i++) {
      // Returns false as soon as one Paroli is not finished.
      if (!parolis[i].isDiscoveryDone()) {
        done = false;
        break;
      }
    }
    return done;
  }

  public DiscoveryLink[] getDiscoveryData() {
    DiscoveryLink[] links = new DiscoveryLink[parolis.length];
    for (int i = 0; i < parolis.length; i++) {
      // Entry i belongs to parolis[i], in the same order getLinkUpStatus uses.
      links[i] = parolis[i].getDiscoveryData();
    }
    return links;
  }

  public boolean[] getLinkUpStatus() {
    boolean[] status = new boolean[parolis.length];
    for (int i = 0; i < parolis.length; i++) {
      status[i] = parolis[i].isUp();
    }
    return status;
  }

  public String toTreeName() {
    return toTreeName(true);
  }

  public String toTreeName(boolean index) {
    // With index the slot is appended, so slot 2 gives "parolicard2".
    if (index == true) {
      return "parolicard"+slot;
    } else {
      return "parolicard";
    }
  }

  // Record power-on for this FRU.
  public void updatePowerOnRecord() {
    DynFruData dd = FruDataFactory.createData(DynFruEvent.FRU_UPDATE_POWER_ON_EVENT);
    DynFruEvent re = new DynFruEvent(DynFruEvent.FRU_UPDATE_POWER_ON_EVENT, this, dd);
    re.updateRec();
  }

  public void updateInstallationRecord() {
    DynFruData dd = FruDataFactory.createData(DynFruEvent.FRU_UPDATE_INSTALLATION);
    DynFruEvent re = new DynFruEvent(DynFruEvent.FRU_UPDATE_INSTALLATION, this, dd);
    re.updateRec();
  }

  public void queueSepromEvent(int eventCode) {
    if (eventCode == DynFruEvent.FRU_UPDATE_LASER_POWER_STATUS) {
      // Laser power status events are queued only when the first Paroli's transmit enable reads
      // 0x1; all other events are queued unconditionally.
      if (parolis[0].getXmitEnable() == 0x1)
        super.queueSepromEvent(eventCode);
    } else
      super.queueSepromEvent(eventCode);
  }

  public int getSlot() {
    return slot;
  }

  public TreeNode getNode() {
    return node;
  }

}
