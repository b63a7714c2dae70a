/*
 * Collects environmental readings for every board under a domain's tree node into one array.
 */
package sun.serengeti.api;

import java.util.Vector;

import sun.serengeti.Domain;
import sun.serengeti.Hpu;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.tree.TreeHelper;

/** Get environmentals for a whole domain */
class GetDomainEnvironmentals {
    static DataPoint[] invoke( String id ) {
        Domain dom = Domain.getDomain(id);
        Hpu[] hpus = (Hpu[]) TreeHelper.getTypeArray("Hpu", dom.getNode());
        Vector res = new Vector();
        // Readings are appended board by board in array order; a board whose lookup returns null
        // adds nothing.
        for (int i=0; i<hpus.length; i++) {
            Vector hp = EnvironmentalDB.outputHpu( hpus[i] );
            if (hp != null)
                for (int c=0; c<hp.size(); c++)
                    res.addElement( hp.elementAt(c) );
        }
        int count = res.size();
        // Returns null, not an empty array, when no board had readings, matching the per-board
        // call.
        if (count == 0)
            return null;
        DataPoint[] dp = new DataPoint[ count ];
        res.copyInto( dp );
        return dp;
    }
}
