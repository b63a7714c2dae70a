/*
 * Walks the user through nested console menus: phase, test list, test record, then an optional
 * subtest. Each choice is recorded on the shared PostTestList, so its current-id and address
 * getters describe the pick afterwards. Each level returns true to end the whole selection and
 * false to go back to the menu above. select is the public entry and resets both flags first.
 */
package sun.serengeti.lpostdb;

import java.io.IOException;

import sun.serengeti.PostTestList;
import sun.serengeti.StdIO;

/*
 * Allow the user to select a test (or subtest) to execute
 */

public class TestSelector {

/**
 * Set true only when a test record has been accepted, including when the subtest menu ends on an
 * input error. An interrupt at the test-record or test-list menu returns with it still false.
 */
private boolean testSelected;
private boolean subTestSelected;
protected PostTestList postTestList;

    public TestSelector(PostTestList postTestList) {
        this.postTestList = postTestList;
    }

    public int getCurPhase() {
        return postTestList.getCurPhaseId();
    }

    public long getPrecAddr() {
        return postTestList.getPhaseTestListAddr();
    }

    public long getTrecAddr() {
        return postTestList.getTestRecAddr();
    }

    public long getSrecAddr() {
        return postTestList.getSubTestRecAddr();
    }

    public boolean haveTest() {
        return testSelected;
    }

    public boolean haveSubTest() {
        return subTestSelected;
    }


/**
 * Numeric input picks a subtest, 'a' takes the whole record and 'q' goes back. An out-of-range id
 * is caught by setting it and then testing isLastSubTestRecord, which re-prompts. Read errors and
 * interrupts return true, ending selection with the record already chosen.
 */
private boolean selectSubTestRec() {
    String line;

    while (true) {
        StdIO.println();
        postTestList.prtSubTestRecName(postTestList.getCurPhaseId(),
                                       postTestList.getCurTestListId(),
                                       postTestList.getCurTestRecId());
        StdIO.println("\ta: Select the whole test record");
        StdIO.println("\tq: Return");
        StdIO.print("Select to run a subtest record: ");
        try {
            line = StdIO.readLine().toLowerCase();
        }catch (IOException e) {
            return true;
        }catch (InterruptedException e) {
            StdIO.println("TestSelector.selectSubTestRec: " + e);
            return true;
        }
        // Only the first character picks a command, so any line starting with q or a counts.
        // Numbers use the whole line, so 3x is rejected.
        if (line == null || line.length() == 0) continue;
        char ans = line.charAt(0);

        switch (ans) {
            case 'q':                   // Quit - return
                subTestSelected = false;
                return false;
            case 'a':                   // All - select the test without a subtest
                subTestSelected = false;
                return true;
            default:                    // select a subtest
                try {
                    int subTestId;

                    subTestId = Integer.parseInt(line);
                    postTestList.setSubTestRecId(subTestId);
                    if (!postTestList.isLastSubTestRecord()) {
                        subTestSelected = true;
                        return true;
                    } else {
                        StdIO.println("No such subtest record");
                    }
                }catch (ArrayIndexOutOfBoundsException e) {
                    StdIO.println(e.getMessage());
                }catch (NumberFormatException e) {
                    StdIO.println(e.getMessage());
                }
                break;
        }
    } // while
}

/**
 * A valid record opens the subtest menu; if that menu returns false, the record list is shown
 * again.
 */
private boolean selectTestRec() throws IOException {
    String line;
    while (true) {
        StdIO.println();
        postTestList.prtTestRecName(postTestList.getCurPhaseId(),
                                    postTestList.getCurTestListId());
        StdIO.println("\tq: Return");
        StdIO.print("Select a test record: ");
        try {
            line = StdIO.readLine().toLowerCase();
        }catch (InterruptedException e) {
            StdIO.println("TestSelector.selectTestRec: " + e);
            return true;
        }
        if (line == null || line.length() == 0) continue;
        char ans = line.charAt(0);
        switch (ans) {
            case 'q':
                testSelected = false;
                return false;
            default:
                try {
                    int testRecId;

                    testRecId = Integer.parseInt(line);
                    postTestList.setTestRecId(testRecId);
                    if (!postTestList.isLastTestRecord()) {
                        if (selectSubTestRec()) {
                            testSelected = true;
                            return true;
                        }
                    } else {
                        StdIO.println("No such test record");
                    }
                }catch (ArrayIndexOutOfBoundsException e) {
                    StdIO.println(e.getMessage());
                }catch (NumberFormatException e) {
                    StdIO.println(e.getMessage());
                }
                break;
        }
    } // while
}



/**
 * Follows the same pattern one level up: a valid list opens selectTestRec, and only a true from it
 * ends the selection. Quitting returns to the phase menu.
 */
private boolean selectTestList() throws IOException {
    String line;
    while (true) {
        StdIO.println();
        postTestList.prtTestListName(postTestList.getCurPhaseId());
        StdIO.println("\tq: Return");
        StdIO.print("Select a test list: ");
        try {
            line = StdIO.readLine().toLowerCase();
        }catch (InterruptedException e) {
            StdIO.println("LpostTarget.selectTestList: " + e);
            return true;
        }
        if (line == null || line.length() == 0) continue;
        char ans = line.charAt(0);
        switch (ans) {
            case 'q':
                return false;
            default:
                try {
                    int testListId;

                    testListId = Integer.parseInt(line);
                    postTestList.setTestListId(testListId);
                    if (!postTestList.isLastTestList()) {
                        if (selectTestRec()) {
                            return true;
                        }
                    } else {
                        StdIO.println("No such test list");
                    }
                }catch (ArrayIndexOutOfBoundsException e) {
                    StdIO.println(e.getMessage());
                }catch (NumberFormatException e) {
                    StdIO.println(e.getMessage());
                }
                break;
        }
    } // while
}




/**
 * The phase comes from the first character alone, so 12 selects phase 1. It must lie within the
 * list's min and max phase, which debugTest sets to the CPU test range. Quitting here returns with
 * nothing selected.
 */
public void select() throws IOException {
    String line;
    int minPhaseId = postTestList.getMinPhase();
    int maxPhaseId = postTestList.getMaxPhase();

    testSelected = false;
    subTestSelected = false;
    while (true) {
        StdIO.println();
        postTestList.prtPhaseName();
        StdIO.println("\tq: Return");
        StdIO.print("Select a phase: ");
        try {
            line = StdIO.readLine().toLowerCase();
        }catch (InterruptedException e) {
            StdIO.println("TestSelector.select: " + e);
            return;
        }
        if (line == null || line.length() == 0) continue;
        char ans = line.charAt(0);
        switch (ans) {
            case 'q':
                return;
            default:
                try {
                    int curPhaseId = Integer.parseInt(String.valueOf(ans));
                    if (curPhaseId < minPhaseId || curPhaseId > maxPhaseId) {
                        StdIO.println("Invalid choice");
                        continue;
                    }
                    postTestList.setPhaseId(curPhaseId);
                    if (selectTestList()) {
                        StdIO.println();
                        return;
                    }
                }catch (ArrayIndexOutOfBoundsException e) {
                    StdIO.println(e.getMessage());
                }catch (NumberFormatException e) {
                    StdIO.println("Invalid phase");
                }
                break;
        }
    } // while
}

} // class TestSelector
