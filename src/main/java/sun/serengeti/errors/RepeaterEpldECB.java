/*
 * Error control block that ties an error descriptor to a repeater EPLD and renders it through
 * RepeaterEpld decoding.
 */
package sun.serengeti.errors;

import sun.serengeti.Epld;
import sun.serengeti.RepeaterEpld;

public class RepeaterEpldECB extends ErrorControlBlock {

  public Epld epld;

  public RepeaterEpldECB(ErrorDescriptor error, Epld epld) {

    super(error);
    this.epld = epld;
    hwName = epld.hwPathname(false);
    displayable = true;
  }

  public String display() {

    StringBuffer sb = new StringBuffer();

    sb.append(getPrefix());
    // Both this and getMask cast error to EpldError, so any other descriptor type throws
    // ClassCastException.
    sb.append(RepeaterEpld.decodeErrors(
      ((EpldError)error).reg, ((EpldError)error).val, true));

    return sb.toString();
  }

  /**
   * Return the bitmask for this particular error.
   */
  public int getMask() {
    return RepeaterEpld.getMask(((EpldError)error).val);
  }
}
