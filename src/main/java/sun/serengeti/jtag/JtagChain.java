/*
 * Holds an irCode and chainLength pair exactly as passed to the constructor.
 */
package sun.serengeti.jtag;

public class JtagChain {
	public int irCode;
	public int chainLength;

	public JtagChain(int ir, int len) {
		irCode=ir;
		chainLength=len;
	}
}
