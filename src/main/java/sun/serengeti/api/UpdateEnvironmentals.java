/*
 * Thin static entry points to EnvironmentalDB; invoke and update both end in
 * EnvironmentalDB.update, and its checked exceptions pass straight to the caller.
 */
package sun.serengeti.api;

import sun.serengeti.FailedHwException;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.environ.EnvironmentalDB;

public class UpdateEnvironmentals {

  public static void invoke() throws HpuFailedException, FailedHwException,
		IllegalParameterException
  {
    update();
  }
                                                 
  private static void update() throws HpuFailedException, FailedHwException,
		IllegalParameterException
  {
     EnvironmentalDB.update();
  }
                                                
  public static void updateAll() throws HpuFailedException, FailedHwException,
		IllegalParameterException
  {
     EnvironmentalDB.updateAll();
  }

  /**
   * Declares no checked exceptions, unlike the other entry points.
   */
  public static void updateSeproms()
  {
     EnvironmentalDB.updateSeproms();
  }
}
