// Stand-in for the javax.comm API (not available): declarations only, the members that com/sun/comm uses.
package javax.comm;

public abstract class CommPort {
	protected String name;

	/**
	 * The body is empty here, so closing releases nothing; the javax.comm close gives up ownership
	 * of the port.
	 */
	public void close() {
	}
}
