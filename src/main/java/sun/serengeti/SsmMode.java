/*
 * Serializable record of a node id and whether it is in an ssm configuration; toString states
 * which on one line.
 */
package sun.serengeti;

import java.io.Serializable;

import sun.serengeti.text.Msg;

public class SsmMode implements Serializable {

		public int nodeId;
		public boolean inSsm;

		public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("nodeId: " + nodeId);

		if (inSsm) {
			sb.append(" is in an ssm configuration" + Msg.eol);
		}
		else {
			sb.append(" is NOT in an ssm configuration" + Msg.eol);
		}

		return sb.toString();
	}

}
