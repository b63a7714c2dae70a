package sun.serengeti.lpostdb;

import sun.debugger.DebugThread;
import sun.debugger.RegisterSet;
import sun.debugger.TargetException;
import sun.serengeti.ScThread;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.SramException;
import sun.serengeti.StdIO;

public class DebugSession {

  /** Placeholder register name lookup; always returns "r<>". */
  public static String getRegisterName(int regno) {
    return "r<>";
  }

  /** Placeholder register read; always returns 0. */
  public long readRegister(int regno) {
    return 0;
  }

  /** Return the first thread of the current target.
      @see DebugThread */
  public DebugThread getCurrentThread() {
    // Only the first thread is used. If the target is unset this throws a NullPointerException,
    // and if it has no threads the enumeration throws.
    return (DebugThread) target.threadList().nextElement();
  }

  /** Return the first thread of the current target. */
  public DebugThread getCurrentRegisters() {
    return (DebugThread) target.threadList().nextElement();
  }

  /** @return the current frame.  Frame 0 is the topmost frame
  */
  public int getCurrentFrame() {
    return currentFrame;
  }

  private int currentFrame;

  /** Set the current frame as well as the current registers used. */
  public void setCurrentFrame(int frameno) {
    // Walks back frameno frames from the top. If the chain ends too soon, neither the frame nor
    // the registers change.
    RegisterSet newRegs = getCurrentThread().getRegisters();
    for (int i = 0; i < frameno; i++) {
      newRegs = newRegs.previous();
      if (newRegs == null) {
        StdIO.println("not that many frames");
        return;
      }
    }
    currentFrame = frameno;
    currentRegs = newRegs;
  }

  // These variables track the user settable parameters of the session

  /** Current address for disassemble command */
  public long disAddress;
  /** Current address for mem dump */
  public long dumpAddress;
  /** Current ASI for mem dump */
  public byte dumpAsi;
  /** Use physical addressing in mem dump if true */
  public boolean dumpPhysical;

  /** Per-thread access for the session */
  public static DebugSession getInstance() {
    // The cast assumes every caller runs on an ScThread; any other thread throws
    // ClassCastException.
    ScThread me = (ScThread) Thread.currentThread();
    // The session is stored per thread, so each ScThread keeps its own focus and events.
    DebugSession session = (DebugSession) me.getEnv("lpostDebug.session");
    if (session == null) {
      session = new DebugSession();
      me.putEnv("lpostDebug.session", session);
    }
    return session;
  }

  /** Return the target the session is currently focused on or null */
  public LpostTarget getTarget() {
    return target;
  }

  /** Set the CPU under debug. */
  public void setFocusCpu(int board, int sbbc, int cpu) {
    String nub = "CPU " + cpu + " on sbbc " + sbbc + " of board " + board;
    try {
      // The target is replaced only if construction succeeds. On failure the previous target and
      // description stay.
      target = new LpostTarget(board, sbbc, cpu);
      StdIO.println("Now debugging " + nub);
      targetDescription = nub;
    } catch (TargetException e) {
      StdIO.println("Can't debug " + nub + ": " + e.getMessage());
    }
  }

  private LpostTarget target;
  private String targetDescription;

  /** Print one line of status for the one CPU only. */
  public void showStatus() {
    try {
      if (target != null)
        StdIO.println("Status for " + targetDescription + ": " + target.getStatus());
      else
        StdIO.println("CPU target has not been set.  See focus");
    } catch (SramException e) {
      StdIO.println("Cannot determine status of " + targetDescription);
    } catch (TargetException e) {
      StdIO.println(e.getMessage());
    }
  }

  /** Run the current target now */
  public void run() {
    try {
      if (target != null) {
        target.run();
        showStatus();
      } else
        StdIO.println("CPU target has not been set.  See focus");
    } catch (TargetException e) {
      StdIO.println(e.toString());
    }
  }

  public void debugTest() {
    try {
      if (target != null) {
        target.debugTest();
        showStatus();
      } else
        StdIO.println("CPU target has not been set.  See focus");
    } catch (TargetException e) {
      StdIO.println(e.getMessage());
    }
  }

  /**
   * Grows the table by 32 slots when it is full. It then takes the lowest null slot, so freed
   * indices are reused and the returned index can come before later ones.
   */
  private int addEvent(Event e) {
    if (nEvents == eventTable.length) {
      Event newTable[] = new Event[eventTable.length + TABLE_INCREMENT];
      for (int i = 0; i < eventTable.length; i++)
        newTable[i] = eventTable[i];
      eventTable = newTable;
    }
    nEvents++;

    // reuse the first free slot
    int i;
    // The growth above ensures there is always a null slot, so this scan ends.
    for (i = 0; eventTable[i] != null; i++);

    eventTable[i] = e;
    return i;
  }

  private static final int TABLE_INCREMENT = 32;

  public void delEvent(int i) {
    // Indexes are not checked. Deleting an empty slot still decrements nEvents.
    nEvents--;
    eventTable[i] = null;
  }
  private int nEvents;

  /** Dump on stdout  */
  public void listEvents() {
    StdIO.println("# Type Address/TT       Options");
    for (int i = 0; i < eventTable.length; i++) {
      if (eventTable[i] == null) continue;
      StdIO.println(i + " " + eventTable[i].description());
    }
  }

  /** Add a data breakpoint for the specified cpu*/
  public void addBreakpoint(long address) throws TargetException {
    // The target call is made before the event is recorded, so if the target throws, no entry is
    // added to the table.
    target.addBreakpoint(address);
    addEvent(new BreakEvent(address, BREAK));
  }

  /** Add an instruction break point. */
  public void addIBreakpoint(long address) throws TargetException {
    target.addIBreakpoint(address);
    addEvent(new BreakEvent(address, IBREAK));
  }

  /** Add a single step break point */
  public void addSRBreakpoint(long address) throws TargetException {
    target.addSRBreakpoint(address);
    addEvent(new BreakEvent(address, SRBREAK));
  }

  /** Disable the given breakpoint. */
  public void ignoreBreakpoint(long address) throws TargetException {
    target.ignoreBreakpoint(address);
    addEvent(new BreakEvent(address, IGNORE));
  }

  /** Re-enable the given ignored breakpoint: its ignore entry goes, the breakpoint stays. */
  public void enableBreakpoint(long address) throws TargetException {
    for (int i = 0; i < eventTable.length; i++) {
      if (eventTable[i] instanceof BreakEvent && ((BreakEvent) eventTable[i]).address == address
          && ((BreakEvent) eventTable[i]).type == IGNORE) {
        target.enableBreakpoint(address);
        delEvent(i);
        return;
      }
    }
    throw new TargetException("no such breakpoint");
  }

  /** Remove the given breakpoint. */
  public void delBreakpoint(long address) throws TargetException {
    int i = 0;
    for (;; i++) {
      // Matches the lowest-index BreakEvent with this address, whatever its type.
      if (i >= eventTable.length) throw new TargetException("no such breakpoint");
      if (!(eventTable[i] instanceof BreakEvent)) continue;
      if (((BreakEvent) eventTable[i]).address == address) break;
    }
    switch (((BreakEvent) eventTable[i]).type) {
    case BREAK:
      target.delBreakpoint(address);
      break;
    case IBREAK:
      target.delIBreakpoint(address);
      break;
    case SRBREAK:
      target.delSRBreakpoint(address);
      break;
    case IGNORE:
      // removing an ignore entry re-enables the breakpoint
      target.enableBreakpoint(address);
      break;
    }
    delEvent(i);
  }

  /** Add a watchpoint */
  public void addWatchpoint(int kind,
                            long vaddr,
                            int mode,
                            byte mask) throws TargetException {
    target.addWatchpoint(kind, vaddr, mode, mask);
    addEvent(new WatchEvent(kind, vaddr, mode, mask));
  }

  /** Remove the given watchpoint */
  public void delWatchpoint(int kind) throws Exception {
    int i = 0;
    for (;; i++) {
      if (i >= eventTable.length) throw new TargetException("no such watchpoint");
      if (!(eventTable[i] instanceof WatchEvent)) continue;
      // The match is made on the watch kind, which is stored in the phys field.
      if (((WatchEvent) eventTable[i]).phys == kind) break;
    }
    target.delWatchpoint(kind);
    delEvent(i);
  }

  /** Add a trap watchpoint. */
  public void addTrapWatch(int trapWatch, int mode) throws TargetException {
    target.addTrapWatch(trapWatch, mode);
    addEvent(new TrapEvent(trapWatch, mode));
  }

  /** Remove the given extern trap watch. */
  public void delTrapWatch(int trapWatch, int mode) throws TargetException {
    int i = 0;
    for (; i < eventTable.length; i++) {
      if (eventTable[i] instanceof TrapEvent) {
        TrapEvent t = (TrapEvent) eventTable[i];
        if (t.tt != trapWatch) continue;
        // Clears only the requested TL bits. The target watch and the entry are dropped only once
        // no bits remain; otherwise the entry stays with fewer bits.
        t.mode &= ~mode;
        if (t.mode == 0) {
          target.delTrapWatch(trapWatch, mode);
          delEvent(i);
        }
        return;
      }
    }
    throw new TargetException("no such trap watch");
  }

  /**
   * includeNpc is not used. A count of zero or less does nothing.
   */
  public void singleStep(int count, boolean includeNpc) throws TargetException {
    if (target != null) {
      for (int i = 0; i < count; i++) {
        target.singleStep();
      }
    } else {
      StdIO.println("CPU target has not been set.  See focus");
    }
    return;
  }

  /// Private stuff

  private Event[] eventTable = new Event[TABLE_INCREMENT];

  private RegisterSet currentRegs;

  private abstract class Event {
    int count;
    public abstract String description();
  }

  private class BreakEvent extends Event {
    long address;
    int type;
    BreakEvent(long address, int type) {
      this.address = address;
      this.type = type;
    }
    public String description() {
      String pre = "????";
      String addr = SpFmtPrint.printLong("%016x", address);
      if (type == BREAK)
        pre = "-b  ";
      else if (type == IBREAK)
        pre = "-i  ";
      else if (type == SRBREAK)
        pre = "-s  ";
      else if (type == IGNORE)
        pre = "-x  ";
      return pre + " " + addr;
    }
  }

  private class WatchEvent extends Event {
    WatchEvent(int phys, long address, int mode, byte mask) {
      this.address  = address;
      this.mode = mode;
      this.mask = mask;
      this.phys = phys;
    }

    long address;
    int mode;
    byte mask;
    int phys;

    public String description() {
      String pre = "????";
      if (phys == LpostTarget.PA_WATCH)
        pre = "-p  ";
      else if (phys == LpostTarget.VA_WATCH)
        pre = "-v  ";
      String addr = SpFmtPrint.printLong("%016x", address);
      String mod  = "???";
      if (mode == LpostTarget.WATCHMODE_RDONLY)
        mod = "r  ";
      else if (mode == LpostTarget.WATCHMODE_WRONLY)
        mod = "w  ";
      else if (mode == LpostTarget.WATCHMODE_RDWR)
        mod = "r/w";
      String msk;
      // A negative byte is shifted up by 256 so it prints as two hex digits, for example -1 prints
      // as ff.
      if (mask >= 0)
        msk = SpFmtPrint.printLong("%02x", mask);
      else
        msk = SpFmtPrint.printLong("%02x", mask + 256);
      return pre + " " + addr + " " + mod + " " + msk;
    }
  }

  private class TrapEvent extends Event {
    int tt;
    int mode;
    TrapEvent(int tt, int mode) {
      this.tt = tt;
      this.mode = mode;
    }
    public String description() {
      // Mode bits: 1 means TL=0, 2 means TL>0, 3 means both.
      String trap = SpFmtPrint.printInt("-t                %03x ", tt);
      String mod = "";
      if (mode == LpostTarget.TRAPMODE_ALL)
        mod = "ANY TL";
      else if (mode == LpostTarget.TRAPMODE_ZERO)
        mod = "TL=0";
      else if (mode == LpostTarget.TRAPMODE_NON_ZERO)
        mod = "TL>0";
      return trap + mod;
    }
  }


  /**
   * Values stored in BreakEvent.type and used to choose which target delete call to make.
   */
  public static final int
    BREAK = 0,
    IBREAK = 1,
    SRBREAK = 2,
    IGNORE = 3;

}
