/*
 * Handles the lockstep shell command, which reports or sets lockstep mode for the 01 and 23 cpu
 * pairs of one board, or of every board found by PlaceHelper. invoke sends a bare command to
 * getLockStep for all boards and anything longer to doLockStep. doLockStep parses the board
 * argument (board, board:cpupair, or all) and calls getLockStep when only the board is given or
 * setLockStep when a mode follows. Both paths check the cpu pair and skip boards with no Hpu, and
 * in a domain shell they use checkBoard to limit work to boards in this shell's domain board list.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.Hpu;
import sun.serengeti.L1Hpu;
import sun.serengeti.LockStep;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.SpFmtPrint;

class  CliLockStep extends CliCmd {

    /**
     * Only the command name alone (length 1) takes the report-all path; every other argument
     * count, including a wrong one, is checked in doLockStep.
     */
    int invoke(String theArgs[])
        throws IOException {

        if (theArgs.length == 1) {
            // we've been invoked as:
            //
            // lockstep
            //
            // print all lockstep info for boards accessible to this shell
            //
            getLockStep(null, null);

        } else {
            // we've been invoked as:
            //
            // lockstep {<board>[:<cpupair>] | all}
            //
            // print lockstep info for the specified board and cpupair
            // cpupair is one of 01 or 23
            //
            // OR
            //
            // lockstep {<board>[:<cpupair>] | all} {on | off}
            //
            // turn on/off lockstep mode for the specified board
            //
            doLockStep(theArgs);
        }
        // Every call ends here with -13, whether the work succeeded or only an error message was
        // printed.
        return -13;
    }

    /**
     * Applies mode to the given board, or to every place from PlaceHelper.findPlaces when thePlace
     * is null. Nothing changes unless cpuPair is null, 01 or 23 and mode is exactly on or off.
     * These checks run before any board is touched, so one bad argument stops the whole command,
     * while failures for a single board are printed and the loop moves on.
     */
    private  void setLockStep(Place      thePlace,
                             String     cpuPair,
                             String     mode)
        throws IOException {

        Place[] myBoards = null;

        if (thePlace == null) {
            // !specified place -> set lockstep mode for all boards
            //
            myBoards = PlaceHelper.findPlaces(PlaceHelper.INCLUDE_FULL,true);
        } else {
            myBoards = new Place[1];
            myBoards[0] = thePlace;
        }

        if (cpuPair != null) {
            if (!cpuPair.equals("01") && !cpuPair.equals("23")) {
                println("Invalid cpu pair: " + cpuPair);
                return;
            }
        }

        if (mode == null || (!mode.equals("on") && !mode.equals("off"))) {
            println("Invalid lockstep mode: " +
                    "- should be either on or off");
            return;
        }

        //
        // Are we running in the default domain or in a user domain
        //
        boolean inUserDomain = false;
        if (isDomainShell()) {
            inUserDomain = true;
        }

        boolean tryDomain = true;
        // tryDomain is reset on each pass so that a board rejected by checkBoard does not block
        // later boards.
        for (int i = 0; i < myBoards.length; i++) {
            tryDomain = true;

            Place p = myBoards[i];
            Chassis.getNvciDomain(p);

            Hpu hpu = p.getHpu();
            // A place without an Hpu is reported as not present and skipped rather than ending the
            // loop.
            if (hpu == null) {
                println(p  + ": board not present");
                continue;
            }

            // 2: board is attached to a domain
            if (hpu.getCliState() == Hpu.CLI_ACTIVE) {
                println("Cannot set lockstep mode on board " + p +
                        " as it is active(attached) in domain " +
                        hpu.getDomainString());
                continue;
            }

            // Only domain-limited shells need the membership check; the default shell may change
            // any board that is not active.
            if (inUserDomain) {
                //
                // If we're a domain-limited shell, then only allow
                // if proper domain
                //
                tryDomain = checkBoard(p);
                if (tryDomain == false) {
                    println("Cannot set lockstep mode on board " +
                            p + " as it is not assigned to this domain.");
                }
            }
            if (tryDomain) {
                //
                // no cpu pair given -> set both pairs
                //
                if (cpuPair == null) {
                    LockStep.setMode(p.getSlot(), "01", mode);
                    LockStep.setMode(p.getSlot(), "23", mode);
                } else {
                    LockStep.setMode(p.getSlot(), cpuPair, mode);
                }
            }
        }
    }

    /**
     * Returns true only when the board's domain from Chassis.getNvciDomain is non-null, is the
     * same object as this shell's domain (a reference comparison), and holds an L1Hpu with the
     * board's slot in its static board list. Membership follows that configured list, not whether
     * the board is attached now.
     */
    private  boolean checkBoard(Place     p) {

        Domain myDomain = myDomain();

        Domain thisDomain = Chassis.getNvciDomain(p);
        int slot = p.getSlot();

        if (thisDomain == null || thisDomain != myDomain) {
            return false;
        }

        // We use the static board list information in the
        // domain to judge whether or not this board
        // is in the domain's board list or not.
        //
        Enumeration e = thisDomain.getBoardList().elements();
        if (e == null) {
            return false;
        }

        while (e.hasMoreElements()) {
            L1Hpu tmp = ((L1Hpu)e.nextElement());
            if (tmp.slot == slot  ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prints a table of Domain, Board Number, CPU Pair and LockStep Mode for one board, or for all
     * found places when thePlace is null. Boards without an Hpu print a not-present line, and in a
     * domain shell boards that fail checkBoard are left out without a message. With cpupair null
     * each board yields two rows, 01 then 23; otherwise it yields one row for the given pair.
     */
    private void getLockStep(Place thePlace, String cpupair)
        throws IOException {

        Place      place        = null;
        Place[] myBoards;
        String     domainString = null;

        if (thePlace == null) {
            // !specified place -> print info for all boards
            //
            myBoards = PlaceHelper.findPlaces(PlaceHelper.INCLUDE_FULL,true);
        } else {
            myBoards = new Place[1];
            myBoards[0] = thePlace;
        }

        if (cpupair != null) {
            if (!cpupair.equals("01") && !cpupair.equals("23")) {
                println("Invalid cpu pair: " + cpupair);
                return;
            }
        }

        //
        // Are we running in the default domain or in a user domain
        //
        boolean inDefaultDomain = false;
        // inDefaultDomain is true only for a shell not bound to a domain, and such a shell lists
        // every present board.
        if (isDomainShell()) {
            inDefaultDomain = false;
        } else {
            inDefaultDomain = true;
        }

        boolean tryDomain = true;
        boolean first = true;
        for (int i = 0; i < myBoards.length; i++) {
            tryDomain = true;

            place   = myBoards[i];
            Hpu hpu = place.getHpu();
            if (hpu == null) {
                println(place + ": board not present");
                continue;
            }
            domainString = hpu.getDomainString();
            // A board with no domain string shows - in the Domain column.
            if (domainString == null) {
                domainString = "-";
            }

            if (!inDefaultDomain) {
                tryDomain = checkBoard(place);
            }
            if (tryDomain == true) {
                // The header is printed once, just before the first row, so if no board passes the
                // checks no header appears at all.
                if (first) {
                    print(SpFmtPrint.printString("%-8s", "Domain"));
                    print(SpFmtPrint.printString("%-14s", "Board Number"));
                    print(SpFmtPrint.printString("%-12s", "CPU Pair"));
                    print(SpFmtPrint.printString("%s", "LockStep Mode"));
                    println();
                    print(SpFmtPrint.printString("%-8s", "------"));
                    print(SpFmtPrint.printString("%-14s", "------------"));
                    print(SpFmtPrint.printString("%-12s", "--------"));
                    print(SpFmtPrint.printString("%s", "-------------"));
                    println();
                    first = false;
                }

                // 
                // Now, get the lockstep state information for this
                // pair
                // 
                boolean lockstep01State = false;
                boolean lockstep23State = false;
                String st;
                if (cpupair == null) {

                    // 
                    // Get lockstep state 01 now
                    // 
                    lockstep01State = LockStep.isEnabled(place.getSlot(),"01");
                    st = (lockstep01State == true) ? "Enabled" : "Disabled";

                    print(SpFmtPrint.printString("%-8s", domainString));
                    // Columns are left-justified to 8, 14 and 12 characters, the same widths used
                    // for the header and dashes above.
                    print(SpFmtPrint.printInt("%-14s", place.getSlot()));
                    print(SpFmtPrint.printString("%-12s", "01"));
                    print(SpFmtPrint.printString("%s", st));
                    println();

                    // 
                    // Get lockstep state 23 now
                    // 
                    lockstep23State = LockStep.isEnabled(place.getSlot(),"23");
                    st = (lockstep23State == true) ? "Enabled" : "Disabled";

                    print(SpFmtPrint.printString("%-8s", domainString));
                    print(SpFmtPrint.printInt("%-14s", place.getSlot()));
                    print(SpFmtPrint.printString("%-12s", "23"));
                    print(SpFmtPrint.printString("%s", st));
                    println();
                } else {
                    boolean lockstepState = LockStep.isEnabled(place.getSlot(),
                                                               cpupair);
                    st = (lockstepState == true) ? "Enabled" : "Disabled";

                    print(SpFmtPrint.printString("%-8s", domainString));
                    print(SpFmtPrint.printInt("%-14s", place.getSlot()));
                    print(SpFmtPrint.printString("%-12s", cpupair));
                    print(SpFmtPrint.printString("%s", st));
                    println();
                }
            }
        }
    }
      

    /**
     * Accepts two to four arguments and reads at most theArgs[1] and theArgs[2]. For all, cpupair
     * stays null, so every pair of every board is shown or set. Otherwise board:pair is split at
     * the first colon, so 5:23 gives board text 5 and pair 23, and the board text is then resolved
     * with PlaceHelper.findPlace.
     */
    private  void doLockStep(String theArgs[]) throws IOException {

        Place       place = null;
        String     cpupair = null;

        if (theArgs.length < 2 ||  theArgs.length > 4) {
            println("syntax error, wrong number of arguments");
            return;
        }

        //
        // the board may be given as <board>:<cpupair>
        //
        String arg = theArgs[1];

        cpupair = null;
        if (arg.equals("all")) {
            if (theArgs.length == 2) {
                getLockStep(null,cpupair);
            } else {
                setLockStep(null,cpupair,theArgs[2]);
            }
            return;
        } else {

            int colon = -1;
            if ((colon = theArgs[1].indexOf((int)':')) >= 0) {
                arg = theArgs[1].substring(0,colon);
                // Only the pair text is trimmed. The pair is validated later in getLockStep or
                // setLockStep, so a trailing colon such as 5: gives an empty pair that prints the
                // invalid cpu pair message.
                cpupair = theArgs[1].substring(colon+1).trim();
            }
        }
        place = PlaceHelper.findPlace(arg,PlaceHelper.INCLUDE_FULL);
        if (place == null) {
            println("invalid board: " + arg);
            return;
        }
        // Length 2 means no mode was given, so the board is only reported.
        if (theArgs.length == 2) {
            getLockStep(place, cpupair);
        } else {
            setLockStep(place, cpupair, theArgs[2]);
        }
    }
}
