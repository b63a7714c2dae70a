// Stand-in for the javax.comm API (not available): declarations only, the members that com/sun/comm uses.
package javax.comm;

public interface CommDriver {
	void initialize();

	CommPort getCommPort(String portName, int portType);
}
