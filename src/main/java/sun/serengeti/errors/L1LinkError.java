/*
 * Link-error type whose three constructors forward every argument unchanged to SafLinkError,
 * adding no state of its own.
 */
package sun.serengeti.errors;

import sun.serengeti.Asic;

public class L1LinkError extends SafLinkError {

  public L1LinkError(int origin, Asic asic, int otherSlot) {
    super(origin, asic, otherSlot);
  }

  public L1LinkError(int origin, int data1, int data2, int data3, 
    Asic asic, int otherSlot) {
    super(origin, data1, data2, data3, asic, otherSlot);
  }

  public L1LinkError(int origin, int data1, int data2, int data3, int data4, 
    Asic asic, int otherSlot) {
    super(origin, data1, data2, data3, data4, asic, otherSlot);
  }

  /**
   * Returns a fixed label only; origin, data words, asic and slot are not included.
   */
  public String toString() {
    return "L1LinkError.toString: ";
  }
}
