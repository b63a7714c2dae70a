/*
 * Test-state codes run from 0 to 6, bounded inclusively by MIN_TEST_STATE and MAX_TEST_STATE,
 * alongside accessors for an object's state and accessibility.
 */
package sun.serengeti;

public interface TestStates {
  public static final int NOT_TESTED    = 0; 
  public static final int UNDER_TEST    = 1; 
  public static final int PASSED_TEST   = 2; 
  public static final int DEGRADED_TEST = 3; 
  public static final int UNUSABLE_TEST = 4; 
  public static final int FAILED_TEST   = 5;
  public static final int DISABLED_TEST = 6;
  public static final int MIN_TEST_STATE = 0;
  public static final int MAX_TEST_STATE = 6;

  public int getTestStatus();
  public void setTestStatus(int status);
  public boolean isAccessible();
}
