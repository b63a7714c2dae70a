/*
 * An exception that carries a reason code, a target Hpu and an extra object whose meaning depends
 * on the reason. toString picks a Msg key from the reason and fills it with fields taken from the
 * Hpu, the extra object or PowerManager. getMessage returns that same text. isNop marks the
 * already-on and already-off reasons, where the requested state already holds.
 */
package sun.serengeti;

import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.power.PowerManager;
import sun.serengeti.text.Msg;

public class InvalidOperationException extends Exception {
    /**
     * These render a Boolean extraInfo in messages: true becomes "on" and false becomes "off".
     */
    private static final String ON = "on";
    private static final String OFF = "off";
    /**
     * Separates list items, so three boards render as "a, b, c".
     */
    private static final String DELIMITER = ", ";

    /**
     * Reason codes that select the message in toString. Any other value gets the default message.
     */
    public static final int EXR_POWERONOFF_BOARDS_ACTIVE =    1;
    public static final int EXR_POWERONOFF_STATE         =    2;
    public static final int EXR_POWERONOFF_KEYSWITCH     =    3;
    public static final int EXR_POWERONOFF_GRID          =    4;
    public static final int EXR_POWERONOFF_COOLING       =    5;
    public static final int EXR_POWERONOFF_NEEDPOWER     =    6;
    public static final int EXR_POWERONOFF_POWERNEEDED   =    7;
    public static final int EXR_POWERONOFF_ALREADY_ON    =    8;
    public static final int EXR_POWERONOFF_ALREADY_OFF   =    9;
    public static final int EXR_POWEROFF_UNDER_TEST      =   10;
    public static final int EXR_COMPONENT_NOT_FOUND      =   11;
    public static final int EXR_SETDATE_ACTIVE_DOMAIN    =   12;
    public static final int EXR_TEST_NEED_L2_RPTR        =   13;
    public static final int EXR_FLASHUPDATE_IN_PROGRESS  =   14;
    public static final int EXR_SEE_EXTRA                =   15;
    public static final int EXR_PARTITION_DR             =   16;

    protected int exceptionReason;
    protected Hpu targetHpu;
    /**
     * Its type depends on the reason. It is a Boolean for on/off reasons, a Vector of Hpus for
     * BOARDS_ACTIVE, a String for SEE_EXTRA, and unused otherwise. toString casts it to the type
     * its reason expects.
     */
    protected Object extraInfo;

    public InvalidOperationException (int reason, Hpu hpu, Object extra) {
        exceptionReason = reason;
        targetHpu = hpu;
        extraInfo = extra;
    }

    public int getReason() {
        return exceptionReason;
    }

    /**
     * Already on or already off means the request would change nothing, so callers can tell these
     * apart from real refusals.
     */
    public boolean isNop() {
        if ((exceptionReason == EXR_POWERONOFF_ALREADY_ON) ||
            (exceptionReason == EXR_POWERONOFF_ALREADY_OFF)) {
            return true;
        }
        return false;
    }

    public Hpu getTargetHpu() {
        return targetHpu;
    }

    public Object getExtraInfo() {
        return extraInfo;
    }

    /**
     * Returns the text toString builds, because the constructor passes no message to the
     * superclass.
     */
    public String getMessage() {
        return toString ();
    }

    public String toString () {
        Object[] flds;
        StringBuffer sb = new StringBuffer();

        switch (exceptionReason) {

            case EXR_COMPONENT_NOT_FOUND :
                sb.append (Msg.getMessage("InvalidOperation.notFound"));
                break;

            case EXR_POWERONOFF_NEEDPOWER :

                // newLoad is the current load plus the load PowerManager expects for this Hpu. For
                // example, current 100 and expected 40 give newLoad 140, which the message shows
                // next to the supportable maximum.
                int currentLoad = targetHpu.getPowerLoad();
                int newLoad = currentLoad + PowerManager.getExpectedLoad(targetHpu);
                int maximum = PowerManager.getSupportableLoad(targetHpu);
                flds = new Object[5];
                flds[0] = targetHpu.getSlotString();
                flds[1] = ((Boolean) extraInfo).booleanValue() ? ON : OFF;
                flds[2] = new Integer(currentLoad);
                flds[3] = new Integer(newLoad);
                flds[4] = new Integer(maximum);
                sb.append (Msg.getMessage("InvalidOperation.needPower", flds));
                break;

            case EXR_POWERONOFF_POWERNEEDED :
                int next = 0;
                Enumeration et = null;

                StringBuffer loads = new StringBuffer();

                next=0;
                // This reason needs targetHpu to be a PsHpu. It lists the place of each client
                // PowerManager returns.
                et=PowerManager.getClients((PsHpu)targetHpu).elements();
                while(et.hasMoreElements()) {
                    // next counts the items, so a delimiter goes before every item after the
                    // first.
                    if(++next >= 2) {
                        loads.append(DELIMITER);
                    }
                    loads.append(((Hpu) et.nextElement()).place);
                }
                flds = new Object[2];
                flds[0] = targetHpu.getSlotString();
                flds[1] = loads.toString();
                sb.append (Msg.getMessage("InvalidOperation.powerNeeded", flds));
                break;

            case EXR_POWERONOFF_GRID :
                flds = new Object[2];
                flds[0] = targetHpu.getSlotString();
                flds[1] = ((Boolean) extraInfo).booleanValue() ? ON : OFF;
                sb.append (Msg.getMessage("InvalidOperation.noGridPower", flds));
                break;

            case EXR_POWERONOFF_ALREADY_ON :
            case EXR_POWERONOFF_ALREADY_OFF:
                flds = new Object[2];
                flds[0] = targetHpu.getSlotString();
                flds[1] = ((Boolean) extraInfo).booleanValue() ? ON : OFF;
                sb.append (Msg.getMessage("InvalidOperation.already", flds));
                break;

            case EXR_POWERONOFF_BOARDS_ACTIVE :

                // next is reused to count the active boards, and its final value picks the message
                // key.
                next = 0;
                loads = new StringBuffer();

                // build string for known client hpus
                next=0;
                et=((Vector) extraInfo).elements();
                while(et.hasMoreElements()) {
                    if(++next >= 2) {
                        loads.append(DELIMITER);
                    }
                    {
                        Hpu h = (Hpu)et.nextElement();
                        loads.append(h.getSlotString());
                    }
                }
                flds = new Object[2];
                flds[0] = targetHpu.getSlotString();
                flds[1] = loads.toString();
                // Zero boards use active0, one uses active1, and two or more use active2. For
                // example, a Vector of two Hpus gives "A, B" with active2.
                if(next == 0) {
                    sb.append (Msg.getMessage("InvalidOperation.active0", flds));
                } else if(next == 1) {
                    sb.append (Msg.getMessage("InvalidOperation.active1", flds));
                } else {
                    sb.append (Msg.getMessage("InvalidOperation.active2", flds));
                }
                break;

            case EXR_POWEROFF_UNDER_TEST:
                flds = new Object[1];
                // This message uses place rather than getSlotString.
                flds[0]=targetHpu.place;
                sb.append (Msg.getMessage("InvalidOperation.testing", flds));
                break;

            case EXR_POWERONOFF_KEYSWITCH:
                flds = new Object[2];
                flds[0] = targetHpu.getSlotString();
                flds[1] = ((Boolean) extraInfo).booleanValue() ? ON : OFF;
                sb.append (Msg.getMessage("InvalidOperation.keySecure", flds));
                break;

            case EXR_POWERONOFF_STATE :
                flds = new Object[4];
                flds[0] = targetHpu.getSlotString();
                flds[1] = ((Boolean) extraInfo).booleanValue() ? ON : OFF;
                // All four fields serve two messages, the state message and then the domainOff
                // message on a new line.
                flds[2] = Hpu.getStateString(targetHpu.getState());
                flds[3] = targetHpu.getDomain();
                sb.append ( Msg.getMessage("InvalidOperation.state", flds));
                sb.append (Msg.eol);
                sb.append ( Msg.getMessage("InvalidOperation.domainOff", flds));
                break;

            case EXR_POWERONOFF_COOLING:
                flds = new Object[2];
                flds[0] = targetHpu.getSlotString();
                flds[1] = ((Boolean) extraInfo).booleanValue() ? ON : OFF;
                sb.append(Msg.getMessage ("InvalidOperation.cooling", flds));
                break;


            case EXR_SETDATE_ACTIVE_DOMAIN:
                sb.append (Msg.getMessage ("InvalidOperation.setDate"));
                break;

            case EXR_TEST_NEED_L2_RPTR:
                flds=new Object[1];
                flds[0]=targetHpu.place;
                sb.append (Msg.getMessage("InvalidOperation.testNeedL2", flds));
                break;

            case EXR_FLASHUPDATE_IN_PROGRESS:
                flds = new Object[2];
                flds[0] = targetHpu.place;
                flds[1] = ((Boolean) extraInfo).booleanValue() ? ON : OFF;
                sb.append (Msg.getMessage("InvalidOperation.flashInProgress", flds));
                break;

            case EXR_SEE_EXTRA:
                // For this reason, extraInfo is the whole message text.
                sb.append ((String)extraInfo);
                break;

            case EXR_PARTITION_DR:
                sb.append ( Msg.getMessage("InvalidOperation.partitionDR"));
                break;

            default:
                // Any reason code without its own case gets this message.
                sb.append ( Msg.getMessage( "InvalidOperation.default"));
                break;

        }
        return sb.toString();
    }
}
