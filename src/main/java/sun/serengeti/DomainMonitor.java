/*
 * Turns each system event of one domain into a mailbox message written to that domain, an SNMP
 * trap, or both. dispatch switches on event type and code and fills the single shared message
 * while holding its lock. It sends the message through sendMailboxMessage, which holds the
 * domain's read permit and checks that the domain and its mailbox are active, then resets the
 * message. Hang-style domain events go to domain.handleHang, and the fatal ones also start a
 * CycleKeyswitch thread that cycles the keyswitch in the background. The helpers supply the node
 * id, slot and FRU handles, with 0 standing for any handle that is missing.
 */
package sun.serengeti;

import java.io.IOException;

import sun.serengeti.mailbox.MailboxDataOutputStream;
import sun.serengeti.mailbox.MailboxMessage;
import sun.serengeti.mailbox.MailboxProtocol;
import sun.serengeti.snmp.AclChangeTrap;
import sun.serengeti.snmp.BoardPresenceChangeTrap;
import sun.serengeti.snmp.BoardStatusChangeTrap;
import sun.serengeti.snmp.DomainLogHostChangeTrap;
import sun.serengeti.snmp.DomainStateChangeTrap;
import sun.serengeti.snmp.FruFailureTrap;
import sun.serengeti.snmp.OverTempTrap;
import sun.serengeti.snmp.SlotAssignmentChangeTrap;
import sun.serengeti.snmp.SnmpTrap;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.Hwdb;

/**
 * The DomainMonitor dispatches system events of a domain, sending
 * mailbox messages to the domain and SNMP traps where needed.
 */
public class DomainMonitor extends EventMonitor {
    private Domain domain;
    /**
     * One reusable message serves every event, so it must be filled, sent and reset while holding
     * its own lock.
     */
    private MailboxMessage msg;

    DomainMonitor(Domain domain) {
	super("DomainMonitor." + domain.getTag(), domain.getInputOutput());
	this.domain = domain;
	msg = new MailboxMessage();
    }

    protected void dispatch(SysEvent se) {
	SnmpTrap trap = null;
        Chassis chassis = Chassis.getInstance();

	if ((debugFlags & DEBUG_DOMAIN) != 0) {
	    Chassis.logNoticeSC(getName() + ": " + se.toString());
	}

	// Holding msg's lock keeps writes from any other thread that locks msg from mixing into the
	// same buffer.
	synchronized (msg) {
	    try {
		switch (se.eventType) {
		// These assignment messages are built whatever the domain state, but
		// sendGenericMailboxMessage drops them when the domain is not active.
		case SysEvent.EVENT_HPUCLISTATE:
		    switch (se.eventCode) {
		    case Hpu.CLI_AVAILABLE:
			sendGenericMailboxMessage(se.hpu, SG_EVT_BOARD_UNASSIGN);
			break;
		    case Hpu.CLI_ASSIGNED:
			sendGenericMailboxMessage(se.hpu, SG_EVT_BOARD_ASSIGN);
			break;
		    default:
			break;
		    }
		    break;
		case SysEvent.EVENT_HPUSTATE:
		    if (isDomainActive()) {
			Hpu place = se.hpu;
			switch (se.eventCode) {
			case Hpu.OFF:
			    sendGenericMailboxMessage(place, SG_EVT_BOARD_POWER_OFF);
			    break;
			case Hpu.ON:
			    sendGenericMailboxMessage(place, SG_EVT_BOARD_POWER_ON);
			    break;
			default:
			    break;
			}
		    }
		    // generate SNMP trap for all board status events
		    trap = new BoardStatusChangeTrap(se.hpu);
		    // The trap was created above even if the domain is inactive and no message went out.
		    break;
		case SysEvent.EVENT_HPUTESTSTATE:
		    if (isDomainActive()) {
			Hpu place = se.hpu;
			switch (se.eventCode) {
			case TestStates.PASSED_TEST:
			    sendGenericMailboxMessage(place, SG_EVT_BOARD_PASSED_TEST);
			    break;
			case TestStates.FAILED_TEST:
			    sendGenericMailboxMessage(place, SG_EVT_BOARD_FAILED_TEST);
			    break;
			default:
			    break;
			}
		    }
		    // generate traps for POST failures
		    if (se.eventCode == TestStates.FAILED_TEST) {
			trap = new FruFailureTrap(se.hpu);
		    }
		    break;
		case SysEvent.EVENT_FAN:
		    if (isDomainActive() && (se.hpu instanceof FanHpu)) {
			// Layout: event type, platform node id, slot, fan speed. A failed speed read writes
			// -1, so the message keeps its four ints.
			MailboxDataOutputStream os = msg.getMailboxDataOutputStream();
			FanHpu sys = (FanHpu) se.hpu;
			msg.setReplyType(MailboxProtocol.EVENT_ENV);
			os.writeInt(se.eventType);
			os.writeInt(getNodeId(sys));
			os.writeInt(sys.slot);
			try {
			    os.writeInt(sys.getFanSpeed());
			} catch (FailedHwException e) {
			    os.writeInt(-1);
			}
			sendMailboxMessage(msg);
		    }
		    break;
		case SysEvent.EVENT_CPCI:
		    if (isDomainActive() &&
			    se.extra != null &&
			    se.extra[0] != null) {
			Hpu place = se.hpu;
			// Layout: event type, node id, slot, the value in extra[0], then the event code.
			MailboxDataOutputStream os = msg.getMailboxDataOutputStream();
			msg.setReplyType(MailboxProtocol.EVENT_CPCI_ENUM);
			os.writeInt(se.eventType);
			os.writeInt(getNodeId(place));
			os.writeInt(place.slot);
			os.writeInt(se.extra[0].intValue());
			os.writeInt(se.eventCode);
			sendMailboxMessage(msg);
		    }
		    break;
		case SysEvent.EVENT_ENV:
		    if (isDomainActive()) {
			MailboxDataOutputStream os = msg.getMailboxDataOutputStream();
			// The payload is only the event type.
			msg.setReplyType(MailboxProtocol.EVENT_ENV);
			os.writeInt(se.eventType);
			sendMailboxMessage(msg);
		    }
		    break;
		case SysEvent.EVENT_DOMAIN:
		    switch (se.eventCode) {
		    case Domain.EVENT_KEYSWITCH:
			// Keyswitch events are also posted to the chassis. If extra[0] is none of the three
			// known positions, no int is written and the message goes out with an empty payload,
			// and the trap is still raised.
			forwardToChassis(se);
			if (isDomainActive() &&
				se.extra != null &&
				se.extra[0] != null) {
			    MailboxDataOutputStream os = msg.getMailboxDataOutputStream();
			    msg.setReplyType(MailboxProtocol.EVENT_KEY_SWITCH);
			    switch (se.extra[0].intValue()) {
				case Domain.KEYSWITCH_ON:
				    os.writeInt(SG_KEYSWITCH_POSN_ON);
				    break;
				case Domain.KEYSWITCH_DIAG:
				    os.writeInt(SG_KEYSWITCH_POSN_DIAG);
				    break;
				case Domain.KEYSWITCH_SECURE:
				    os.writeInt(SG_KEYSWITCH_POSN_SECURE);
				    break;
				default:
				    break;
			    }
			    sendMailboxMessage(msg);
			}
			trap = new DomainStateChangeTrap(domain);
			break;
		    case Domain.EVENT_LOGHOST:
			trap = new DomainLogHostChangeTrap(domain);
			break;
		    case Domain.EVENT_WATCHDOG:
		    case Domain.EVENT_PIS_NOT_CLEARED:
		    case Domain.EVENT_PAUSE_ASSERTED:
			// Watchdog, uncleared-PIS (as posted by DomainInterrupt.sendInterrupt) and pause
			// events only go to handleHang, with no message or trap.
			domain.handleHang(se.eventCode);
			break;
		    case Domain.EVENT_PANIC_SHUTDOWN:
			if (isDomainActive()) {
			    // Called only to start an empty payload, so the message carries just its type.
			    msg.getMailboxDataOutputStream();
			    msg.setReplyType(MailboxProtocol.EVENT_PANIC_SHUTDOWN);
			    sendMailboxMessage(msg);
			}
			break;
		    case Domain.EVENT_FATAL_ERROR:
			// restart the domain by cycling the keyswitch
			domain.handleHang(se.eventCode);
			CycleKeyswitch ck = new CycleKeyswitch(this);
			// This restart does not wait on the keyswitch rendezvous and uses the one-argument
			// cycleKeyswitch.
			ck.start();
			break;
		    case Domain.EVENT_FATAL_KEYSWITCH:
			{
			// The position defaults to Keyswitch.ON when extra is null, otherwise it comes from
			// extra[0].
			int powerMode = Keyswitch.ON;
			domain.handleHang(se.eventCode);
			if (se.extra != null) {
			    powerMode = se.extra[0].intValue();
			}
			// ck is the variable declared in the EVENT_FATAL_ERROR case, because switch cases
			// share one scope. This thread waits on keyswitchRdv before cycling to powerMode.
			ck = new CycleKeyswitch(this, true, powerMode);
			ck.start();
			}
			break;
		    default:
			break;
		    }
		    break;
		case SysEvent.EVENT_HOTPLUG:
		    switch (se.eventCode) {
		    case SG_EVT_BOARD_ABSENT:
			sendGenericMailboxMessage(se.place, SG_EVT_BOARD_ABSENT);
			break;
		    case SG_EVT_BOARD_PRESENT:
			sendGenericMailboxMessage(se.place, SG_EVT_BOARD_PRESENT);
			break;
		    default:
			break;
		    }
		    // generate SNMP trap for all board add/removal events
		    trap = new BoardPresenceChangeTrap(chassis, se.place);
		    break;
		case SysEvent.EVENT_ACL:
		    // If a board sits in the slot, a slot becoming unavailable is reported as that board
		    // being absent and a slot becoming available as it being present. An empty slot gets
		    // the slot events.
		    Hpu hpu = se.place.getHpu();
		    switch (se.eventCode) {
		    case SG_EVT_SLOT_UNAVAILABLE:
			if (hpu == null) {
			    sendGenericMailboxMessage(se.place, SG_EVT_SLOT_UNAVAILABLE);
			} else {
			    sendGenericMailboxMessage(hpu, SG_EVT_BOARD_ABSENT);
			}
			break;
		    case SG_EVT_SLOT_AVAILABLE:
			if (hpu == null) {
			    sendGenericMailboxMessage(se.place, SG_EVT_SLOT_AVAILABLE);
			} else {
			    sendGenericMailboxMessage(hpu, SG_EVT_BOARD_PRESENT);
			}
			break;
		    default:
			break;
		    }
		    break;
		case SysEvent.EVENT_LINK_UP:
		    {
		    MailboxDataOutputStream os = msg.getMailboxDataOutputStream();
		    msg.setReplyType(917507);
		    // extra[0] packs the slot in the top byte and the node in the next one. For example,
		    // 0x0302000000000000 gives slot 3 and node 2. The node is cast to byte, so 0x90 would
		    // be written as -112.
		    long nodeSlot = se.extra[0].longValue();
		    int slot = (int)(nodeSlot >>> 0x38);
		    byte node = (byte)((nodeSlot >>> 0x30) & 0xff);
		    os.writeInt(14);
		    os.writeInt(slot);
		    os.writeInt(node);
		    // Event code 3 gives reply status 0, and any other code gives -2.
		    switch (se.eventCode) {
		    case 3:
			msg.setReplyStatus(0);
			break;
		    default:
			msg.setReplyStatus(-2);
			break;
		    }
		    sendMailboxMessage(msg);
		    }
		    break;
		case SysEvent.EVENT_SNMP_SLOT_ASSIGNMENT_CHANGED:
		    trap = new SlotAssignmentChangeTrap(chassis, se.place,
			    domain, se.eventCode);
		    break;
		case SysEvent.EVENT_SNMP_ACL_CHANGED:
		    trap = new AclChangeTrap(domain);
		    break;
		case SysEvent.EVENT_SNMP_BOARD_POWER_CHANGED:
		    break;
		case SysEvent.EVENT_SNMP_TEMP:
		    switch (se.eventCode) {
		    case 1:
			trap = new OverTempTrap(se.hpu);
			break;
		    default:
			break;
		    }
		    break;
		default:
		    // Unhandled event types are only logged.
		    domain.logNoticeSC("SysEvent " + se.eventType + " " + se);
		    break;
		}
	    } catch (IOException e) {
		// An IOException from any write ends that case. The trap below is still sent and the
		// message is still reset.
		domain.logErrorSC("Error dispatching SysEvent");
	    }
	    // generate SNMP trap if necessary
	    if (trap != null) {
		trap.sendTo(domain);
	    }
	    // Reset msg any time something is done with it.
	    msg.reset();
	}
    }


    /**
     * Layout: node id, slot, parent FRU handle (that of the place holding the board), the board's
     * own FRU handle, event code. It returns before writing anything when the domain is inactive.
     */
    private void sendGenericMailboxMessage(Hpu hpu, int sgEvent)
	    throws IOException {
	if (!isDomainActive()) {
	    return;
	}

	msg.setReplyType(MailboxProtocol.EVENT_GENERIC);
	MailboxDataOutputStream os = msg.getMailboxDataOutputStream();
	os.writeInt(getNodeId(hpu));
	os.writeInt(hpu.slot);
	os.writeLong(getParentFruHandle(hpu));
	os.writeLong(getFruHandle(hpu));
	os.writeInt(sgEvent);
	sendMailboxMessage(msg);

	if ((debugFlags & DEBUG_NOSIG) != 0) {
	    StdIO.println("\tDomainMonitor." + domain + " sent Hpu " + hpu.slot
		+ " " + " SG_EVT: 0x" + Integer.toHexString(sgEvent)
		+ " " + sg_evt_toString(sgEvent));
	}
    }


    /**
     * For a Place, the parent handle is the hardware database root handle and the FRU handle is
     * the place's own.
     */
    private void sendGenericMailboxMessage(Place place, int sgEvent)
	    throws IOException {
	if (!isDomainActive()) {
	    return;
	}

	msg.setReplyType(MailboxProtocol.EVENT_GENERIC);
	MailboxDataOutputStream os = msg.getMailboxDataOutputStream();
	os.writeInt(getNodeId());
	os.writeInt(place.getSlot());
	os.writeLong(getParentFruHandle(place));
	os.writeLong(getFruHandle(place));
	os.writeInt(sgEvent);
	sendMailboxMessage(msg);

	if ((debugFlags & DEBUG_NOSIG) != 0) {
	    StdIO.println("\tDomainMonitor." + domain + " sent Place " + place
		+ " SG_EVT: 0x" + Integer.toHexString(sgEvent)
		+ " " + sg_evt_toString(sgEvent));
	}
    }


    private void sendMailboxMessage(MailboxMessage msg)
	    throws IOException {

	// acquired makes sure dropReadPermit runs only after getReadPermit has returned, including on
	// the early return. If the wait for the permit is interrupted, a warning is logged and the
	// message is not written.
	boolean acquired = false;
	try {
	    domain.getReadPermit();
	    acquired = true;
	    if (!isDomainActive() || !domain.isDomainMailboxActive()) {
		return;
	    }
	    // Messages always go to mailboxes[1].
	    msg.writeTo(domain.mailboxes[1]);
	} catch (InterruptedException e) {
	    domain.logWarningSC(Msg.get("DomainMonitor.sendMessageFailed"));
	} finally {
	    if (acquired) {
		domain.dropReadPermit();
	    }
	}
    }


    /**
     * With DEBUG_NOSIG set, the domain counts as active even when shouldRespond is false, so
     * messages are still built. sendMailboxMessage still needs the mailbox to be active.
     */
    private boolean isDomainActive() {
	if (domain.shouldRespond()) {
	    return true;
	}
	if ((debugFlags & DEBUG_NOSIG) != 0) {
	    return true;
	}
	return false;
    }


    /**
     * Returns 0 when there is no board or its node has no handle. The int is widened, so a
     * negative handle stays negative.
     */
    private long getFruHandle(Hpu pl) {
	if (pl == null) {
	    return 0l;
	}
	Integer handle = pl.getNode().getHandle();
	if (handle == null) {
	    return 0l;
	}
	return (long)handle.intValue();
    }


    private long getFruHandle(Place pl) {
	if (pl == null) {
	    return 0l;
	}
	// The Place must be an HpuPlace, or the cast throws ClassCastException.
	Integer handle = ((HpuPlace)pl).getHandle();
	if (handle == null) {
	    return 0l;
	}
	return (long)handle.intValue();
    }


    private long getParentFruHandle(Hpu pl) {
	if (pl == null) {
	    return 0l;
	}
	return getFruHandle(pl.place);
    }


    private long getParentFruHandle(Place pl) {
	if (pl == null) {
	    return 0l;
	}
	return getRootHandle();
    }


    private long getRootHandle() {
	Integer handle = Hwdb.getInstance().getHandle();
	if (handle == null) {
	    return 0l;
	}
	return (long)handle.intValue();
    }


    /**
     * Returns the chassis-wide platform node id, which is the same for every board.
     */
    private int getNodeId(Hpu pl) {
	Chassis chassis = Chassis.getInstance();
	return chassis.getPlatformNodeID();
    }


    private int getNodeId() {
	Chassis chassis = Chassis.getInstance();
	return chassis.getPlatformNodeID();
    }


    /**
     * Used only in debug output. Codes not listed here, including the assign and test-failed
     * events sent above, print as sg_evt_unknown.
     */
    private String sg_evt_toString(int sgEvent) {
	String s;
	switch (sgEvent) {
	case SG_EVT_SLOT_ASSIGN:
	    s = "sg_evt_slot_assign";
	    break;
	case SG_EVT_SLOT_UNASSIGN:
	    s = "sg_evt_slot_unassign";
	    break;
	case SG_EVT_BOARD_POWER_OFF:
	    s = "sg_evt_board_power_off";
	    break;
	case SG_EVT_BOARD_POWER_ON:
	    s = "sg_evt_board_power_on";
	    break;
	case SG_EVT_BOARD_ABSENT:
	    s = "sg_evt_board_absent";
	    break;
	case SG_EVT_BOARD_PRESENT:
	    s = "sg_evt_board_present";
	    break;
	case SG_EVT_BOARD_PASSED_TEST:
	    s = "sg_evt_board_passed_test";
	    break;
	case SG_EVT_SLOT_UNAVAILABLE:
	    s = "sg_evt_slot_unavailable";
	    break;
	case SG_EVT_SLOT_AVAILABLE:
	    s = "sg_evt_slot_available";
	    break;
	default:
	    s = "sg_evt_unknown";
	    break;
	}
	return s;
    }

    private void forwardToChassis(SysEvent event) {
	Chassis chassis = Chassis.getInstance();
	chassis.postEvent(event);
    }

    /**
     * Bringup the domain as this simulates powercycle the keyswitch.
     */
    static class CycleKeyswitch extends ScThread {
	/**
	 * When true, the thread waits on keyswitchRdv and then cycles to position pos. When false, pos
	 * is not used.
	 */
	private boolean mustWait;
	private int pos;
	private final DomainMonitor owner;

	/**
	 * Constructor, performs autoreboot
	 */
	CycleKeyswitch(DomainMonitor owner) {
	    super(owner.domain + ": CycleKeyswitch");
	    this.owner = owner;
	    mustWait = false;
	}

	/**
	 * Constructor, performs the requested bringup or reset event.
	 */
	CycleKeyswitch(DomainMonitor owner, boolean mustWait, int pos) {
	    super(owner.domain + ": CycleKeyswitch");
	    this.owner = owner;
	    this.mustWait = mustWait;
	    this.pos = pos;
	}

	/**
	 * An interrupt during the rendezvous wait is ignored and cycling goes ahead. A false result or
	 * any exception is logged to both the domain and chassis logs, and exceptions also get a stack
	 * trace.
	 */
	public void run() {
	    if (mustWait) {
		synchronized(owner.domain.keyswitchRdv) {
		    try {
			owner.domain.keyswitchRdv.wait();
		    } catch (InterruptedException e) {
		    }
		}
	    }
	    try {
		boolean success;
		if (mustWait) {
		    success = Keyswitch.cycleKeyswitch(owner.domain, pos);
		} else {
		    success = Keyswitch.cycleKeyswitch(owner.domain);
		}
		if (!success) {
		    owner.domain.logErrorSC(Msg.getMessage("DomainMonitor.autorebootFailed"));
		    Chassis.logErrorSC(Msg.getMessage("DomainMonitor.autorebootFailed"));
		}
	    } catch (Exception e) {
		owner.domain.logErrorSC(Msg.getMessage("DomainMonitor.autorebootFailed"));
		Chassis.logErrorSC(Msg.getMessage("DomainMonitor.autorebootFailed"));
		Util.logStackTrace(e);
	    }
	}
    }
}
