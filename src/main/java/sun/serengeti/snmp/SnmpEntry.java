package sun.serengeti.snmp;

/**
 * Interface used to retrieve index values of an entry given 
 * its Mbean
 */
public interface SnmpEntry
{
    /**
     * Returns the index values identifying this entry's row, in index order.
     */
    public int[] getIndexArray();
}
