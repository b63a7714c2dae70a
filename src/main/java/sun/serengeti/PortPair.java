/*
 * Holds the board, instance and port numbers for both ends of an L1-L2 link, plus the asic at each
 * end and a test state that starts as NOT_TESTED.
 */
package sun.serengeti;

/**
 * An L1-L2 port pair. 
 */
public class PortPair implements TestStates{
    public int l2Board;
    public int l2Inst;
    public int l2Port;
    public int l1Board;
    public int l1Inst;
    public int l1Port;
    public Asic l2Asic;
    public Asic l1Asic; 
    private int testState;

    public PortPair(int l1Board, int l1Inst, int l1Port, 
		 int l2Board, int l2Inst, int l2Port) {
        this.l2Board = l2Board;
        this.l2Inst = l2Inst;
        this.l2Port = l2Port;
        this.l1Board = l1Board;
        this.l1Inst = l1Inst;
        this.l1Port = l1Port;
	setTestStatus(NOT_TESTED);
    }
  
    public PortPair(int l1Board, int l1Port, 
		 int l2Board, int l2Port) {
	// This form uses instance 0 on both ends.
	this(l1Board, 0, l1Port, l2Board, 0, l2Port);
    }

    public int getTestStatus() {
	return testState;
    }

    public boolean isAccessible() {
	// Every state except FAILED_TEST, NOT_TESTED included, counts as accessible.
	if (testState == FAILED_TEST)
	    return false;
	else
	    return true;
    }

    // accepts test states 0 through 6 only
    public void setTestStatus(int status) {
	// An out-of-range value is ignored silently and the previous state stays.
	if (status < MIN_TEST_STATE || status > MAX_TEST_STATE)
            return;
	testState = status;
    }
  
}
