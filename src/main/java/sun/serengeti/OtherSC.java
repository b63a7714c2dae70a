/*
 * Tracks the other system controller's presence, reset and mastership in static fields, and turns
 * the console port of each powered RepeaterHpu's SDC on or off to match. Every state change calls
 * setStamp, which records the current clock tick in timeStamp. A queued OtherSC task or a running
 * port sweep that holds an older stamp stops, so only the latest change is applied. When the peer
 * appears or leaves reset, enabling waits QUARANTINE on the failover timer; disabling happens at
 * once. Arbitration is touched only while master is true.
 */
package sun.serengeti;

import sun.serengeti.failover.FailoverThread;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.util.ScTimerTask;
import sun.serengeti.vxworks.Clock;

public class OtherSC extends ScTimerTask
{
  private static final long QUARANTINE = 15000;
  /**
   * Stamp taken when this task was scheduled; it is compared with timeStamp to drop tasks
   * superseded by a later state change.
   */
  private long myStamp;

  private static boolean present = false;
  private static boolean master = false;
  private static boolean inReset = false;
  private static int sdcPort = -1;
  private static long timeStamp;
  private static Object lock = new Object();

  /**
   * Set by setPresence to 1 minus this controller's slot id (slot 0 gives 1), then used in the
   * hotplug log messages.
   */
  private static Object[] msgArgs = new Object[1];

  private OtherSC(long stamp) {
    myStamp = stamp;
  }

  public void run() {
    if (myStamp < timeStamp)
      return;

    RepeaterHpu[] hpus = (RepeaterHpu[]) TreeHelper.getTypeArray("RepeaterHpu");
    configureSdcPort(hpus, myStamp);
  }

  public static void hotPlug(boolean arg) {
    // A repeated event with the same presence value produces no stamp, log or failover notice.
    if (present == arg)
      return;

    setStamp();
    present = arg;
    Chassis.logNoticeSC(Msg.getMessage(arg ? "OtherSC.hotplugin" : "OtherSC.hotplugout", msgArgs));
    if (present) {
      inReset = false;
      schedule();
    } else {
      // With present now false, enable is false, so the ports are disabled at once rather than
      // after the quarantine.
      configureSdcPorts();
      setDisArb(true);
    }

    FailoverThread ft = FailoverThread.getInstance();
    if (ft != null) {
      ft.hotplug(arg);
    }
  }

  public static void reset(boolean arg) {
    setStamp();
    inReset = arg;
    // Entering reset disables the ports at once and reports power off to the failover brain;
    // leaving reset re-enables only through the delayed task.
    if (inReset) {
      setDisArb(inReset);
      configureSdcPorts();

      FailoverThread ft = FailoverThread.getInstance();
      if (ft != null) {
        ft.getBrain().handlePowerOff();
      }
    } else
      schedule();
  }

  public static void setPresence(boolean arg) {
    setStamp();
    present = arg;
    try {
      // Port 4 when this controller is in slot 0, else 3; a failed read leaves the previous
      // sdcPort and msgArgs in place.
      sdcPort = (byte) (ScSbbcAsic.getInstance().getScSlotId() == 0 ? 4 : 3);
      msgArgs[0] = new Integer(1 - ScSbbcAsic.getInstance().getScSlotId());
    } catch (CommException e) {
      ;
    }
  }

  public static void setMaster(boolean arg) {
    setStamp();
    master = arg;
    if (master)
      setDisArb(true);
  }

  public static void setActive() {
    if (!master)
      return;

    // Non-short-circuit OR: a missing peer or a peer in reset both trigger a fresh stamp, an
    // immediate enable and arbitration re-enabled.
    if (!present | inReset) {
      setStamp();
      present = true;
      inReset = false;
      configureSdcPorts();
      setDisArb(false);
    }
  }

  public static void setLinkUp() {
    setDisArb(false);
  }

  public static boolean configureSdcPorts() {
    return configureSdcPort((RepeaterHpu[]) TreeHelper.getTypeArray("RepeaterHpu"), Clock.getTick());
  }

  public static boolean configureSdcPort(RepeaterHpu hpu) {
    boolean ret = false;

    synchronized (lock) {
      // Computed per hpu, so a state change made during a sweep applies from the next hpu on.
      boolean enable = present && !inReset;
      boolean permit = false;

      try {
        // The read permit is dropped in finally only if getReadPermit succeeded.
        hpu.getReadPermit();
        permit = true;
        // An unpowered hpu is left alone and reports false, as do interruption and hardware
        // failure.
        if (hpu.getPower()) {
          hpu.getSdc().setConsolePort(sdcPort, enable);
          ret = true;
        }
      } catch (InterruptedException e) {
        ;
      } catch (FailedHwException e) {
        ;
      } finally {
        if (permit)
          hpu.dropReadPermit();
      }
    }
    return ret;
  }

  private static boolean configureSdcPort(RepeaterHpu[] hpuList, long stamp) {
    boolean ret = true;

    for (int i = 0; i < hpuList.length; i++) {
      RepeaterHpu hpu = hpuList[i];
      // Stops as soon as a newer stamp appears; hpus already handled keep the older setting.
      if (stamp < timeStamp)
        return false;
      // The non-short-circuit AND keeps configuring past a failed hpu; the result is true only if
      // every hpu succeeded, and true for an empty list.
      ret = ret & configureSdcPort(hpu);
    }
    return ret;
  }

  /**
   * Unlike setActive, this does not call setStamp and does not require master.
   */
  public static boolean enableSdcPorts() {
    present = true;
    inReset = false;
    setDisArb(false);
    return configureSdcPorts();
  }

  public static void setDisArb(boolean arg) {
    if (master) {
      try {
        CbhAsic.getInstance().setDisArb(arg);
        CbhAsic.getInstance().setForceBusy(arg);
      } catch (FailedHwException e) {
        ;
      }
    }
  }

  private static synchronized long setStamp() {
    timeStamp = Clock.getTick();
    return timeStamp;
  }

  private static void schedule() {
    // The task carries the stamp just set, so any later setStamp makes it skip its work.
    FailoverThread.getInstance().getTimer().schedule(new OtherSC(timeStamp), QUARANTINE);
  }

  /**
   * Any mismatch with check, interruption or hardware failure gives false; with printOut it prints
   * OK or FAILED followed by each powered hpu and its state.
   */
  public static boolean checkSdcPortEnalbe(boolean check, boolean printOut ) {
    RepeaterHpu[] hpuList = (RepeaterHpu[]) TreeHelper.getTypeArray("RepeaterHpu");

    StringBuffer sb = null;
    boolean res = true;

    if (printOut)
      sb = new StringBuffer(100);

    for (int i = 0; i < hpuList.length; i++) {
      RepeaterHpu hpu = hpuList[i];
      boolean permit = false;
      try {
        hpu.getReadPermit();
        permit = true;
        if (hpu.getPower()) {
          SdcAsic sdc = hpu.getSdc();
          boolean enable = sdc.getConsPortEnable(sdcPort);
          if (enable != check)
            res = false;

          if (printOut)
            sb.append(hpu).append(": ").append(enable).append(" , ");
        }
      } catch (InterruptedException e) {
        res = false;
      } catch (FailedHwException e) {
        res = false;
      } finally {
        if (permit)
          hpu.dropReadPermit();
      }
    }

    if (printOut)
        StdIO.println((res ? "OK" : "FAILED") + " - should be " + check + ", found: " + sb);

    return res;
  }
}
