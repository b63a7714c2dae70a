package sun.serengeti;

/**
 * Reads a temperature from hardware, failing with FailedHwException.
 */
public interface Temperature {

  public int getTemp() throws FailedHwException;

  /**
   * @param controlCode is the thermal control code.
   */
  public int getTemp(int controlCode) throws FailedHwException;
}
