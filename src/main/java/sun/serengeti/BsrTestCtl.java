package sun.serengeti;

/**
    All classes with BsrTest cap should implement this interface
*/

public interface BsrTestCtl
{
    // Board bit positions
    public static final int WCI_BIST_STAT = 0;
    /**
     * Bit positions within the status word; BOARD_BTEST_STAT shares position 2 with
     * SRAM_BIST_STAT.
     */
    public static final int WCI_BTEST_STAT = 1;
    public static final int SRAM_BIST_STAT = 2;
    /**
     * Link results start at bit 3, one bit per link after it.
     */
    public static final int LINK_BTEST_STAT_OFFSET = 3;

    public static final int BOARD_BTEST_STAT = 2;

    public static final int MAX_NUM_BIST_STAT = 9;

    int BIST_TESTED    = 1;
    int BIST_UNTESTED   = 2;
    /**
     * Zero means no result has been recorded yet.
     */
    byte BIST_UNKNOWN = (byte)0;

    /**
     * These match the values in BsrTest, so results from either can be compared directly.
     */
    byte TEST_PASS = 1;
    byte TEST_FAIL = 2;
    byte NOT_TESTED = 0;

    /** Run Boundary Scan test
    */
    void testBtest() throws HpuFailedException;

    /** Retrieve Boundary Scan tested status
    */
    boolean isBistTested();

    /** Retrieve Boundary Scan test status
    */
    boolean isBoardBistPassed();

    /**
     * initialize Boundary Scan information
     */
    void bistStatusInit();


    /**
     * update Boundary Scan result for the board
     */
    void bistStatBoardUpdate(boolean testPassed);


    /**
     * update Boundary Scan for WCI metal layer testing
     */
    void bistStatWciUpdate(int wci, boolean scan, boolean testPassed);

    /**
     * update Boundary Scan for WCI <--> Link interface testing
     */
    void bistStatLinkUpdate(int wci, int link, boolean testPassed);

    /**
     * update Boundary Scan for DMShell <--> SRAM(tag,data) interface testing
     */
    void bistStatSramUpdate(int sram, boolean testPassed);

    /**
     * write to Board SPD for permanent storage
     */
    void updateBistStatusToSpd();


    /**
     * dump Boundary Scan test results to message window
     */
    void dumpBistStatus();

    /**
     * convert a boundary scan status value to a string
     */
    String getBistStatusString(byte bistStat);
}
