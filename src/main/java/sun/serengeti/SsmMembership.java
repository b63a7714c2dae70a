/*
 * Serializable membership record whose toString lists the master node id, then one line per member
 * pairing its address with its domain.
 */
package sun.serengeti;

import java.io.Serializable;

import sun.serengeti.text.Msg;

public class SsmMembership implements Serializable {
    public int master;

    public String[] member;
    public String[] memberDomain;
    public WciRouteMap routeMap;

    public String toString()
	{
		StringBuffer sb = new StringBuffer();


		sb.append("master nodeId: " + master + Msg.eol);

		// memberDomain must be at least as long as member.
		for (int i = 0; i < member.length; i++) {
			sb.append("member[" + i + "] ipAddr string: " + member[i]);

			sb.append(" - member [" + i + "] domain: " +
							  memberDomain[i] + Msg.eol);
		}

		sb.append(Msg.eol);

		return sb.toString();
	}
}
