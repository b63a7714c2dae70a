/*
 * Runs as a periodic timer task that watches for system errors in four domains and in boards
 * registered for error polling. Each run reads the SC SBBC error status, handles each domain whose
 * error bit is newly set by logging and displaying faults, applying the error policy, checking
 * error pause and posting a domain event, and then polls every registered board's error EPLD. The
 * static domainError flags make each asserted error be handled once, and the static
 * registeredBoards table is shared by methods that synchronize on the class.
 */
package sun.serengeti;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sun.serengeti.diag.ErrorDiagnostics;
import sun.serengeti.errors.ErrorManagement;
import sun.serengeti.util.ScTimerTask;

public class SystemErrorMonitor extends ScTimerTask implements RegisterOffset
{
    /**
     * Any value above zero prints a console line when a domain is reported as paused.
     */
    public static int debugLevel;

    /**
     * One flag per status bit, indexes 0 to 3; set once a domain's error is handled and cleared
     * when the bit drops or after the CLEAR policy, so a still-asserted bit is not reported on
     * every poll.
     */
    private static boolean[] domainError = new boolean[4];
    
    /**
     * Maps each Domain to a Vector of L1Hpu boards; a null domain passed to the add and remove
     * methods is stored under the isolated domain.
     */
    private static Hashtable registeredBoards = new Hashtable(11); 
    
    private ScSbbcAsic sbbc = ScSbbcAsic.getInstance();

    /* policies */
    public static final int NO_POLICY = 0;

    /**
     * Policies come from the system-wide error-policy string; NO_POLICY, used when the setting is
     * missing or unrecognized, is handled as diagnose after a warning.
     */
    public static final int DISPLAY = 1;

    public static final int CLEAR = 2;

    public static final int DIAGNOSE = 3;

    /**
     * A RuntimeException from either poll logs its stack trace and cancels the task for good; read
     * failures are handled inside the poll methods.
     */
    public void run() {
        /* first poll system */
        try {
        errorPoll(sbbc);
        
        /* next poll the registered isolated boards */
        isolatedErrorPoll();
        
        }
        catch (RuntimeException re) {
            logException(re, "caught " + re.toString());
            Chassis.logErrorSC("ErrorMonitor: terminating");
            cancel(); // stop the periodic task
        }
    }

    /**
     * Add a board to the polling for the given domain (the isolated domain
     * if none is given).
     */
    public static synchronized void addBoardToPolling(L1Hpu isolatedBoard,
            Domain domain) {
        if (domain == null) {
            domain = IsolatedDomain.getInstance();
        }
        Vector boards = (Vector) registeredBoards.get(domain);
        if (boards == null) {
            boards = new Vector();
            registeredBoards.put(domain, boards);
        }
        // A board already in the domain's list is not added again, so repeated registration still
        // polls it once per run.
        if (boards.indexOf(isolatedBoard) == -1) {
            boards.addElement(isolatedBoard);
        }
    }

    /**
     * Poll a board one last time and remove it from the polling for the
     * given domain (the isolated domain if none is given).
     */
    public static synchronized void removeBoardFromPolling(L1Hpu isolatedBoard,
            Domain domain) {
        if (domain == null) {
            domain = IsolatedDomain.getInstance();
        }
        Vector boards = (Vector) registeredBoards.get(domain);
        if (boards == null) {
            boards = new Vector();
            registeredBoards.put(domain, boards);
        }

        // The board is polled one final time before removal so an error latched in it is reported
        // rather than lost.
        errorPollHpu(isolatedBoard, domain);

        boards.removeElement(isolatedBoard);
    }

    /**
     * Method that sets the different types of debugging options for the system
     * error monitor.
     */
    public static void setDebug(int value) {
        debugLevel = value;
    }

    /*
     * Error monitor poll
     */
    private void errorPoll(ScSbbcAsic sbbc) {
        int errStat;
        /* read error status */
        try {
            int tmp;
            // The shift and fold build a four-bit domain mask from register bits 10-13 and 26-29:
            // register bit 27 becomes tmp bit 17, then bit 1 after the >>> 16, giving errStat 0x2
            // for domain index 1.
            tmp = sbbc.regs.getInt(DEVICE_ERROR_STATUS);
            tmp >>>= 10;
            errStat = tmp | (tmp >>> 16);
            errStat &= 0xf;

        } catch (CommException e) {
            // On a read failure nothing is reported and the flags stay as they are, so the next
            // run repeats the check.
            logException(e, "Failure while reading Error Status in SC SBBC");
            return;
        }

        /* clear the error flags for errors that are now gone */
        for (int domain = 0; domain < 4; domain++) {
            if (((errStat >> domain) & 0x1) == 0) {
                domainError[domain] = false;
            }
        }

        StringBuffer sb = new StringBuffer();
        long timeStamp = System.currentTimeMillis();
        // The mask shifts right each step so bit 0 belongs to the current domain index, and the
        // loop ends after the highest set bit; only bits whose flag is still false are handled.
        for (int domain = 0; errStat != 0; domain++, errStat >>>= 1) {
            if (((errStat & 0x01) != 0) && (domainError[domain] == false)) {
                sb.setLength(0);
                sb.append("ErrorMonitor: ");
                Domain theDomain = Domain.getDomain(domain + 1);
                String domainName = "";
                boolean recover = false;
                int policy = NO_POLICY;
                int pos = 0;
                // pos and the policy are read only for a registered domain, so for an unregistered
                // one pos stays 0 and the later pos == 0 branch posts no event.
                if (theDomain != null) {
                    domainName = domainName + theDomain;
                    pos = Keyswitch.getPos(theDomain);
                    sb.append("Domain ").append(domainName).append(
                            " has a SYSTEM ERROR");

                    /* read the error policy */
                    String error_policy = NvciHelper.getString("error-policy");
                    if (error_policy != null) {
                        if (error_policy.equals("clear"))
                            policy = CLEAR;
                        else if (error_policy.equals("display"))
                            policy = DISPLAY;
                        else if (error_policy.equals("diagnose"))
                            policy = DIAGNOSE;
                    }

                    Boolean reboot = NvciHelper.getBoolean(theDomain, "reboot-on-error");
                    if (reboot != null) {
                        recover = reboot.booleanValue();
                    }
                } else {
                    domainName = domainName + domain;
                    sb.append("Domain ").append(domainName).append(
                            " reporting an error").append(
                            " is not registered with the system,").append(
                            " domain name unavailable.");
                    Chassis.logErrorSC(sb.toString());
                }
                
                if (theDomain != null) {
                    theDomain.logMessageSC(sb.toString(), 2, 7, true);
                }
                
                Chassis.logMessageSC(sb.toString(), 2, 7, true);
                
                // If displaying or logging faults fails the whole poll ends with the flag still
                // false, so the domain is tried again next run; haltKeyswitch is set either way.
                if (theDomain != null) {
                    try {
                        theDomain.displayErrors(theDomain);
                        theDomain.logErrors(theDomain, timeStamp);
                    } catch (HpuFailedException hpe) {
                        logException(hpe, "Failure displaying domain faults.");
                        return;
                    } finally {
                        theDomain.haltKeyswitch = true;
                    }
                    
                    domainError[domain] = true;
                    
                    // CLEAR resets the flag so a bit that stays set is handled again next poll; an
                    // unrecognized policy logs a warning and falls through to DIAGNOSE.
                    switch (policy) {
                    case DISPLAY: 
                        // nothing to do 
                        break; 
                    case CLEAR:
                        try {
                            // just clear the error reporter and continue
                            Chassis.logNoticeSC("ErrorMonitor: Clearing domain errors...");
                            theDomain.clearErrors(theDomain);
                            Chassis.logNoticeSC("ErrorMonitor: Done clearing errors");
                        } catch (HpuFailedException hpe) {
                            logException(hpe, "Failure clearing domain faults.");
                            return;
                        } finally {
                            theDomain.haltKeyswitch = true;
                        }
                        domainError[domain] = false;
                        break;
                    default:
                        Chassis.logWarningSC("ErrorMonitor: Invalid error-policy for domain, using default");
                        // fall through to diagnosis
                    case DIAGNOSE:
                        String diagString = ErrorDiagnostics.diagnoseSystem(theDomain);
                        theDomain.logErrorSCProc(diagString);
                        Chassis.logErrorSCProc(diagString);
                        break;
                    }
                }
                
                int errControl = 0;
                try {
                    // Pause-enable bits are gathered into a four-bit mask: bits 0-1 come from
                    // register bits 20-21 and bits 2-3 from register bits 24-25, e.g. register bit
                    // 25 is tmp bit 5, bit 3 after >>> 2, marking domain 3.
                    int tmp = sbbc.regs.getInt(DEVICE_ERROR_CONTROL);
                    tmp >>>= 20;
                    tmp &= 0xff;
                    errControl = tmp >>> 2;
                    errControl = (errControl & 0xc) | (tmp & 0x3);
                    
                } catch (CommException e) {
                    logException(e, "Failure while reading Error Control in SC SBBC");
                    return;
                }
                
                sb.setLength(0);
                if (((errControl >>> domain) & 0x1) == 0 && theDomain != null) {
                    theDomain.logWarningSC("Error pause NOT enabled, clearing errors");
                    try {
                        theDomain.clearErrors(theDomain);
                    } catch (HpuFailedException hpe) {
                        logException(hpe, "");
                    }
                }
                
                // With keyswitch position 0, also the value for an unregistered domain, errors are
                // displayed and cleared and no domain event is posted.
                if (pos == 0) {
                    if (theDomain != null) {
                        try { 
                            theDomain.displayErrors(theDomain); 
                            theDomain.clearErrors(theDomain); 
                        } catch (HpuFailedException hpe) {
                            logException(hpe, "");
                        }
                    }
                } else {
                    Long[] extra = null;
                    int eventCode;
                    /*
                     * Check if automatic restoration policy should be turned on
                     * for this domain
                     */
                    if (recover && theDomain.shouldRetry()) {
                        if (Keyswitch.positionIsTransitional(pos)) {
                            eventCode = Domain.EVENT_FATAL_KEYSWITCH;
                            extra = new Long[1];
                            extra[0] = new Long(Keyswitch.getDestination(pos));
                        } else {
                            eventCode = Domain.EVENT_FATAL_ERROR;
                        }
                        sb.append("A fatal condition is detected on Domain ").append(
                                domainName).append(
                                ". Initiating automatic restoration for this domain.");
                    } else {
                        if (debugLevel > 0)
                            StdIO.println("SystemErrorMonitor: EVENT_PAUSE_ASSERTED");
                        eventCode = Domain.EVENT_PAUSE_ASSERTED;
                        sb.append("Domain ").append(domainName).append(
                                " is currently paused").append(
                                " due to an error.  This domain must be turned off ").append(
                                "via \"setkeyswitch off\" to recover");
                    }

                    /* post a domain event */
                    theDomain.postEvent(new SysEvent(theDomain, SysEvent.EVENT_DOMAIN,
                            eventCode, extra));

                }

                if (theDomain != null) {
                    theDomain.logMessageSC(sb.toString(), 2, 7, true);
                }
                
                Chassis.logMessageSC(sb.toString(), 2, 7, true);
            }
        }
    }

    /*
     * Log exception
     */
    private static void logException(Exception exception, String string) {
        // The message goes to the error log, and the stack trace, captured through an in-memory
        // PrintStream, is logged separately through logErrorSCProc.
        Chassis.logErrorSC("ErrorMonitor: " + string);
        ByteArrayOutputStream bytesOutt = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytesOutt);
        exception.printStackTrace(out);
        out.flush();
        Chassis.logErrorSCProc(bytesOutt.toString());
    }

    /**
     * Synchronized with add and remove, so no Vector changes while it is enumerated; every board
     * in every domain's list is polled.
     */
    public static synchronized void isolatedErrorPoll() {
      for (Enumeration d = registeredBoards.keys(); d.hasMoreElements(); ) {
          Domain domain = (Domain)d.nextElement();
          Vector boards = (Vector)registeredBoards.get(domain);
          for (Enumeration boardsEnum = boards.elements(); boardsEnum.hasMoreElements();) {
              errorPollHpu((L1Hpu)boardsEnum.nextElement(),domain);
          }
      }
    }
    
    /**
     * Reads the board's error EPLD for the domain's index and keeps the low 16 bits; a non-zero
     * value is logged, diagnosed when the board implements ErrorManagement, and marks the board
     * FAILED_TEST so later polls skip it.
     */
    public static void errorPollHpu(L1Hpu hpu, Domain domain) {
      // test status 5 marks a failed board
      if (hpu.getTestStatus() == TestStates.FAILED_TEST) {
          return;
      }
      if (domain == null) {
          domain = IsolatedDomain.getInstance();
      }
      // The first SBBC group's error EPLD is cast to RepeaterEpld, so the board must carry that
      // kind of EPLD.
      RepeaterEpld errorEpld = (RepeaterEpld)hpu.sbbcGroup[0].sbbc.errorEpld;
      try {
          int errorReg = errorEpld.getErrors(domain.getDomainIndex()) & 0xffff;
          if (errorReg != 0) {
              String msg = hpu.place + ": marked as Failed! errorReg = 0x" + Format.padx(4,errorReg);
              domain.logErrorSC(msg);
              Chassis.logErrorSC(msg);
              if (hpu instanceof ErrorManagement) {
                  ErrorManagement errorManager = (ErrorManagement)hpu;
                  long ourTimeStamp = System.currentTimeMillis();
                  errorManager.displayErrors(domain);
                  errorManager.logErrors(domain, ourTimeStamp);
                  String diagString = ErrorDiagnostics.diagnoseSystem(domain);
                  domain.logErrorSCProc(diagString);
                  Chassis.logErrorSCProc(diagString);
              } else {
                  msg = hpu.place + " had a hardware error while isolated from domain";
                  domain.logErrorSC(msg);
              }
              hpu.setTestStatus(TestStates.FAILED_TEST);
          }
      }
      catch (CommException e) {
          // A read failure marks the board failed only when it is powered on; an unpowered board
          // is left as it is and polled again next run.
          if (hpu.powerState) {
              hpu.setTestStatus(TestStates.FAILED_TEST);
              String msg = hpu.place + ": marked as Failed - CommException!"; 
              domain.logErrorSC(msg);
              logException(e, msg);
          }
      } catch (HpuFailedException e) {
          hpu.setTestStatus(TestStates.FAILED_TEST);
          String msg = hpu.place + ": marked as Failed - HpuFailedException!";
          domain.logErrorSC(msg);
          logException(e, msg);
      }
    }
}
