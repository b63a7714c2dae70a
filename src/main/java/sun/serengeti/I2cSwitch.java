package sun.serengeti;

import sun.serengeti.vxworks.Clock;

/*
 * The I2C switch extends on the Pcf8574 class to provide functions
 * for taking control and ownership of the bus. On the ID0 bus the
 * switch also provides a request/grant semaphore.
 */
public class I2cSwitch extends Pcf8574 implements RegisterOffset {

	/**
	 * Ownership and semaphore state for this switch.
	 */
	private int myGrant;
	private int myOwner;
	private boolean hasSemaphore;

	/**
	 * STEER_OTHER, REQUEST and GRANT are written as 1 when released; lock() asserts REQUEST by
	 * driving it to 0.
	 */
	protected static final byte STEER_SELF = (byte)(0x80);
	protected static final byte STEER_OTHER = (byte)(0x40);
	protected static final byte REQUEST = (byte)(0x20);
	protected static final byte GRANT = (byte)(0x10);
	protected static final byte RESET_CPU = (byte)0x01;
	protected static final byte RESET_SBBC = (byte)0x02;
	protected static final byte RESET_ALL = RESET_CPU | RESET_SBBC;

	private static long TIMEOUT = Clock.getTickRate() * 5L;

	I2cSwitch(ScSbbcAsic asic, int bus, byte addr) {
		super(asic, bus, addr);

		int slot;
		try {
			slot = asic.getScSlotId();
		} catch (CommException ex) {
			StdIO.printStackTrace(ex);
			slot = 0;
		}

		/*
		 * Determine semaphore direction per bus/slot assign.
		 */
		if (slot == 0) {
			// myOwner is the value the XOR of the two steer bits takes when this side holds the
			// bus; it flips with slot and bus.
			myOwner = bus == Chassis.OTHERSC_PLACE.getI2cBus() ? 1 : 0;
		} else {
			myOwner = bus == Chassis.LOCALSC_PLACE.getI2cBus() ? 0 : 1;
		}

		/*
		 * ID0 provides the semaphore 
		 */
		myGrant = (slot != 0) ? GRANT : 0;
		hasSemaphore = (bus == Chassis.ID0_PLACE.getI2cBus()) ? true : false;
	}

	/**
	 * Exists to avoid doing anything in the Pcf8574 class init
	 * method.
	 */
	public void init() {

	}

	public void probe() throws CommException {
		read();
	}

	/**
	 * Returns false if steering bit is already set to us
	 */
	public boolean takeControl() throws CommException {
		byte switches;
		int selfSteer = 0;
		int otherSteer = 0;

		// The result of lock() is ignored, so control is taken even if no grant arrived before the
		// timeout.
		lock();
		// STEER_OTHER is inverted here so that, compared with the active-low bits elsewhere, it
		// reads the same way as STEER_SELF before the ownership test.
		switches = (byte)(read() ^ STEER_OTHER);	// New state

		if ((switches & STEER_SELF) != 0)
			selfSteer = 1;
		if ((switches & STEER_OTHER) != 0)
			otherSteer = 1;
		if ((selfSteer ^ otherSteer) != myOwner) {
			toggle(switches);
		} else {		// Was our path all along!
			return(false);
		}

		return(true);
	}

	/**
	 * Just blindly toggle bus control, resulting in self taking control. 
	 */
	public void toggle() throws CommException {
		byte switches = read();
		toggle(switches);
	}

	private void toggle(int switches) throws CommException {
		byte mask;
		byte out;

		mask = getControlMask();
		// Bits in the control mask are forced to 1 first, and then STEER_SELF is inverted, which
		// flips this side's steering.
		out = (byte)((switches | mask) ^ STEER_SELF);
		write(out);
	}

	/**
	 * If we succeed in getting our grant bit set then we own the
	 * semaphore.
	 *
	 * Returns false if the grant was not obtained before the timeout
	 */
	public boolean lock() throws CommException {
		byte switches;
		long now;
		long stop;

		// Only the switch on the ID0 bus carries the semaphore; all others report success at once.
		if (hasSemaphore == false)
			return(true);

		/*
		 * Assert the (active low) REQUEST line.
		 */
		switches = read();		// OR_IN the state of the switches
		switches |= STEER_OTHER | GRANT;
		switches &= ~(REQUEST);
		write(switches);

		// The timeout is five seconds of ticks; read() is polled with no sleep until the grant
		// matches or the time runs out.
		stop = Clock.getTick() + TIMEOUT;
		while (true) {
			now = Clock.getTick();

			switches = read();
			if ((switches & GRANT) == myGrant) {
				return(true);
			}

			if (now >= stop)
				break;
		}

		/*
		 * No grant even after the timeout: release the request line.
		 */
		write((byte)(switches | REQUEST | GRANT | STEER_OTHER));

		return(false);
	}

	public void unlock() throws CommException {
		byte switches;

		if (hasSemaphore == false)
			return;

		switches = read();		// OR_IN the state of switches
		// Releases REQUEST by writing it high, and writes GRANT and STEER_OTHER high as well.
		switches |= STEER_OTHER | REQUEST | GRANT;

		write(switches);
	}

	protected byte getControlMask() {
		return(0x5f);
	}
}
