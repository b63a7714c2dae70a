/*
 * Coordinates power for hardware units across two power grids plus a distributed group whose load
 * every powered grid carries. Units in groups 0 and 1 are handed to their PowerGrid. Group 2
 * units, the fans, are tracked here in clients and poweredupClients, and their load is charged as
 * expected drain to each grid that has power. The single instance listens to both grids' V1 power
 * state, counts active grids, and re-announces the first power-on and the loss of the last grid to
 * group 2 listeners. Mutating entry points synchronize on the class, and supply activation and
 * deactivation also hold powerLock's write permit.
 */
package sun.serengeti.power;

import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.FailedHwException;
import sun.serengeti.FanCsr;
import sun.serengeti.FanHpu;
import sun.serengeti.HotPlugMonitor;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.HpuPlace;
import sun.serengeti.NvciHelper;
import sun.serengeti.Place;
import sun.serengeti.PsHpu;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.StdIO;
import sun.serengeti.TestStates;
import sun.serengeti.Util;
import sun.serengeti.beans.PropertyChangeEvent;
import sun.serengeti.beans.PropertyChangeListener;
import sun.serengeti.beans.PropertyChangeSupport;
import sun.serengeti.beans.PropertyVetoException;
import sun.serengeti.beans.VetoableChangeListener;
import sun.serengeti.beans.VetoableChangeSupport;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.util.ReadWriteBarrier;

public class PowerManager implements PropertyChangeListener, VetoableChangeListener {
  private static boolean debug_flag = false;
  /**
   * Created during class initialization, before the static fields declared after it are
   * initialized, so the constructor must only touch grids.
   */
  private static PowerManager manager = new PowerManager();


  // One of these for each power group we'll need to manage
  private static final int MAX_GRIDS = 2;
  /**
   * Indexed by power group, so for a grid-owned unit getGridIndex gives its slot directly.
   */
  private static PowerGrid [] grids;

  // Registered power supply hpu objects
  private static Vector sources = new Vector(3, 3);

  /**
   * Number of grids currently powered. initialize, addPowerSupply and propertyChange change it,
   * and addDistributedLoad and vetoableChange make decisions from it.
   */
  private static int num_active_grids = 0;

  // List of all of the hpu objects that require power control
  private static Vector clients = new Vector(3, 3);
  // Subset of clients which is currently powered up
  private static Vector poweredupClients = new Vector(3, 3);

  /**
   * Held for writing while a grid activates or deactivates a supply.
   */
  public static ReadWriteBarrier powerLock = new ReadWriteBarrier("PowerManager lock");

  // Listener list for veto powered property events on the whole power grid
  private static VetoableChangeSupport vetoableSupport = 
    new VetoableChangeSupport( PowerManager.powerManagerClass==null ? (PowerManager.powerManagerClass=classForName("sun.serengeti.power.PowerManager")) : PowerManager.powerManagerClass );
      
  // Listener list for power property events on the whole power grid
  private static PropertyChangeSupport propertySupport = 
    new PropertyChangeSupport( PowerManager.powerManagerClass==null ? (PowerManager.powerManagerClass=classForName("sun.serengeti.power.PowerManager")) : PowerManager.powerManagerClass );


  // A bound boolean property that indicates the state of power.  If True, power is on.
  public static final String V1_POWERSTATE = "V1 power state";
 
  // constants for indicating which group of powered hpus need to get the property event
  public static final int GROUP0 = 0;
  public static final int GROUP1 = 1;
  /**
   * GROUP2 is the distributed group managed here. hasPower(int) reports GROUP3 as always powered,
   * and listener registrations for GROUP3 and GROUP4 are accepted but ignored.
   */
  public static final int GROUP2 = 2;
  public static final int GROUP3 = 3;
  public static final int GROUP4 = 4;

  // return codes for powerupClient()
  public static final int NOERROR = 0;
  public static final int HWFAILURE = 1;
  /**
   * NEEDPOWER means no grid is active or some powered grid cannot absorb the unit's load.
   * HWFAILURE means the fan speed write failed. SOFTWARE_ERROR means the unit was never
   * registered.
   */
  public static final int NEEDPOWER = 2;
  public static final int SOFTWARE_ERROR = -1;


  /**
   * Also sets PowerGrid's own debug flag, so one call controls tracing on both levels.
   */
  public static void setDebug(boolean f) {
    debug_flag = f;
    PowerGrid.setDebug(f);
  }

  /**
   * Registers this instance as both kinds of V1 listener on every grid, so each grid transition
   * reaches vetoableChange and propertyChange.
   */
  private PowerManager() {
    grids = new PowerGrid[MAX_GRIDS];
    for (int i=0; i<grids.length; i++) {
      this.grids[i] = new PowerGrid(i);
      this.grids[i].addPropertyChangeListener(this, V1_POWERSTATE);
      this.grids[i].addVetoableChangeListener(this, V1_POWERSTATE); 
    }
  }

  /**
   * Every entry is printed as a fan because only FanHpu units are ever added to poweredupClients.
   */
  public static void dumpPoweredupClients() {
    StdIO.println("PowerManager.dumpPoweredupClients: Active grid count = " + num_active_grids);

    for (Enumeration e = poweredupClients.elements(); e.hasMoreElements();) {
      Hpu hpu = (Hpu) e.nextElement();

      StdIO.println("Fan " + hpu.place);
    }

    for (int i=0; i<grids.length; i++) {
      grids[i].dumpPoweredupClients();
    }
  }

  /**
   * The following are wrappers for PropertyChangeSupport event generation methods, and not intended
   * to provide generic properties to PowerManager itself. 
   */
  public static void addPowerStateListener(PropertyChangeListener l, int group) {
    // GROUP0 and GROUP1 listeners hear their own grid's raw transitions. GROUP2 listeners hear
    // only manager-level events, fired when the first grid comes on and from
    // deactivatePowerSupply. Any group outside 0 to 4 throws.
    switch (group) {
      case GROUP0:
        grids[0].addPropertyChangeListener(l, V1_POWERSTATE);
        break;
      case GROUP1:
        grids[1].addPropertyChangeListener(l, V1_POWERSTATE);
        break;
      case GROUP2:
        // Let the change report to the listener, no matter which grid we are talking about
        propertySupport.addPropertyChangeListener(V1_POWERSTATE, l);
        break;
      case GROUP3:
        break;
      case GROUP4:
        break;
      default:
        throw new IllegalArgumentException("Invalid power group specified for listner: "+group);
    }
  }
  /**
   * Must be called with the same group used when adding, because each group keeps a separate
   * listener list.
   */
  public static void removePowerStateListener(PropertyChangeListener l, int group) {
    switch (group) {
      case GROUP0:
        grids[0].removePropertyChangeListener(l, V1_POWERSTATE);
        break;
      case GROUP1:
        grids[1].removePropertyChangeListener(l, V1_POWERSTATE);
        break;
      case GROUP2:
        propertySupport.removePropertyChangeListener(V1_POWERSTATE, l);
        break;
      case GROUP3:
        break;
      case GROUP4:
        break;
      default:
        throw new IllegalArgumentException("Invalid power group specified for listner: "+group);
    }
  }
  /**
   * GROUP2 vetoable listeners are consulted only when a grid going off is the last active one.
   */
  public static void addVetoablePowerStateListener(VetoableChangeListener l, int group) {
    switch (group) {
      case GROUP0:
        grids[0].addVetoableChangeListener(l, V1_POWERSTATE);
        break;
      case GROUP1:
        grids[1].addVetoableChangeListener(l, V1_POWERSTATE);
        break;
      case GROUP2:
        vetoableSupport.addVetoableChangeListener(V1_POWERSTATE, l);
        break;
      case GROUP3:
        break;
      case GROUP4:
        break;
      default:
        throw new IllegalArgumentException("Invalid power group specified for listner: "+group);
    }
  }
  public static void removeVetoablePowerStateListener(VetoableChangeListener l, int group) {
    switch (group) {
      case GROUP0:
        grids[0].removeVetoableChangeListener(l, V1_POWERSTATE);
        break;
      case GROUP1:
        grids[1].removeVetoableChangeListener(l, V1_POWERSTATE);
        break;
      case GROUP2:
        vetoableSupport.removeVetoableChangeListener(V1_POWERSTATE, l);
        break;
      case GROUP3:
        break;
      case GROUP4:
        break;
      default:
        throw new IllegalArgumentException("Invalid power group specified for listner: "+group);
    }
  }

  /**
   * The following returns true if the specified FanHpu is currently powered up.
   */
  public static boolean isFanPoweredup(FanHpu hpu) {
    // Only group 2 fans are in these lists, so a fan owned by grid 0 or 1 reports false whatever
    // its grid's state.
    if (clients.contains(hpu) == false)
      return false;
    return poweredupClients.contains(hpu);
  }

  /**
   * When the NVCI boolean "aft-mode" is set, each grid is put into AFT mode and counted as active.
   * If it is missing or false, nothing changes.
   */
  public static void initialize() {
    Boolean aft = NvciHelper.getBoolean("aft-mode");
    boolean aft_bool = (aft != null && aft.booleanValue());
    if (aft_bool) {
      for (int i=0; i<grids.length; i++) {
        grids[i].initAftMode();
        num_active_grids++;
      }
    }
  }

  public static synchronized void addClient(Hpu hpu) {

    // add 'hpu' to client list for its grid

    if (debug_flag) {
      StdIO.println("Adding client " + hpu.place + " to PowerManager");
    }
    // The power group decides the path: 0 or 1 goes to that grid, 2 is kept here, anything else is
    // only traced.
    int grid = getGridIndex(hpu);
    if (grid < MAX_GRIDS) {
      grids[grid].addClient(hpu);
      // Repeaters also listen to their grid's power state, so they receive its transitions
      // directly.
      if (hpu instanceof RepeaterHpu)
        grids[grid].addPropertyChangeListener((RepeaterHpu) hpu, V1_POWERSTATE);
    } else if (grid == GROUP2) {
      // A second registration of the same unit is ignored, so its load can never be counted twice.
      if (clients.contains(hpu))
        return;
      clients.addElement(hpu);

      // A fan that already has power when registered may be running. Its speed is read to decide
      // whether to charge its load now.
      if (hpu instanceof FanHpu && hpu.hasPower()) {
		// If the speed read fails, the fan is treated as running: its load is still charged and
		// the unit is marked as failed.
		int speed=FanCsr.SPEED_HIGH; // Assume on if we can't find out otherwise.

		try {
			speed = ((FanHpu) hpu).getFanSpeed();
        } catch (FailedHwException e) {
           Chassis.logErrorSC("Attempt to probe power state of " + hpu.place + 
               " failed with a hardware error");
           hpu.setTestStatus(TestStates.FAILED_TEST);
        }
        // For example, with both grids powered and a fan load of 50, each grid's expected drain
        // grows by 50. Listing the fan lets a later powerdown subtract it.
        if (speed != FanCsr.SPEED_OFF) {
          updateExpectedLoads(hpu.getPowerLoad());
          poweredupClients.addElement(hpu);
        }
      } else if (debug_flag) {
        StdIO.println("PowerManager.addClient: " + hpu.place + " not a known distributed load"
          + " hpu");
      }
    } else if (debug_flag) {
      StdIO.println("PowerManager.addClient: " + hpu.place + " not in a managable power group");
    }
  }

  public static synchronized void removeClient(Hpu hpu) {
    int grid = getGridIndex(hpu);

    // Group 2 load is subtracted only if the unit was listed as powered up, which keeps grid
    // drains balanced. Units in other groups are ignored.
    if (grid < MAX_GRIDS) {
      grids[grid].removeClient(hpu);
      if (hpu instanceof RepeaterHpu)
        grids[grid].removePropertyChangeListener((RepeaterHpu) hpu, V1_POWERSTATE);
    } else if (grid == GROUP2) {
      if (poweredupClients.removeElement(hpu) == true)
        removeDistributedLoad(hpu);
      clients.removeElement(hpu);
    }
  }

  /**
   * Checks registration, then whether the unit is already on, then reserves load before touching
   * hardware, so a failed write can return the reservation.
   */
  public static synchronized int powerupClient(Hpu hpu) {
  
    // Find the grid for 'hpu' and get that grid to do the work.  If there isn't a grid
    // for 'hpu', handle it ourselves.

    int grid = getGridIndex(hpu);
    if (grid < MAX_GRIDS)
      return grids[grid].powerupClient(hpu);

    if (clients.contains(hpu) == false)  {
      Chassis.logErrorSC("SOFTWARE ERROR: Attempt to power on " + hpu.place + 
                         " which is not registered with Power Manager");
      return SOFTWARE_ERROR;
    }

    if (poweredupClients.contains(hpu)) {
      if (debug_flag) {
        StdIO.println(hpu.place + " already powered up");
      }
      return NOERROR;
    }

    // A failed reservation leaves grids and lists unchanged.
    if (addDistributedLoad(hpu) == false) {
      if (debug_flag) {
        StdIO.println("PowerManager.powerupClient: Grid load too high to power on " + hpu.place);
      }
      return NEEDPOWER;
    }

    if (hpu instanceof FanHpu) {
      if (debug_flag) {
        StdIO.println("PowerManager.powerupClient: " + hpu.place + " is fan being powered on");
      }
      // Fans are always started at low speed.
      try {
        ((FanHpu) hpu).setFanSpeed(FanCsr.SPEED_LOW);
      } catch (FailedHwException e) {
        Chassis.logErrorSC("Attempt to power up " + hpu.place + " failed with a hardware error");
        hpu.setTestStatus(TestStates.FAILED_TEST);
        // Returns the load reserved above, because the fan was never listed as powered up.
        removeDistributedLoad(hpu);
        return HWFAILURE;
      }
      poweredupClients.addElement(hpu);
    } else if (debug_flag) {
        StdIO.println("PowerManager.powerupClient: " + hpu.place + " not a known distributed load"
          + " hpu");
    }

    return NOERROR;
  }
  
  public static synchronized void powerdownClient(Hpu hpu) {

    int grid = getGridIndex(hpu);

    if (grid < MAX_GRIDS) {
      grids[grid].powerdownClient(hpu);
      return;
    }
    // Else, we need to handle this on our own.

    if (clients.contains(hpu) == false)  {
      Chassis.logErrorSC("SOFTWARE ERROR: Attempt to power down " + hpu.place + 
                         " which is not registered with Power Manager");
      return;
    }

    // The unit is removed from the list before hasPower() is checked. If the unit reports no
    // power, the entry is dropped and the method returns without a fan write or any load change.
    if (poweredupClients.removeElement(hpu) == false || hpu.hasPower() == false)  {
      if (debug_flag) {
        StdIO.println(hpu.place + " already powered down");
      }
      return;
    }
    if (debug_flag) {
      StdIO.println("Removed " + hpu.place + " from poweredup list");
    }

    if (hpu instanceof FanHpu) {
      if (debug_flag) {
        StdIO.println(hpu.place + " fan being powered off");
      }
      // Even when the speed write fails, the load is removed, since the fan is already off the
      // powered-up list; the unit is marked as failed.
      try {
        ((FanHpu) hpu).setFanSpeed(FanCsr.SPEED_OFF);
      } catch (FailedHwException e) {
        Chassis.logErrorSC("Attempt to power down " + hpu.place + " failed with a hardware error");
        hpu.setTestStatus(TestStates.FAILED_TEST);
      }
      removeDistributedLoad(hpu);
    } else if (debug_flag) {
        StdIO.println("PowerManager.powerdownClient: " + hpu.place + " not a known distributed load"
          + " hpu");
    }

  }

  public static boolean hasPower(Hpu hpu) {
    return hasPower(hpu.place);
  }
  public static boolean hasPower(Place place) {
    // A power supply's state comes from its presence mask through HotPlugMonitor, not from any
    // grid.
    if(place.getFruClass() == SlotTypes.POWER_SUPPLY_CLASS) { // A power supply treated more like a mini power-grid
        HpuPlace hpuplace = (HpuPlace) place; 
        return !HotPlugMonitor.isSuspectPowerSupply(hpuplace.getPresenceMask());
    }
    int grid = getGridIndex(place);
    return hasPower(grid);
  }
  /**
   * GROUP2 counts as powered if either grid is. GROUP3 is always powered. GROUP4 and any other
   * value give false.
   */
  public static boolean hasPower(int group) {
    boolean has_power = false;
    switch (group) {
      case GROUP0:
      case GROUP1:
        has_power = grids[group].hasPower();
        break;
      case GROUP2:
        has_power = grids[GROUP0].hasPower() || grids[GROUP1].hasPower();
        break;
      case GROUP3:
        has_power = true;
        break;
    }
    return has_power;
  }

  /**
   * Forwards the loss of the last active power grid to the GROUP2 vetoable listeners.
   */
  public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException { 
    if (! event.getPropertyName().equals(V1_POWERSTATE) ) {
      return;
    }
    // We are only interested in loss of power.
    if ( ((Boolean)event.getNewValue()).booleanValue() ) {
      return;
    }

    // If we loose the only power source, give the listeners a chance to veto
    if (num_active_grids == 1) {
      // A count of one means the grid going off is the last. GROUP2 vetoable listeners then see a
      // true-to-false event from the manager with the same propagation id, and any
      // PropertyVetoException they throw passes back to the grid's veto support.
      PropertyChangeEvent myevent = new PropertyChangeEvent(
        powerManagerClass==null ? (powerManagerClass=classForName("sun.serengeti.power.PowerManager")) : powerManagerClass,
        V1_POWERSTATE,
        new Boolean(true),
        new Boolean(false));
      myevent.setPropagationId(event.getPropagationId());
      vetoableSupport.fireVetoableChange(myevent);
    }
  }

  /**
   * Tracks the number of active grids and moves the distributed loads
   * onto a grid when it gains or loses power.
   */
  public void propertyChange(PropertyChangeEvent event) {
    if (! event.getPropertyName().equals(V1_POWERSTATE) ) {
      return;
    }

    PowerGrid grid = (PowerGrid) event.getSource();

    // Assume a total load taken by clients when switching from one grid to another.
    int distrib_load = 0;
    // The total load of the running fans is summed over a copy of the shared list.
    Vector local_poweredup_clients = (Vector) poweredupClients.clone();
    for (Enumeration e = local_poweredup_clients.elements(); e.hasMoreElements();) {
      Hpu hpu = (Hpu) e.nextElement();
      distrib_load += hpu.getPowerLoad();
    }

    // If the grid switches from off to on, add our distributed loads to it
    if (((Boolean)event.getNewValue()).booleanValue()) {
      if (debug_flag) {
        StdIO.println("PowerManager.propertyChange: Adding fan load of " + distrib_load + 
             " to grid " + grid);
      }
      // The newly powered grid takes the whole fan load. For example, two fans of 40 each add 80
      // to its expected drain.
      grid.addExpectedDrain(distrib_load);
      // The post-increment compares the old count, so the manager-level power-on event fires only
      // when the first grid comes on, after a one-second pause.
      if (num_active_grids++ == 0) {
        // Wait a moment before announcing that power came on.
        Util.sleep(1000);

        // We just went on
        PropertyChangeEvent myevent = new PropertyChangeEvent(
          powerManagerClass==null ? (powerManagerClass=classForName("sun.serengeti.power.PowerManager")) : powerManagerClass,
          V1_POWERSTATE,
          new Boolean(false),
          new Boolean(true));
        // Carrying over the propagation id lets listeners tie this event to the grid's own event.
        myevent.setPropagationId(event.getPropagationId());
        propertySupport.firePropertyChange(myevent);
      }

    // The grid switched from on to off; take our distributed loads off it.
    } else {
      if (debug_flag) {
        StdIO.println("PowerManager.propertyChange: Removing fan load of " + distrib_load + 
             " to grid " + grid);
      }
      // The grid losing power drops the same total it was charged.
      grid.removeExpectedDrain(distrib_load);
      // The pre-decrement tests the new count. When no grid remains, the powered-up list is
      // emptied without writing any fan speed.
      if (--num_active_grids == 0) {
        poweredupClients.clear();
        Chassis.logWarningSC("CAUTION: Physically removing the last power supply will cause the system controller to lose power.");
      }
    }

    if (debug_flag) {
      StdIO.println("PowerManager.propertyChange: " + num_active_grids + " grids now active");
    }

  }

  /**
   * Passes the activation of a registered power supply on to its grid.
   */
  public synchronized static void activatePowerSupply(PsHpu hpu, boolean active) {
    int grid = getGridIndex(hpu);
    if (! sources.contains(hpu)) {
      return;
    }
    // Supplies not registered through addPowerSupply were already skipped above. The grid call
    // runs under the write permit, and if the wait is interrupted, the message is printed and the
    // grid is not called.
    try {
      powerLock.getWritePermit();
      grids[grid].activatePowerSupply(hpu, active);
    } catch(InterruptedException e) {
      StdIO.println("PowerManager.activatePowerSupply: " + e.getMessage());
    } finally {
      powerLock.dropWritePermit();
    }
  }

  public synchronized static void addPowerSupply(PsHpu hpu) {

    // add 'hpu' to the client list for its grid.

    if (sources.contains(hpu)) {
      if (debug_flag) {
        StdIO.println("PowerManager.addPowerSupply: Attempting to re-register " + hpu.place);
      }
      return;
    }
    if (debug_flag) {
      StdIO.println("PowerManager.addPowerSupply: Adding power supply " + 
                    hpu.place + " to PowerManager");
    }

    sources.addElement(hpu);
    int grid = getGridIndex(hpu);
    try {
        // If the supply's grid is not yet powered but the supply reads as on, the grid is counted
        // active here, before the grid learns of the supply. A failed read leaves the count alone,
        // and the supply is still registered.
        if (!grids[grid].hasPower() && hpu.readPower() ) {
          num_active_grids++; // bump it
        }
    } catch(HpuFailedException e) {
        ;
    }
    grids[grid].addPowerSupply(hpu);
  }

  /** Returns the grid's result of deactivating the supply, or 0 if it was already off **/
  public synchronized static int deactivatePowerSupply(PsHpu hpu) {
    int grid = getGridIndex(hpu);
    // A supply already reporting off returns 0 without taking the lock.
    if (!hpu.getPower()) {
      return 0;
    }
    try {
        powerLock.getWritePermit();
        int r = grids[grid].deactivatePowerSupply(hpu);
        // A nonzero grid result is announced to GROUP2 property listeners with both old and new
        // values true.
        if (r != 0) {
            propertySupport.firePropertyChange(V1_POWERSTATE, true, true);
        }
        return r;
    } catch(InterruptedException e) {
        StdIO.println("PowerManager.deactivatePowerSupply: " + e.getMessage());
    } finally {
       powerLock.dropWritePermit(); 
    }
    // Reached only when waiting for the write permit was interrupted.
    return 0;
  }

  public synchronized static int removePowerSupply(PsHpu hpu) {
    int grid = getGridIndex(hpu);
    // The grid's result is passed back unchanged. The debug trace appears only when that result is
    // 0.
    int b = grids[grid].removePowerSupply(hpu);
    if (b == 0 && debug_flag) {
      StdIO.println("PowerManager.removePowerSupply: Removing power supply " + 
                  hpu.place + " from PowerManager");
    }
    return b;
  }


  /**
   * The grid index is the power group of the place.
   */
  public static int getGridIndex(Place p) {
    // Every Place passed here must be an HpuPlace, otherwise the cast throws ClassCastException.
    // The power group returned may be any of the GROUP constants, so callers compare it with
    // MAX_GRIDS and GROUP2.
    HpuPlace place = (HpuPlace) p;

    return place.getPowerGroup();
  }
  public static int getGridIndex(Hpu hpu) {
    return getGridIndex(hpu.place);
  }

  // add a distributed load to each grid that has power
  private static boolean addDistributedLoad(Hpu hpu) {
    // With no active grid, no distributed load can be accepted.
    if (num_active_grids == 0)
      return false;

    // verify each powered grid can handle the additional fan load
    int distrib_load = hpu.getPowerLoad();
    // All or nothing: every powered grid must fit the load before any grid is charged. For
    // example, expected 900 plus 50 is 950, which exceeds a supportable 940, so the method returns
    // false and adds nothing.
    for (int i=0; i<grids.length; i++) {
      if (grids[i].hasPower()) {
        int used_power = grids[i].getExpectedLoad();
        int power_I_can_get = grids[i].getSupportableLoad();
        if ((used_power + distrib_load) > power_I_can_get) {
          if (debug_flag) {
            StdIO.println("PowerManager.addDistributedLoad: Grid " + i + 
              " has too high a load to support " + hpu.place);
            StdIO.println("Load=" + used_power + ", max_load=" + power_I_can_get +
              ", distrib_load=" + distrib_load);
          }
          return false;
        }
      }
    }

    // The full load is charged to each powered grid rather than split between them.
    updateExpectedLoads(distrib_load);
    return true;
  }

  private static void removeDistributedLoad(Hpu hpu) {
    // Mirrors addDistributedLoad by subtracting from each grid that currently has power.
    if (num_active_grids > 0) {
      int distrib_load = hpu.getPowerLoad();
      for (int i=0; i<grids.length; i++) {
        if (grids[i].hasPower())
          grids[i].removeExpectedDrain(distrib_load);
      }
    }
  }

  private static void updateExpectedLoads(int distrib_load) {
    for (int i=0; i<grids.length; i++) {
 
      // Only grids that have power take the load
      if (grids[i].hasPower()) {
        grids[i].addExpectedDrain(distrib_load);
        if (debug_flag) {
          StdIO.println("PowerManager.updateExpectedLoads: Adding " + 
            distrib_load + " to grid " + i);
        }
      }
    }
  }



  /**
   * Sums the power load reported by both grids.
   */
  public static int getPowerLoad() {
    int load = 0;
    for (int i=0; i<grids.length; i++) {
      load += grids[i].getPowerLoad();
    }
    return load;
  }
  public static int getPowerLoad(Hpu hpu) {
    int grid = getGridIndex(hpu);
    // A group 2 unit draws from both grids, so it is given the system-wide total. Units outside
    // groups 0 to 2 get 0.
    if ( grid == GROUP2 )
      return getPowerLoad();
    if ( grid < MAX_GRIDS )
      return grids[grid].getPowerLoad();
    return 0;
  }

  public static Vector getClients(PsHpu hpu) {
    int grid = getGridIndex(hpu);
    // Returns the grid's own client Vector for supplies in groups 0 or 1, and null for any other
    // group.
    if ( grid < MAX_GRIDS )
      return grids[grid].getClients();
    else
      return null;
  }

  /**
   * Sums expected load across both grids, which includes the fan drain charged to each powered
   * grid.
   */
  public static int getExpectedLoad() {
    int load = 0;
    for (int i=0; i<grids.length; i++) {
      load += grids[i].getExpectedLoad();
    }
    return load;
  }
  /**
   * Follows the same group rules as getPowerLoad(Hpu): total for group 2, one grid for 0 or 1, and
   * 0 otherwise.
   */
  public static int getExpectedLoad(Hpu hpu) {
    int grid = getGridIndex(hpu);
    if ( grid == GROUP2 )
      return getExpectedLoad();
    if ( grid < MAX_GRIDS )
      return grids[grid].getExpectedLoad();
    return 0;
  }

  public static int getSupportableLoad() {
    int load = 0;
    for (int i=0; i<grids.length; i++) {
      load += grids[i].getSupportableLoad();
    }
    return load;
  }
  /**
   * Follows the same group rules: group 2 gets the combined supportable load of both grids.
   */
  public static int getSupportableLoad(Hpu hpu) {
    int grid = getGridIndex(hpu);
    if ( grid == GROUP2 )
      return getSupportableLoad();
    if ( grid < MAX_GRIDS )
      return grids[grid].getSupportableLoad();
    return 0;
  }





  /**
   * Filled in on first use by the listener support initializers and by the event constructors,
   * which resolve PowerManager's Class by name.
   */
  static Class powerManagerClass;
  
  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError, so the callers in field
   * initializers need no checked handling.
   */
  static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
