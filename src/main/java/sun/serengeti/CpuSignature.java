/*
 * Reads and writes a block of 32-bit signature words through the Comm that the domain returns for
 * IoSramToc.SIGBLCK. The block holds a header (magic and version), one domain word at offset 8,
 * and one word per cpu from offset 16 onward. Each word packs a 16-bit source signature in the
 * high half, a state in bits 8-15 and a sub state in bits 0-7, and the static helpers split that
 * layout apart. The instance methods classify the domain word into status codes or booleans,
 * render the domain and cpu words as text, and let reset rewrite the header and zero the cpu
 * words; every one of them needs the sigComm set by the constructor.
 */
package sun.serengeti;

import sun.serengeti.text.Msg;

//
// CpuSignature - retrieve and display the cpu state information from
//  cached memory shared between the SC and HPU.
//
public class CpuSignature
{
    // private defintions
    private static final int MAGIC_OFFSET      =  0;
    private static final int VERSION_OFFSET    =  4;
    private static final int DOMAINSIG_OFFSET  =  8;
    /**
     * Cpu n's word lies at 16 + 4n, so cpu 3 is read at offset 28; every per-cpu method derives
     * its offset this way.
     */
    private static final int CPUSIG_OFFSET     = 16;

    /**
     * Only reset writes this value; none of the read paths here check it.
     */
    private static final int MAGIC             = 0x53494700; //'SIG'
    private static final int VERSION           = 1;

    /**
     * These are compared against getSig, so they must fit in the upper 16 bits of a word.
     */
    private static final int OBP_SIG           = 0x4f42;     //'OB'
    private static final int OS_SIG            = 0x4f53;     //'OS'
    private static final int DBG_SIG           = 0x4442;     //'DB'

    // Signature states, bits 8-15 of the word.
    private static final int SIGST_NONE        =  0;
    private static final int SIGST_RUN         =  1;
    private static final int SIGST_EXIT        =  2;
    private static final int SIGST_PRERUN      =  3;
    private static final int SIGST_DOMAINSTOP  =  4;
    private static final int SIGST_RESET       =  5;
    private static final int SIGST_POWEROFF    =  6;
    private static final int SIGST_DETACHED    =  7;
    private static final int SIGST_CALLBACK    =  8;
    private static final int SIGST_OFFLINE     =  9;
    private static final int SIGST_BOOTING     = 10;
    private static final int SIGSTATE_UNKNOWN  = 11;
    private static final int SIGST_ERROR_RESET = 12;
    private static final int SIGST_ERROR_RESET_SYNC = 13;
    private static final int SIGST_QUIESCED        = 14;
    private static final int SIGST_QUIESCE_INPROGRESS = 15;
    private static final int SIGST_RESUME_INPROGRESS  = 16;
    private static final int SIGST_INIT        = 17;
    private static final int SIGST_LOADING        = 18;
    private static final int SIGST_IDLE        = 19;


    /**
     * Entry i names state value i, so the order must follow the SIGST constants above. A state
     * past the last entry prints as its number through nameOf.
     */
    private static final String[] stateNames = {
        "/NONE",       "/RUN",          "/EXIT",          "/PRERUN",
        "/DOMAINSTOP", "/RESET",        "/POWEROFF",      "/DETACHED",
        "/CALLBACK",   "/OFFLINE",      "/BOOTING",       "/UNKNOWN",
        "/ERROR RESET", "/ERROR RESET SYNC", "/QUIESCED",  "/QUIESCE INPROGRESS",
        "/RESUME INPROGRESS", "/INIT", "/LOADING",        "/IDLE"
    };

    // Signature sub states, bits 0-7 of the word.
    private static final int SIGSUBST_NULL          = 0;
    private static final int SIGSUBST_HALT          = 1;
    private static final int SIGSUBST_ENVIRON       = 2;
    private static final int SIGSUBST_REBOOT        = 3;
    private static final int SIGSUBST_PANIC         = 4;
    private static final int SIGSUBST_PANIC_CONT    = 5;
    private static final int SIGSUBST_HUNG          = 6;
    private static final int SIGSUBST_WATCH         = 7;
    private static final int SIGSUBST_PANIC_REBOOT  = 8;
    private static final int SIGSUBST_ERROR_RESET   = 9;
    private static final int SIGSUBST_OBP_RESET     = 10;
    private static final int SIGSUBST_DEBUG         = 11;
    private static final int SIGSUBST_DUMP          = 12;
    private static final int SIGSUBST_FAILED        = 13;
    private static final int SIGSUBST_START         = 32;
    private static final int SIGSUBST_IDLE          = 33;
    private static final int SIGSUBST_RESUME        = 34;

    /**
     * Entries 14 to 31 are empty strings, so those sub states add nothing to the text. START, IDLE
     * and RESUME sit at indices 32 to 34 to match their constants, giving a length of 35.
     */
    private static final String[] substateNames = {
        "/NULL",       "/HALT",        "/ENVIRON",  "/REBOOT",
        "/PANIC",      "/PANIC CONT",  "/HUNG",     "/WATCH",
        "/PANIC REBOOT", "/ERROR RESET",  "/OBP RESET", "/DEBUG",
        "/DUMP",         "/FAILED",        "",           "",
        "",              "",               "",           "",
        "",              "",               "",           "",
        "",              "",               "",           "",
        "",              "",               "",           "",
        "/START",        "/IDLE",          "/RESUME"

    };

    private Comm sigComm;

    // Generate the label from the signature word
    private static int getSig(int sig)
    {
        // The unsigned shift keeps the result in 0..0xffff even when bit 31 is set, so it can be
        // compared directly with the signature constants; for example, 0x4f530100 gives 0x4f53.
        return (sig >>> 16);
    }

    private static int getState(int sig)
    {
        // For example, 0x4f530100 gives 1, which is SIGST_RUN.
        return ((sig >>> 8) & 0xff);
    }

    private static int getSubstate(int sig)
    {
        return (sig & 0xff);
    }

    private static int makeSignature(int sig, int state, int substate)
    {
        // This is the inverse of the three getters when state and substate each fit in 8 bits; for
        // example, (0x4f42, 8, 1) gives 0x4f420801.
        return ((sig << 16) + (state << 8) + substate);
    }

    // Look up a state or sub state name, showing the number when unnamed
    private static String nameOf(String[] names, int index)
    {
        // getState and getSubstate can return up to 255, which is beyond both tables. The bound
        // check turns an out-of-range index into its number (sub state 40 prints as "/40") instead
        // of throwing.
        if (index >= 0 && index < names.length) {
            return names[index];
        }
        return "/" + index;
    }

    // Constructor
    CpuSignature(Domain domain)
        throws InterruptedException
    {
        // The catch rethrows the same exception, so an interrupt reaches the caller unchanged and
        // no object is built.
        try {
            sigComm = domain.getSramComm(IoSramToc.SIGBLCK);
        } catch (InterruptedException ie) {
            throw ie;
        }
    }

    /**
     * Initialize the signature block header and clear the domain
     * and cpu signatures.
     */
    public void reset()
    {
        // Any CommException is swallowed, so a failure partway through leaves the block partly
        // rewritten without telling the caller.
        try {
            // Reset header
            sigComm.setInt(MAGIC_OFFSET, MAGIC);
            sigComm.setInt(VERSION_OFFSET, VERSION);
            sigComm.setInt(DOMAINSIG_OFFSET, 0);

            // Clear the cpu signatures
            int limit = sigComm.getSize() - 3;
            for (int i = CPUSIG_OFFSET; i < limit; i += 4) {
                sigComm.setInt(i, 0);
            }

        } catch (CommException ce) {
        }
    }

    /**
     * int activeClientStatus
     * Classifies the domain signature.
     *  Return values are:
     *      0   = signature not readable or not recognized
     *      5   = OBP, other states
     *      6   = OBP booting or loading
     *      7   = OBP in callback, or OS in other substates
     *      8   = OBP in callback with halt, environ, reboot or panic reboot
     *      9   = OBP error reset, sync error reset
     *      10  = OS panic, panic cont, panic reboot or dump
     *      11  = debug
     */
    public int activeClientStatus()
    {
        int signature = 0;
        try {
            // A failed read returns 0 straight away, and an unknown source signature also ends in
            // the final return 0.
            signature = sigComm.getInt(DOMAINSIG_OFFSET);
        } catch (CommException e)            {
            return 0;
        }
        // A debug source wins whatever its state. An OS source is split by sub state alone, and an
        // OBP source by state first and then sub state; for example, 0x4f420801 (OBP, CALLBACK,
        // HALT) gives STATUS_ACTIVE_HALTED.
        switch (getSig(signature)) {
            case DBG_SIG :
                    return Domain.STATUS_ACTIVE_DEBUGGER;
            case OS_SIG :
                    switch (getSubstate(signature)) {
                    case SIGSUBST_PANIC :
                    case SIGSUBST_PANIC_CONT :
                    case SIGSUBST_PANIC_REBOOT :
                    case SIGSUBST_DUMP :
                        return Domain.STATUS_ACTIVE_PANIC;

                    default :
                        return Domain.STATUS_ACTIVE_SOLARIS;
                    }
            case OBP_SIG :
                    switch (getState(signature)) {
                    case SIGST_CALLBACK:
                            switch (getSubstate(signature)) {
                            case SIGSUBST_HALT:
                        case SIGSUBST_ENVIRON:
                    case SIGSUBST_REBOOT:
                    case SIGSUBST_PANIC_REBOOT:
                        return Domain.STATUS_ACTIVE_HALTED;
                        case SIGSUBST_DEBUG:
                            return Domain.STATUS_ACTIVE_DEBUGGER;
                        default:
                            return Domain.STATUS_ACTIVE_SOLARIS;
                        }

                    case SIGST_ERROR_RESET:
                    case SIGST_ERROR_RESET_SYNC:
                        return Domain.STATUS_ACTIVE_RESET;

                    case SIGST_BOOTING:
                    case SIGST_LOADING:
                        return Domain.STATUS_ACTIVE_BOOTING;

                    default:
                            // Any other OBP state still reports the debugger when the sub state is
                            // DEBUG; for example, OBP/RUN/DEBUG.
                            if (getSubstate(signature) == SIGSUBST_DEBUG) {
                                return Domain.STATUS_ACTIVE_DEBUGGER;
                            } else {
                                return Domain.STATUS_ACTIVE_OBP;
                            }
                    }
            default:
                break;
        }
        return 0;


    }

    /**
     * True when the OS signature shows the run state with no sub state.
     */
    public boolean isClientActive()
    {
        int signature = 0;
        try {
            signature = sigComm.getInt(DOMAINSIG_OFFSET);
        } catch (CommException e)            {
            return false;
        }
        // All three fields must match exactly, so OS/RUN with any non-null sub state, such as
        // PANIC, counts as not active.
        if (getSig(signature) != OS_SIG) {          // check for OS sig first
            return false;
        }
        if (getState(signature) == SIGST_RUN
            && getSubstate(signature) == SIGSUBST_NULL) {
            return true;
        } else {
            return false;
        }
    }

    //
    // isClientBooted - A subset of DOMAIN states that
    //  indicate that the domain has booted
    //
    public boolean isClientBooted()
    {
        int      signature = 0;
        try {
            signature = sigComm.getInt(DOMAINSIG_OFFSET);
        } catch (CommException e)            {
            return false;
        }

        // An OS or debug source counts as booted in every state. An OBP source counts as booted in
        // callback unless it is halted, and in booting, loading or either error reset state.
        switch (getSig(signature)) {
            case OS_SIG :    // fall through
            case DBG_SIG :
                return true;

            case OBP_SIG :
                switch (getState(signature)) {
                case SIGST_CALLBACK :
                    switch (getSubstate(signature)) {
                    case SIGSUBST_HALT:
                            return false;
                    default:
                            return true;
                    }
                case SIGST_ERROR_RESET :
                // Both error reset cases fall through to the return true shared with BOOTING and
                // LOADING.
                case SIGST_ERROR_RESET_SYNC :
                                // error reset does not mean that a domain has not booted.

                case SIGST_BOOTING :
                case SIGST_LOADING :
                                return true;


                // Remaining OBP states count as booted only with the DEBUG sub state.
                default:
                                if (getSubstate(signature) == SIGSUBST_DEBUG) {
                                    return true;
                                } else {
                                    return false;
                                }
            }
            default:
                return false;
        }
    }

    // Returns the human readable value of the signature
    public static String showSignature(int signature)
    {
        String rval;

        // A zero word, as left by reset or never written, gets fixed text instead of
        // "???/NONE/NULL".
        if (signature == 0) {
            return "NOT RECORDED/CPU NOT PRESENT"+ Msg.eol;
        }

        switch (getSig(signature)) {
        case OS_SIG :
            rval = "OS";
            break;
        case OBP_SIG :
            rval = "OBP";
            break;
        case DBG_SIG :
            rval = "DEBUG";
            break;
        default :
            rval = "???";
        }

        // For example, 0x4f530104 renders as "OS/RUN/PANIC" followed by Msg.eol.
        rval += nameOf(stateNames, getState(signature))
            + nameOf(substateNames, getSubstate(signature));

        return rval + Msg.eol;
    }

    //
    // getCpuState - based on signature state set to simple SNMP info
    //
    public static final int SNMP_CPU_STATE_UNKNOWN = 1;
    public static final int SNMP_CPU_STATE_IDLE    = 2;
    public static final int SNMP_CPU_STATE_OFFLINE = 3;
    public static final int SNMP_CPU_STATE_ONLINE  = 4;
    public static final int SNMP_CPU_STATE_OTHER   = 5;
    public int getCpuState(int cpu) throws IllegalParameterException
    {
        // This uses the same bound as reset, so the valid cpu numbers depend on the block size: a
        // size of 64 allows cpus 0 to 11 (offsets 16 to 60), and cpu 12 (offset 64) is rejected. A
        // negative cpu gives an offset below 16 and is rejected too.
        int limit = sigComm.getSize() - 3;
        int      signature;
        int offset = CPUSIG_OFFSET+(cpu*4);
        if (offset < CPUSIG_OFFSET || offset >= limit) {
            throw new IllegalParameterException("Invalid CPU Number " + cpu);
        }
        try {
            signature = sigComm.getInt(offset);
        } catch (CommException e) {
            // if the read fails, return unknown
            return SNMP_CPU_STATE_UNKNOWN;
        }

        // Only an OS source is split: RUN gives ONLINE and any other OS state gives OFFLINE. An
        // OBP, debug or zero word gives OTHER, while UNKNOWN is kept for a failed read.
        if (getSig(signature) == OS_SIG) {
            return (getState(signature) == SIGST_RUN)?
                SNMP_CPU_STATE_ONLINE : SNMP_CPU_STATE_OFFLINE;
        }

        // Otherwise, consider the state unknown
        return SNMP_CPU_STATE_OTHER;
    }

    //
    // showCpu - return a human readable string representing the Cpu's signature
    //
    public String showCpu(int cpu)
    {
        int limit = sigComm.getSize() - 3;
        int offset = CPUSIG_OFFSET+(cpu*4);
        // The bounds are the same as in getCpuState, but a bad number comes back as text instead
        // of an exception.
        if (offset < CPUSIG_OFFSET || offset >= limit) {
            return "Invalid CPU number" + Msg.eol;
        }
        try {
            return showSignature(sigComm.getInt(offset));
        } catch (CommException e) {
            // A read failure is returned as the text of the exception rather than thrown.
            return(e.toString() + Msg.eol);
        }
    }

    //
    // showDomain - return a human readable string representing the Domain signature
    //
    public String showDomain()
    {
        try {
            return showSignature(sigComm.getInt(DOMAINSIG_OFFSET));
        } catch (CommException e)            {
            return(e.toString() + Msg.eol);
        }
    }

    //
    // showAll - Produce Domain and per cpu state
    //
    public String showAll()
    {
        // The domain line is always present. Cpu lines appear only for nonzero words, and a read
        // failure stops the scan but keeps the lines already built and appends the error text.
        String msg = Msg.eol + "Domain: "+ showDomain();

        int limit = sigComm.getSize() - 3;
        try {
            for (int i = CPUSIG_OFFSET; i < limit; i += 4) {
                int signature = sigComm.getInt(i);
                if (signature != 0) {
                    // The cpu number comes from the offset; for example, offset 28 gives (28 - 16)
                    // / 4 = 3.
                    int cpu = (i - CPUSIG_OFFSET) / 4;
                    msg += "CPU " + cpu + ": " + showSignature(signature);
                }
            }
        } catch (CommException e)
        {
            msg += (e.toString() + Msg.eol);
        }
        return msg;
    }
}
