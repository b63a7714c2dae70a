// Stand-in for the javax.comm API (not available): declarations only, the members that the project uses.
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {
	public static final int BI = 10;

	private int eventType;

	/**
	 * oldvalue and newvalue are dropped here; javax.comm keeps them for getOldValue and
	 * getNewValue.
	 */
	public SerialPortEvent(SerialPort srcport, int eventtype, boolean oldvalue, boolean newvalue) {
		super(srcport);
		eventType = eventtype;
	}

	public int getEventType() {
		return eventType;
	}
}
