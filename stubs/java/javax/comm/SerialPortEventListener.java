// Stand-in for the javax.comm API (not available): declarations only, the members that the project uses.
package javax.comm;

public interface SerialPortEventListener {
	void serialEvent(SerialPortEvent ev);
}
