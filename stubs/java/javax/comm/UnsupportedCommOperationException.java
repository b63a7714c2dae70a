// Stand-in for the javax.comm API (not available): declarations only, the members that com/sun/comm uses.
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
	public UnsupportedCommOperationException(String str) {
		super(str);
	}
}
