/*
 * Implements the fault command, which lists or sets the triggers of the injectors in
 * FaultInjector's dictionary. invoke accepts any second word that matches exactly one of list and
 * set, checks the word count, and passes the remaining words to listFaults or setFault. listFaults
 * walks every injector and prints those that pass both a name filter and a trigger filter.
 * setFault looks up one injector, sets its trigger and prints the value that setTrigger returns.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;

import sun.serengeti.FaultInjector;
import sun.serengeti.IllegalTriggerException;

/**
 * The <i>fault</i> command
 *
 */
class CliFault extends CliCmd {

    /**
     * A name filter of "*" turns name matching off; any other name filter is compared as a
     * case-insensitive suffix.
     */
    static final String ALL_NAMES    = "*";
    static final String ALL_TRIGGERS = "*";
    /**
     * As the trigger filter, "!off" skips the substring test and prints only injectors whose
     * isTriggerSet is true.
     */
    static final String ALL_ENABLED  = "!off";

    @Override int invoke(String[] arg) throws IOException {
        final String[] p = {
            "list",
            "set",
        };
        final int OP_LIST = 0;
        final int OP_SET  = 1;
        int op = -1;

        if (arg.length < 2) {
            usage();
            return (-13);
        }

        // Each operation name is tried against the typed word, and a second match means the word
        // is ambiguous; op stays -1 only when nothing matched, which falls to usage.
        for (int faultOpIx = 0; faultOpIx < p.length; faultOpIx++) {
            if (matches(p[faultOpIx], arg[1]) == true) {
                if (op >= 0) {   // ambiguous operation
                    usage();
                    return (-13);
                }
                op = faultOpIx;
            }
        }

        switch (op) {
            case OP_LIST:
                // list needs exactly four words, for example "fault list * !off"; three or five
                // words only show usage.
                if (arg.length < 3) {
                    usage();
                    break;
                }  else if (arg.length < 4) {
                    usage();
                    break;
                }  else if (arg.length > 4) {
                    usage();
                    break;
                }
                listFaults(arg[2], arg[3]);
                break;
            case OP_SET:
                if (arg.length < 3) {
                    usage();
                    break;
                } else if (arg.length == 3) {
                    setFault(arg[2], "off");
                    break;
                } else if (arg.length == 4) {
                    setFault(arg[2], arg[3]);
                    break;
                } else {
                    usage();
                    break;
                }
            default:
                usage();
                break;
        }

        return 0;
    }


    private void listFaults(String nameFilter, String triggerFilter) throws IOException {
        Enumeration   e           = FaultInjector.getDictionary().elements();
        FaultInjector fi          = null;
        String        trigger     = null;
        boolean       showAll     = nameFilter.equals(ALL_NAMES);
        boolean       showAllTrod = triggerFilter.equals(ALL_TRIGGERS);
        boolean       showEnabled = triggerFilter.equals(ALL_ENABLED);
        String        nameLex     = nameFilter.toLowerCase();
        String        trodLex     = triggerFilter.toLowerCase();

        while (e.hasMoreElements()) {
            fi = (FaultInjector)e.nextElement();

            if (showAll == false && fi.getName().toLowerCase().endsWith(nameLex) == false) {
                continue; // If the user asks for "fault list Fire", return all those
                          // injector names ending in "fire".
            }

            trigger = fi.getTrigger();
            // An unset trigger is shown and filtered as "off", so a trigger filter of "off" finds
            // injectors that have no trigger.
            if (trigger == null)
                trigger = "off";

            if (showAllTrod == false && showEnabled == false && trigger.toLowerCase().indexOf(trodLex) < 0) {
                continue; // If the user asked for "fault list ? one", then return those
                          // fault injectors that include "one" in their trigger.  If "one"
                          // is not found, the injector is not printed.
            }

            if (showEnabled == true && fi.isTriggerSet() == false) {
                continue;
            }

            println(fi.toString());

        } // end "while"
    }


    private void setFault(String name, String trigger) throws IOException {
        FaultInjector fi = null;
        String curr      = null;

        // The lookup uses the name exactly as typed, unlike the case-insensitive suffix match that
        // list uses.
        fi = (FaultInjector)FaultInjector.getDictionary().get(name);
        if (fi == null) {
            println("ERROR: No injectable fault named \"" +name+ "\"");
            return;
        }

        try {
            // The string setTrigger returns is printed after "was", with null printed as off; an
            // IllegalTriggerException prints only its own text.
            curr = fi.setTrigger(trigger);
            if (curr == null)
                curr = "off";
        } catch (IllegalTriggerException ex) {
            println(ex.toString());
            return;
        }

        println(fi.getName() + " was " + curr);
    }

}
