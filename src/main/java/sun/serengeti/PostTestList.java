package sun.serengeti;

/**
 * Walks the POST test list (phases, test lists, test records and sub-tests).
 */
public class PostTestList {
    /**
     * Holds the test-list tables that PostTestListCommon.getCommonData returns for this flash.
     * Each table uses -1 to mark the end of entries at its level.
     */
    private PostTestListCommon common;
    private int minPhase;
    private int maxPhase;

    private int curPhaseId;
    private int curTestListId;
    private int curTestRecId;
    private int curSubTestRecId;
    private SysBdFlash fprom;


    /**
     * Possible levels of test
     */
    public static final int FIRST_CPU_TEST		    = 0;
    public static final int LAST_CPU_TEST		    = 4;
    public static final int FIRST_IO_TEST		    = 0;
    public static final int LAST_IO_TEST		    = 1;
    public static final int FIRST_DOMAIN_TEST		    = 5;
    public static final int LAST_DOMAIN_TEST		    = 6;
    public static final int FIRST_GLOBAL_DOMAIN_TEST	    = 7;
    public static final int LAST_GLOBAL_DOMAIN_TEST	    = 7;


    /**
     * Bit mask tested against testFlag in isScCode.
     */
    public static final int SC_CODE		            = 2;

    /**
     * Possible test IDs
     */
    public static final int PRO_POR_ID	    = 1;
    public static final int POR_ID	    = 2;
    public static final int EPI_POR_ID	    = 3;
    public static final int PRO_CPU_ID	    = 10;
    public static final int BCPU_ID	    = 11;
    public static final int EMMU_ID	    = 12;
    public static final int FPU_ID	    = 13;
    public static final int EPI_CPU_ID	    = 14;
    public static final int PRO_BECACHE_ID  = 20;
    public static final int BECACHE_ID	    = 21;
    public static final int EPI_BECACHE_ID  = 22;
    public static final int PRO_FECACHE_ID  = 30;
    public static final int FECACHE_ID	    = 31;
    public static final int EPI_FECACHE_ID  = 32;
    public static final int PRO_FCPU_ID	    = 40;
    public static final int FCPU_ID	    = 41;
    public static final int EPI_FCPU_ID	    = 42;
    public static final int PRO_MCONFIG_ID  = 50;
    public static final int MCONFIG_ID	    = 51;
    public static final int EPI_MCONFIG_ID  = 52;
    public static final int PRO_MEM_ID	    = 60;
    public static final int MEM_ID	    = 61;
    public static final int EPI_MEM_ID	    = 62;
    public static final int PRO_ACPU_ID	    = 70;
    public static final int ACPU_ID	    = 71;
    public static final int EPI_ACPU_ID	    = 72;
    public static final int PRO_CPU_ECC_ID  = 73;
    public static final int CPU_ECC_ID	    = 74;
    public static final int EPI_CPU_ECC_ID  = 75;
    public static final int PRO_SYS_ID	    = 80;
    public static final int SYS_ID	    = 81;
    public static final int EPI_SYS_ID	    = 82;
    public static final int PRO_BD_MEM_INTLV_ID   = 87;
    public static final int BD_MEM_INTLV_ID   = 88;
    public static final int EPI_BD_MEM_INTLV_ID   = 89;
    public static final int PRO_DOM_ID	    = 90;
    public static final int DOM_ID	    = 91;
    public static final int EPI_DOM_ID	    = 92;
    public static final int PRO_DOM_BAS_ID  = 100;
    public static final int DOM_BAS_ID	    = 101;
    public static final int EPI_DOM_BAS_ID  = 102;
    public static final int PRO_DOM_ADV_ID  = 110;
    public static final int DOM_ADV_ID	    = 111;
    public static final int EPI_DOM_ADV_ID  = 112;
    public static final int PRO_DOM_STICK_ID  = 120;
    public static final int DOM_STICK_ID    = 121;
    public static final int EPI_DOM_STICK_ID  = 122;
    public static final int PRO_DOM_VER_STICK_ID   = 130;
    public static final int DOM_VER_STICK_ID	   = 131;
    public static final int EPI_DOM_VER_STICK_ID   = 132;
    public static final int PRO_SCHIZO_ID   = 150;
    public static final int SCHIZO_BAS_ID   = 151;
    public static final int SCHIZO_FUNC_ID  = 152;
    public static final int EPI_SCHIZO_ID   = 153;
    public static final int PRO_SCH_ECC_ID  = 154;
    public static final int SCH_ECC_ID	    = 155;
    public static final int EPI_SCH_ECC_ID  = 156;
    public static final int PRO_SBBC_ID	    = 160;
    public static final int SBBC_BAS_ID	    = 161;
    public static final int EPI_SBBC_ID	    = 162;
    public static final int PRO_WCI_BASIC_ID  = 170;
    public static final int WCI_BASIC_ID    = 171;
    public static final int EPI_WCI_BASIC_ID  = 172;
    public static final int PRO_WCI_NORMAL_ID  = 173;
    public static final int WCI_NORMAL_ID   = 174;
    public static final int EPI_WCI_NORMAL_ID  = 175;
    public static final int PRO_WCI_MULTISLICE_ID  = 176;
    public static final int WCI_MULTISLICE_ID	   = 177;
    public static final int EPI_WCI_MULTISLICE_ID  = 178;
    public static final int PRO_WCI_TEARDOWN_ID    = 180;
    public static final int WCI_TEARDOWN_ID	   = 181;
    public static final int EPI_WCI_TEARDOWN_ID    = 182;
    public static final int WCI_CLUSTER_BAS_ID     = 210;
    public static final int WCI_CLUSTER_DATA_ID    = 211;
    public static final int WCI_CLUSTER_ADDR_ID    = 212;
    public static final int WCI_LINK_LPBK_ID       = 213;
    public static final int WCI_ALL_LPBK_ID        = 214;
    public static final int PRO_GLOBAL_DOM_ID      = 220;
    public static final int GLOBAL_DOM_ID          = 221;
    public static final int EPI_GLOBAL_DOM_ID      = 222;


    /* Native methods */
    public native static int checkSum(int data, int len, int actual_len);

    /**
     * Constructor
     */
    public PostTestList (SysBdFlash _fprom) throws CommException{
	fprom = _fprom;

	curSubTestRecId = 0;
	curTestRecId    = 0;
	curTestListId	= 0;
	curPhaseId	= 0;

	common = PostTestListCommon.getCommonData(fprom);
    }

    
    public int getImageSize() {
	return common.postImageSize;
    }

    /**
     * To print test name of test list that is used for now
     */
    public void prtTestName () {
	int		i,j,k,l;

	StdIO.println ("Start to test ......");

	// Up to 10 phases with 5 test lists each. A -1 address marks the end of the phase list or of a
	// test list.
	for (i = 0; i < PostTestListCommon.MAX_PHASE_NUM; i ++) {
	    if (common.phaseTestListAddr[i] == -1) {
		break;
	    }

	    StdIO.println ("phase " + i + " " + common.phaseName[i] +
		" address is " + Format.padx (common.phaseTestListAddr[i]));

	    for (j = 0; j < PostTestListCommon.MAX_TESTLIST_NUM; j ++) {
		if (common.testListAddr[i][j] == -1) {
		    break;
		}

		StdIO.println ("testlist " + j + " address is " + 
		    	Format.padx (common.testListAddr[i][j]));
	    }
	}

	// This walk covers all 10 by 5 slots, even past the -1 end marker found above. Within each
	// slot it stops at -1, for up to 5 tests and 37 subtests.
	for (i = 0; i < PostTestListCommon.MAX_PHASE_NUM; i ++) {
	    for (j = 0; j < PostTestListCommon.MAX_TESTLIST_NUM; j ++) {
		for (k = 0; k < PostTestListCommon.MAX_TESTREC_NUM; k ++) {
		    if (common.testId[i][j][k] == -1) {
			break;
		    }

		    StdIO.println ("  Test " + common.testId[i][j][k] + " : " +
			  common.testName[i][j][k]);

		    for (l = 0; l < PostTestListCommon.MAX_SUBTESTREC_NUM; l ++) {
			if (common.subtestId[i][j][k][l] == -1) {
			    break;
			}
			StdIO.println ("    Subtest " + common.subtestId[i][j][k][l] +
						      " : " +
			     common.subtestName[i][j][k][l]);
			StdIO.println ("    Subtest code "+ 
			    common.subtestCode[i][j][k][l]);
		    }

	        }
	    }
	}

	StdIO.println ("Finish test!");
    }

    /**
     * To copy the POST image from FPROM into an array
     */
    public int[] copyProm() {
	int postImage[];
        Domain domain = fprom.sbbcGroup.safariGroup.getDomain();

        // A size of zero means the common data has no image size yet, so nothing is copied.
        if (common.postImageSize == 0) {
            domain.logWarningPOST("Post Image Size is not loaded yet. Power cycle IO board.");
            return null;
        } else {
	    try {
	       // The buffer holds postImageSize ints, which is why the warning reports four times that
	       // count as bytes.
	       postImage = new int[common.postImageSize];
	    } catch (OutOfMemoryError oome) {
	       domain.logWarningPOST("Not enough memory to allocate buffer of " + (common.postImageSize*4) + " bytes.");
               return null;
	    }

	    // The console lock keeps the window stable between the copy and the error check.
	    synchronized (ScSbbcAsic.getInstance().consoleLock) {
		try {
		    int offset = fprom.regs.setupWindow(0);
		    common.copyProm(offset+fprom.postImageOffset, postImage);
		    // The error check uses the image start address masked to its low 26 bits, the same as
		    // in other SRAM checks.
		    offset = (offset + fprom.postImageOffset) & 0x3ffffff;
		    fprom.regs.checkForErrors(offset);
		} catch (CommException ce) {
		    StdIO.println(ce.toString());
		    return null;
		}
	    }
    
            return postImage;
        }
    }


    /**
     * To print the name of all phases from the minimum to the maximum phase
     */
    public void prtPhaseName() {
	int		i;

	// The range is inclusive of maxPhase. Both bounds come from the setters with no range check,
	// so values outside 0 to 9 overflow the array.
	for (i = minPhase; i <= maxPhase; i++) {
	    if (common.phaseName[i] == null) {
		StdIO.println("Phase " + i + " is empty");
	    } else {
		StdIO.println("\t" + i + ": " + common.phaseName[i]);
	    }
	}
    }

    /**
     * To print the name of all test lists that is used in the given phase
     */
    public void prtTestListName (int phaseId) {
	int		i;
	// Only record 1 of each list is checked and printed, so a list whose record 1 is -1 ends the
	// listing early.
	int		testRecId = 1;

	for (i = 0; i < PostTestListCommon.MAX_TESTLIST_NUM; i ++) {
	    if (common.testId[phaseId][i][testRecId] == -1) {
		break;
	    }

	    StdIO.println ("\t" + i + ": " + common.testName[phaseId][i][testRecId]);
	}

    }

    /**
     * To print the name of all test records that is used current test list
     */
    public void prtTestRecName (int phaseId, int testListId) {
	int		i;

	for (i = 0; i < PostTestListCommon.MAX_TESTREC_NUM; i ++) {
	    if (common.testId[phaseId][testListId][i] == -1) {
		break;
	    }

	    StdIO.println ("\t" + i + ": " + common.testName[phaseId][testListId][i]);
	}
    }

    /**
     * To print the name of all sub-test records that is used in the given test record
     */
    public void prtSubTestRecName (int phaseId, int testListId, int testRecId) {
	int		i;

	for (i = 0; i < PostTestListCommon.MAX_SUBTESTREC_NUM; i ++) {
	    if (common.subtestId[phaseId][testListId][testRecId][i] == -1) {
		break;
	    }

	    StdIO.println ("\t" + i + ": " + 
		common.subtestName[phaseId][testListId][testRecId][i]);
	}
    }

    /**
     * To reset current phase ID to be the first phase
     */
    public void resetPhaseId () {
	curPhaseId = 0;
    }

    /**
     * To reset current test list ID to be the first test list
     */
    public void resetTestListId () {
	curTestListId = 0;
    }

    /**
     * To reset current test record ID to be the first test record
     */
    public void resetTestRecId () {
	curTestRecId = 0;
    }

    /**
     * To reset current subtest record ID to be the first test record
     */
    public void resetSubTestRecId () {
	curSubTestRecId = 0;
    }

    /**
     * To set current phase ID to one specified
     */
    public void setPhaseId (int phaseId) throws ArrayIndexOutOfBoundsException {
	// Phase IDs must be in 0 to 9, test list and record IDs in 0 to 4, and subtest IDs in 0 to 36.
	// These match the table dimensions.
	if (phaseId >= PostTestListCommon.MAX_PHASE_NUM) {
	    throw new ArrayIndexOutOfBoundsException("Phase ID too big");
	} else if (phaseId < 0) {
	    throw new ArrayIndexOutOfBoundsException("Phase ID < 0");
	}

	curPhaseId = phaseId;
    }

    /**
     * To set current test list ID to one specified
     */
    public void setTestListId (int testListId) throws ArrayIndexOutOfBoundsException {
	if (testListId >= PostTestListCommon.MAX_TESTLIST_NUM) {
	    throw new ArrayIndexOutOfBoundsException("Test list ID too big");
	} else if (testListId < 0) {
	    throw new ArrayIndexOutOfBoundsException("Test list ID < 0");
	}

	curTestListId = testListId;
    }

    /**
     * To set current test record ID to one specified
     */
    public void setTestRecId (int testRecId) throws ArrayIndexOutOfBoundsException {
	if (testRecId >= PostTestListCommon.MAX_TESTREC_NUM) {
	    throw new ArrayIndexOutOfBoundsException("Test record ID too big");
	} else if (testRecId < 0) {
	    throw new ArrayIndexOutOfBoundsException("Test record ID < 0");
	}

	curTestRecId = testRecId;
    }

    /**
     * To set current sub-test record ID to one specified
     */
    public void setSubTestRecId (int subTestRecId) throws ArrayIndexOutOfBoundsException {
	if (subTestRecId >= PostTestListCommon.MAX_SUBTESTREC_NUM) {
	    throw new ArrayIndexOutOfBoundsException("SubTest record ID too big");
	} else if (subTestRecId < 0) {
	    throw new ArrayIndexOutOfBoundsException("SubTest record ID < 0");
	}

	curSubTestRecId = subTestRecId;
    }

    /**
     * To check if current phase the first phase
     */
    public boolean isFirstPhase () {
	if (curPhaseId == 0) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * To check if current phase is the last phase
     */
    public boolean isLastPhase () {
	// A phase counts as the last one when its first test slot is -1, so the check is true one step
	// past the final real phase.
	if (common.testId[curPhaseId][0][0] == -1) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * To check if current test list is the last test list
     */
    public boolean isLastTestList () {
	if (common.testId[curPhaseId][curTestListId][0] == -1) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * To check if current test record is the last test record
     */
    public boolean isLastTestRecord () {
	if (common.testId[curPhaseId][curTestListId][curTestRecId] == -1) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * To check if current sub-test record is the last one
     */
    public boolean isLastSubTestRecord () {
	if (common.subtestId[curPhaseId][curTestListId][curTestRecId][curSubTestRecId] == 
	     			-1) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * To advance to the next phase
     */
    public void nextPhase () {
	// The next methods do no bounds check. Callers must test the matching isLast method first, or
	// later lookups can go out of range.
	curPhaseId ++;
    }

    /**
     * To advance to the next test list
     */
    public void nextTestList () {
	curTestListId ++;
    }

    /**
     * To advance to the next test record
     */
    public void nextTestRecord () {
	curTestRecId ++;
    }

    /**
     * To advance to the next sub-test record
     */
    public void nextSubTestRecord () {
	curSubTestRecId ++;
    }

    /**
     * To get the current phase id
    */
    public int getCurPhaseId(){
	return curPhaseId;
    } 

    /**
     * To get the current TestList id
    */
    public int getCurTestListId(){
	return curTestListId;
    }
     
    /**
     * To get the current TestRecord id
    */
    public int getCurTestRecId(){
	return curTestRecId;
    }

    /**
     * To get the current SubTestRecord id
    */
    public int getCurSubTestRecId(){
	return curSubTestRecId;
    }

    /**
     * To get the current test ID
     */
    public int getTestRecId () {
	return common.testId[curPhaseId][curTestListId][curTestRecId];
    }

    /**
     * To get the current sub-test ID
     */
    public int getSubTestRecId () {
	return common.subtestId[curPhaseId][curTestListId][curTestRecId][curSubTestRecId];
    }

    /**
     * To get the address of current phase test list
     */
    public int getPhaseTestListAddr () {
	return common.phaseTestListAddr[curPhaseId];
    }

    /**
     * To get the address of current test list
     */
    public int getTestListAddr () {
	return common.testListAddr[curPhaseId][curTestListId];
    }

    /**
     * To get the address of current test record
     */
    public int getTestRecAddr () {
	return common.testRecAddr[curPhaseId][curTestListId][curTestRecId];
    }

    /**
     * To get the address of current sub-test record
     */
    public int getSubTestRecAddr () {
	return common.subtestRecAddr[curPhaseId][curTestListId][curTestRecId][curSubTestRecId];
    }

    /**
     * To get the name of current phase
     */
    public String getCurPhaseName () {
	return common.phaseName[curPhaseId];
    }

    /**
     * To get the name of current test
     */
    public String getCurTestName () {
	return common.testName[curPhaseId][curTestListId][curTestRecId];
    }

    /**
     * To get the name of current sub-test
     */
    public String getCurSubTestName () {
	return common.subtestName[curPhaseId][curTestListId][curTestRecId][curSubTestRecId];
    }

    /**
     * To get the max test time of the current test
     */
    public int getCurMaxTestTime () {
	return common.maxTestTime[curPhaseId][curTestListId][curTestRecId];
    }

    /**
     * To get the max sub-test time of the current sub-test
     */
    public int getCurMaxSubTestTime () {
	return common.maxSubtestTime[curPhaseId][curTestListId][curTestRecId][curSubTestRecId];
    }

    /**
     * To get the current phase level
     */
    public int getCurPhaseLevel () {
	return common.phaseLev[curPhaseId];
    }

    /**
     * To get the current test level
     */
    public int getCurTestLevel () {
	return common.testLev[curPhaseId][curTestListId][curTestRecId];
    }

    /**
     * To get the current sub-test level
     */
    public int getCurSubTestLevel () {
	return common.subtestLev[curPhaseId][curTestListId][curTestRecId][curSubTestRecId];
    }

    /**
     * To get the minimum phase level
     */
    public int getMinPhase () {
	return minPhase;
    }

    /**
     * To set the minimum phase level
     */
    public void setMinPhase (int min) {
	this.minPhase = min;
    }

    /**
     * To get the maximum phase level
     */
    public int getMaxPhase () {
	return maxPhase;
    }

    /**
     * To set the maximum phase level
     */
    public void setMaxPhase (int max) {
	this.maxPhase = max;
    }

    /**
     * To get current test flag
     */
    public int getTestFlag () {
	return common.testFlag[curPhaseId][curTestListId][curTestRecId];
    }

    /**
     * To check if current test is sc code or not
     */
    public boolean isScCode () {
	if ((common.testFlag[curPhaseId][curTestListId][curTestRecId] & SC_CODE) != 0) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * To check if the test is only for CPU board tests
     * @param testId ID of the test
     * @return boolean on if the test is only for CPU board tests
     */
    public static boolean isCpuBoardTest (int testId) {
	// CPU board tests are IDs 1 through 89, which is everything below PRO_DOM_ID.
	return (testId >= PostTestList.PRO_POR_ID && testId < PostTestList.PRO_DOM_ID);
    }
}
