/*
 * Adapts an LpostTarget to the debugger's AddressSpace for one fixed ASI: each byte, short, int
 * and long read or write passes the address plus the stored ASI to the matching target call, and
 * any TargetException from the target propagates unchanged.
 */
package sun.serengeti.lpostdb;

import sun.debugger.AddressSpace;
import sun.debugger.TargetException;

public class AsiAddressSpace extends AddressSpace {
  private int asi;
  private LpostTarget target;

  /**
   * No method here changes either value, so a separate instance is needed for each ASI.
   */
  public AsiAddressSpace(int asi, LpostTarget target) {
    this.asi = asi;
    this.target = target;
  }

  public byte readByte(long addr) throws TargetException {
    return target.readAsiByte(addr, asi);
  }

  public short readShort(long addr) throws TargetException {
    return target.readAsiShort(addr, asi);
  }

  public int readInt(long addr) throws TargetException {
    return target.readAsiInt(addr, asi);
  }

  public long readLong(long addr) throws TargetException {
    return target.readAsiLong(addr, asi);
  }

  public void writeByte(long addr, byte val) throws TargetException {
    target.writeAsiByte(addr, asi, val);
  }

  public void writeShort(long addr, short val) throws TargetException {
    target.writeAsiShort(addr, asi, val);
  }

  public void writeInt(long addr, int val) throws TargetException {
    target.writeAsiInt(addr, asi, val);
  }

  public void writeLong(long addr, long val) throws TargetException {
    target.writeAsiLong(addr, asi, val);
  }
}
