/*
 * Abstract base for link errors that adds the reporting Asic and the other slot number to
 * ErrorDescriptor; subclasses only forward to its constructors.
 */
package sun.serengeti.errors;

import sun.serengeti.Asic;

public abstract class SafLinkError extends ErrorDescriptor {

  public int otherSlot;
  public Asic asic;

  public SafLinkError(int origin, Asic asic, int otherSlot) {
    // With no data words given, -1 fills data1 through data3.
    super(origin, -1, -1, -1);
    this.otherSlot = otherSlot;
    this.asic = asic;
  }

  public SafLinkError(int origin, int data1, int data2, int data3, 
    Asic asic, int otherSlot) {
    super(origin, data1, data2, data3);
    this.asic = asic;
    this.otherSlot = otherSlot;
  }

  public SafLinkError(int origin, int data1, int data2, int data3, int data4, 
    Asic asic, int otherSlot) {
    super(origin, data1, data2, data3, data4);
    this.asic = asic;
    this.otherSlot = otherSlot;
  }
}
