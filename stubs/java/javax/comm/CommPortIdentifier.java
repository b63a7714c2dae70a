// Stand-in for the javax.comm API (not available): declarations only, the members that com/sun/comm uses.
package javax.comm;

public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;
	public static final int PORT_PARALLEL = 2;

	/**
	 * The body is empty here, so no port is registered; the javax.comm addPortName adds the port
	 * to the list of known ports.
	 */
	public static void addPortName(String portName, int portType, CommDriver driver) {
	}
}
