/*
 * Keeps one physical address and a validity flag in a versioned block reached through Comm: an int
 * version at offset 0, an int state at 4 and a long address at 8. The constructor checks the
 * stored version. A newer version leaves the cache unchecked, and every access then does nothing
 * or returns 0 or false. An older version is rewritten to the expected layout with state invalid
 * and address 0. Each public method retries checkVersion while unchecked, and CommExceptions are
 * logged rather than thrown, except those from initialize's own writes.
 */
package sun.serengeti;

public class OBPPhyAddrCache {
  private Comm cacheData;
  private boolean checked;

  private static final int EXPECTED_VERSION = 1;
  private static final int VERSION_OFFSET = 0;
  private static final int STATE_OFFSET = 4;
  private static final int PHY_ADDR_OFFSET = 8;

  private static final int STATE_INVALID = 0;
  private static final int STATE_VALID = 1;

  public OBPPhyAddrCache(Comm cacheData) {
    this.cacheData = cacheData;
    checkVersion();
  }

  /**
   * Example: a stored version 0 sets checked and reinitializes; version 2 clears checked; a read
   * error also clears checked, so the next call tries again.
   */
  private void checkVersion() {
    try {
      int version = cacheData.getInt(VERSION_OFFSET);
      if (version > EXPECTED_VERSION) {
        // not support this version
        checked = false;
      } else if (version < EXPECTED_VERSION) {
        checked = true;
        initialize();
      } else {
        // will use this version
        checked = true;
      }
    } catch (CommException ce) {
      Chassis.logErrorSCProc("Sram access error: " + ce);
      checked = false;
    }
  }

  /**
   * Afterwards isValid is false until cacheAddress runs; a CommException from these writes reaches
   * the caller.
   */
  public void initialize() throws CommException {
    if (!checked)
      checkVersion();
    if (checked) {
      cacheData.setInt(VERSION_OFFSET, EXPECTED_VERSION);
      cacheData.setInt(STATE_OFFSET, STATE_INVALID);
      cacheData.setLong(PHY_ADDR_OFFSET, 0L);
    }
  }

  /**
   * Returns 0 when the version is unsupported or the read fails, the same as a stored address of
   * 0, so only isValid tells a real address from these cases.
   */
  public long getAddress() {
    long addr = 0;

    try {
      if (!checked)
        checkVersion();
      if (checked) {
        addr = cacheData.getLong(PHY_ADDR_OFFSET);
      }
    } catch (CommException ce) {
      Chassis.logErrorSCProc("Sram access error: " + ce);
    }

    return addr;
  }

  // Check state, if valid -- true; otherwise false
  public boolean isValid() {
    if (!checked)
      checkVersion();
    if (!checked)
      return false;

    try {
      int state = cacheData.getInt(STATE_OFFSET);
      return state == STATE_VALID;
    } catch (CommException ce) {
      Chassis.logErrorSCProc("Sram access error: " + ce);
    }

    return false;
  }

  // Update the address and set the state to VALID
  public void cacheAddress(long addr) {
    try {
      if (!checked)
        checkVersion();
      if (checked) {
        // The address is written before the state, so state valid is set only after the address
        // write succeeded; a failed address write leaves the earlier state unchanged.
        cacheData.setLong(PHY_ADDR_OFFSET, addr);
        cacheData.setInt(STATE_OFFSET, STATE_VALID);
      }
    } catch (CommException ce) {
      Chassis.logErrorSCProc("Sram access error: " + ce);
    }
  }
}
