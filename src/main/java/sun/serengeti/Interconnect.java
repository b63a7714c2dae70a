/*
 * Runs the interconnect test by letting each L1 board take a turn as master, calling
 * Chassis.testInterConnect once per turn with the other boards as slaves. The first overload
 * builds the SB/IB slave list from the remaining L1 boards and can add optional L2 slaves. The
 * second overload passes one fixed slave list to every master. Both methods are static
 * synchronized, so only one run at a time holds the class lock. A failure is caught and logged
 * inside each turn, so the loop still goes on to the next master.
 */
package sun.serengeti;

import java.io.IOException;

import sun.serengeti.cli.SpShell;
import sun.serengeti.text.Msg;

/**
 * Runs the interconnect test through the chassis.
 */
public class Interconnect {

    /**
     * runICT
     * Run Interconnect test
     *
     * Candidates are from all communicate-to hpus
     */
    public static synchronized void runICT(L1Hpu[] l1s,
                                           L2Hpu[] l2s,
                                           SpShell s,
                                           boolean exceptSBandIB,
                                           int pass) {

        // A null L1 list means there is nothing to test, so the method returns without logging
        // anything.
        if (l1s == null) return;

        int numL1s = l1s.length;

        // The L2 list is optional, and null counts as zero boards.
        int numL2s = 0;
        if (l2s != null) {
            numL2s = l2s.length;
        }

        if (numL1s == 0) return;
        // One L1 board and no L2 boards gives 1 < 2, so the method returns. One L1 board and one
        // L2 board goes ahead with the L2 board as the only slave.
        if (numL1s + numL2s < 2) return;    // need at least 2 boards.

        // initialize I/O Board list
        L1Hpu sbs[]= null;

        // every board except the current master is a slave
        if (numL1s != 1 && !exceptSBandIB) {
		    // The list holds numL1s-1 entries, one for every L1 board except the current master.
		    // With a single L1 board, or with exceptSBandIB set, sbs stays null and only the L2
		    // boards are passed as slaves.
		    sbs = new L1Hpu[numL1s-1];
		}

        for (int i = 0; i < numL1s; i++) {

            // take turns being master
            L1Hpu master = l1s[i];

            // move list(s) down accordingly
            if (sbs != null) {
                int k, skip;
                // The list is rebuilt each turn by copying every board except index i into
                // consecutive slots. For example, with 3 boards and i=1 it becomes [l1s[0],
                // l1s[2]].
                for (k = skip = 0; k < numL1s; k++) {
                    if (k != i ) {
                        sbs[skip++] = l1s[k];
                    }
                }
            }

            // report to the shell, if given
            if( s != null ) {

                // show message
                StringBuffer buf = new StringBuffer("Testing with ");
                buf.append(master.place);
                buf.append(" as master:");
                buf.append(Msg.eol);

                // The L2 slaves are the same in every turn, because only the master and the SB/IB
                // list change between turns.
                if(l2s != null) {
                    buf.append("\tRP test slaves: ");
                    for(int t = 0; t < l2s.length; t++) {
                        buf.append(l2s[t].place);
                        buf.append(" ");
                    }
                }

                if(sbs != null) {
                    buf.append("\tSB/IB test slaves: ");
                    for(int t = 0; t < sbs.length; t++) {
                        buf.append(sbs[t].place);
                        buf.append(" ");
                    }
                } else {
                    buf.append("\tNo SB/IB test slaves. ");
                }

                try {
                    // An IOException while writing to the shell is only logged, and the test still
                    // runs for this master.
                    s.println(buf);
                } catch(IOException e) {
                    Chassis.logErrorSCiShell(e.toString());
                }
            }

            try {
                // Either slave array may be null here, as set up above.
                Chassis.getInstance().testInterConnect(master, sbs, l2s, pass, true);
            } catch (HpuFailedException e) {

                // The failure may carry no board, which falls to the generic hardware-error branch
                // below.
                Hpu hpu = e.getHpu();
                if (hpu != null) {
                    // The board is marked FAILED_TEST before logging, whatever its power state.
                    hpu.setTestStatus(TestStates.FAILED_TEST);
                    // A powered board is logged as a hardware error through the process log. An
                    // unpowered board gets the share.unexpectedlyNoPower message with its slot
                    // string, sent to its domain's log if it has a domain, otherwise to the
                    // chassis log.
                    if (hpu.powerState) {
                        String msg;
                        msg = "Hardware error occurred during Interconnect testing: " + e;
                        Chassis.logErrorSCiShellProc(msg);
                    } else {
                        Object flds[] = new Object[1];
                        flds[0] = hpu.getSlotString();
                        String msg = Msg.getMessage("share.unexpectedlyNoPower", flds);
                        msg = "Interconnect testing: " + msg;
                        Domain d = hpu.getDomain();
                        if (d != null)
                            d.logErrorSCiShell(msg);
                        else
                            Chassis.logErrorSCiShell(msg);
                    }

                } else {
                    String msg = "Hardware error occurred during Interconnect testing: " + e;
                    Chassis.logErrorSCiShellProc(msg);
                }

            } catch (IllegalParameterException ipe) {
                // A parameter error is logged as a software error, and the loop goes on to the
                // next master.
                String msg = "Software error occurred during Interconnect testing: " + ipe;
                Chassis.logErrorSCiShell(msg);
            }
        } // for each l1
    }

    /**
     * runICT
     * Generic Interconnect test
     *
     * Candidates are from all communicate-to hpus
     * l1 ---> sbs
     */
    public static synchronized void runICT(L1Hpu[] l1s, L1Hpu[] sbs,
                                           SpShell s, int pass) {
                                                      
        // Unlike the first overload, this one needs the slave list as well as the L1 list.
        if (l1s == null) return;
        if (sbs == null) return;

        int numL1s = l1s.length;
        int numSbs = sbs.length;
        
        if (numL1s == 0) return;
        // One L1 board with an empty slave array gives 1 < 2, so the method returns.
        if (numL1s + numSbs < 2) return;    // need at least 2 boards.

        for (int i = 0; i < numL1s; i++) {

            // take turns being master
            L1Hpu master = l1s[i];

            // report to the shell, if given
            if( s != null ) {

                // show message
                StringBuffer buf = new StringBuffer("Testing with ");
                buf.append(master.place);
                buf.append(" as master:");
                buf.append(Msg.eol);

                // The slave list is not rebuilt per master, so every turn reports and tests the
                // same slaves.
                if(sbs != null) {
                    buf.append("\tSB/IB test slaves: ");
                    for(int t = 0; t < sbs.length; t++) {
                        buf.append(sbs[t].place);
                        buf.append(" ");
                    }
                } else {
                    buf.append("\tNo SB/IB test slaves. ");
                }

                try {
                    s.println(buf);
                } catch(IOException e) {
                    Chassis.logErrorSCiShell(e.toString());
                }
            }
            try {
                // No L2 slaves are passed in this overload.
                Chassis.getInstance().testInterConnect(master, sbs, null, pass, true);
            } catch (HpuFailedException e) {

                // Failure handling matches the first overload: the board is marked failed, then
                // the error goes to the hardware log or the no-power message goes to the domain or
                // chassis log.
                Hpu hpu = e.getHpu();
                if (hpu != null) {
                    hpu.setTestStatus(TestStates.FAILED_TEST);
                    if (hpu.powerState) {
                        String msg;
                        msg = "Hardware error occurred during Interconnect testing: " + e;
                        Chassis.logErrorSCiShellProc(msg);
                    } else {
                        Object flds[] = new Object[1];
                        flds[0] = hpu.getSlotString();
                        String msg = Msg.getMessage("share.unexpectedlyNoPower", flds);
                        msg = "Interconnect testing: " + msg;
                        Domain d = hpu.getDomain();
                        if (d != null)
                            d.logErrorSCiShell(msg);
                        else
                            Chassis.logErrorSCiShell(msg);
                    }

                } else {
                    String msg = "Hardware error occurred during Interconnect testing: " + e;
                    Chassis.logErrorSCiShellProc(msg);
                }

            } catch (IllegalParameterException ipe) {
                String msg = "Software error occurred during Interconnect testing: " + ipe;
                Chassis.logErrorSCiShell(msg);
            }
        } // for each l1
    }
}
