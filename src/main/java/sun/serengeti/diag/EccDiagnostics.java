/*
 * Collects ECC error reports into two static tables, then correlates and logs them in a separate
 * diagnosis pass. reportError sends each error with toSafariAgent set to toAgents, where repeats
 * of an equal error raise the stored entry's counter. Every other error goes to fromAgents, which
 * keeps only the first of any equal errors. diagnoseEcc looks up each toAgents entry in fromAgents
 * through EccErrors hashCode and equals. It logs an indicted agent or an undiagnosed error for
 * each entry, then empties both tables. dumpEccErrors prints both tables without changing them.
 */
package sun.serengeti.diag;

import java.util.Enumeration;
import java.util.Hashtable;

import sun.serengeti.Chassis;
import sun.serengeti.Format;
import sun.serengeti.StdIO;
import sun.serengeti.errors.EccError;
import sun.serengeti.errors.ErrorControlBlock;
import sun.serengeti.text.Msg;
import sun.serengeti.util.Aid;

public class EccDiagnostics extends sun.serengeti.diag.Diagnostics {

    /**
     * Each error here maps to itself, so get returns the stored instance that compares equal. Its
     * counter is never raised and stays 0.
     */
    protected static Hashtable fromAgents = new Hashtable();
    /**
     * Also maps each error to itself. The stored instance's counter records how many equal errors
     * were reported.
     */
    protected static Hashtable toAgents = new Hashtable();


    public static void reportError(ErrorControlBlock ecb) {
        EccError eccError = (EccError)ecb.error;
        EccErrors full, stripped;

        if (eccError.toSafariAgent) {
            // errors seen by asic instance 1 get their target AID from slot and port
            if (ecb.source.instance == 1) {
                // This runs before the EccErrors is built because hashCode returns targetAid and
                // the wrapper shares this EccError. For example, slot 2, port 1 gives AID 9.
                eccError.targetAid = EccDiagnostics.getAid(ecb.board.slot, ecb.port);
            }
            full = new EccErrors(ecb);
            stripped = (EccErrors)toAgents.get(full);
            if (stripped == null) {
                // A first occurrence is stored with counter 1. Later equal errors only increment
                // the stored entry, and the new wrapper is dropped.
                full.counter++;
                toAgents.put(full, full);
            } else {
                stripped.counter++;
            }
        } else {
            full = new EccErrors(ecb);
            stripped = (EccErrors)fromAgents.get(full);
            if (stripped == null) {
                // Only the first equal from-error is kept. Duplicates are discarded without
                // counting.
                fromAgents.put(full, full);
            }
        }
    }

    public synchronized static void diagnoseEcc() {
        Enumeration e;
        EccErrors toError;
        EccErrors indictError;
        int num;
        int port;

        // Resets the per-agent flags so a failed write is logged at most once per agent in each
        // pass.
        EccErrors.clearPrinted();

        e = toAgents.elements();
        while (e.hasMoreElements()) {
            toError = (EccErrors)e.nextElement();

            // look up the toError instance (which is painted as an *undiagnosed* ECC error)
            // see if there is a "matching" (i.e., the equals() compares true)
            // instance in the table of fromError instances with the same AID
            indictError = (EccErrors)fromAgents.get(toError);
            // A match needs an equal targetAid, syndrome and mTag. If neither side is an asic-1
            // toSafari error, the transaction id and write bit must also match.
            if (indictError != null) {
                // we found a match (something is in error)
                num = indictError.ecb.board.slot;
                port = indictError.ecb.port;
                // The indicted agent comes from the from-error's own slot and port, not from its
                // recorded targetAid.
                num = getAid(num, port);
                String mod = (new Aid(num)).getPathname();
                if (mod == null) {
                    mod = "Agent Id="+num;
                }
                Object[] args = new Object[1];
                args[0] = mod;

                if (indictError.error.write) {
                    // report a failed write only once per agent
                    if (!EccErrors.wasPrinted[num]) {
                        Chassis.logErrorSC(Msg.getMessage("Diag.failedFound", args));
                        EccErrors.wasPrinted[num] = true;
                        // For writes, the repeat count is logged only together with the first
                        // failed-write message for that agent.
                        if (toError.counter > 1) {
                            Chassis.logErrorSC(Msg.getMessage("Diag.lastECCErrorRepeated",
                                                              new Object[] {new Integer(toError.counter)}));
                        }
                    }
                } else {
                    // bad data read
                    Chassis.logErrorSC(Msg.getMessage("Diag.badDataRead", args));
                    // let the operator know if this error repeated more than once
                    if (toError.counter > 1) {
                        Chassis.logErrorSC(Msg.getMessage("Diag.lastECCErrorRepeated",
                                                          new Object[] {new Integer(toError.counter)}));
                    }
                }
            } else {
                // With no matching from-error, the message names the target AID recorded in the
                // to-error.
                String mod = (new Aid(toError.error.targetAid)).getPathname();
                if (mod == null) {
                    mod = "Agent Id="+toError.error.targetAid;
                }
                Chassis.logErrorSC(Msg.getMessage("Diag.undiagnosedECCError", new Object[] {mod}));
                if (toError.counter > 1) {
                    Chassis.logErrorSC(Msg.getMessage("Diag.lastECCErrorRepeated",
                                                      new Object[] {new Integer(toError.counter)}));
                }
            }
        }
        // Clearing both tables means the next pass sees only errors reported after this one.
        fromAgents.clear();
        toAgents.clear();
    }

    /**
     * Slots below 6 get four ids each, numbered from 0. Higher slots get two ids each, starting at
     * 24, with the port halved. For example, slot 2, port 1 gives 9, and slot 7, port 3 gives
     * 24+2+1=27.
     */
    private static int getAid(int slot, int port) {
        int eccAid;
        if (slot < 6) {
            eccAid = slot*4 + port;
        } else {
            eccAid = 24 + (slot-6)*2 + port/2;
        }
        return eccAid;
    }

    public static void dumpEccErrors() {
        Enumeration e;
        ErrorControlBlock ecb;
        EccErrors eccErrors;

        // loop through toErrors first
        e = toAgents.elements();
        // The to-errors are listed first, then the from-errors, with identical field output for
        // both.
        StdIO.println("Looping through toAgent errors");
        while (e.hasMoreElements()) {
            eccErrors = (EccErrors)e.nextElement();
            ecb = eccErrors.ecb;
            try {
                StdIO.println(Msg.eol+"Error counter: "+eccErrors.counter);
                StdIO.println("Slot num: "+ErrorControlBlock.getSlotId(ecb.board));
                StdIO.println("Asic num: "+ecb.source.instance);
                StdIO.println("Port num: "+ecb.port);
                StdIO.println("bbc num: "+ecb.bbcgroup);
                StdIO.println("errorId: 0x"+Format.padx(ecb.id));
                // Without an EccError only the control-block fields are printed. Any exception is
                // caught per entry so the dump continues.
                if ( ecb.error == null ) {
                    StdIO.println("error was null");
                    continue;
                }
                StdIO.println("AID="+((EccError)ecb.error).targetAid);
                StdIO.println("SEQ#="+((EccError)ecb.error).transactionId);
                StdIO.println("syndrome="+((EccError)ecb.error).syndrome);
                StdIO.println("mTag="+((EccError)ecb.error).mTag);
                StdIO.println("write="+((EccError)ecb.error).write);
                StdIO.println("toSafariAgent="+((EccError)ecb.error).toSafariAgent);
            } catch (Exception ex) {
                StdIO.println(""+ex);
            }
        }

        // now loop through fromErrors
        Enumeration fromenum = fromAgents.elements();
        StdIO.println(Msg.eol+"Looping through fromAgent errors");
        while (fromenum.hasMoreElements()) {
            eccErrors = (EccErrors)fromenum.nextElement();
            ecb = eccErrors.ecb;
            try {
                StdIO.println(Msg.eol+"Error counter: "+eccErrors.counter);
                StdIO.println("Slot num: "+ErrorControlBlock.getSlotId(ecb.board));
                StdIO.println("Asic num: "+ecb.source.instance);
                StdIO.println("Port num: "+ecb.port);
                StdIO.println("bbc num: "+ecb.bbcgroup);
                StdIO.println("errorId: 0x"+Format.padx(ecb.id));
                if ( ecb.error == null ) {
                    StdIO.println("error was null");
                    continue;
                }
                StdIO.println("AID="+((EccError)ecb.error).targetAid);
                StdIO.println("SEQ#="+((EccError)ecb.error).transactionId);
                StdIO.println("syndrome="+((EccError)ecb.error).syndrome);
                StdIO.println("mTag="+((EccError)ecb.error).mTag);
                StdIO.println("write="+((EccError)ecb.error).write);
                StdIO.println("toSafariAgent="+((EccError)ecb.error).toSafariAgent);
            } catch (Exception ex) {
                StdIO.println(""+ex);
            }
        }
    }
}
