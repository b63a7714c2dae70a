/*
 * Link-error type whose constructors forward all arguments unchanged to SafLinkError; unlike
 * L1LinkError it keeps the inherited toString.
 */
package sun.serengeti.errors;

import sun.serengeti.Asic;

public class L2LinkError extends SafLinkError {

  public L2LinkError(int origin, Asic asic, int otherSlot) {
    super(origin, asic, otherSlot);
  }

  public L2LinkError(int origin, int data1, int data2, int data3, 
    Asic asic, int otherSlot) {
    super(origin, data1, data2, data3, asic, otherSlot);
  }

  public L2LinkError(int origin, int data1, int data2, int data3, int data4, 
    Asic asic, int otherSlot) {
    super(origin, data1, data2, data3, data4, asic, otherSlot);
  }
}
