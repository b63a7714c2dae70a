package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

/**
 * This class is used for representing "L2BoardEntry" group
 */
public class L2BoardEntryMeta extends SnmpMibNode  implements Serializable {

    private L2BoardEntryMBean node;

    /**
     * Constructor
     */
    public L2BoardEntryMeta(SnmpMib myMib) {
	/*
         * """varList[]""" contains the identifiers of all the metadata
         * of the object.
         */
        varList = new int[5];
        // getNext walks only these numbers; a new column must be added both here and in get.
        varList[0] = 5;
        varList[1] = 4;
        varList[2] = 3;
        varList[3] = 2;
        varList[4] = 1;
        sort(varList);
    }

    /**
     * This method aims to call the getter methods within the node.
     */
    public SnmpValue get(long id[], int depth) throws SnmpStatusException {
        SnmpValue value = null;
        switch((int)id[depth]) {
        case 1:
	    // Integer columns are wrapped in SnmpInt and text columns in SnmpString.
	    value = new SnmpInt(node.getL2BoardIndex());
            break;
        case 2:
	    value = new SnmpString(node.getL2BoardTreeNodeInfo());
            break;
        case 3:
	    value = new SnmpInt(node.getL2BoardFruIndex());
            break;
        case 4:
	    value = new SnmpString(node.getL2BoardDomains());
            break;
        case 5:
	    value = new SnmpString(node.getL2BoardTemp());
            break;
        default:
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
        return value;
    }

    /**
     * This method aims to call the getNextValue methods within the node.
     * This is where, the set is done to define the varbind corresponding
     * to the next requested oid.
     */
    public SnmpVarBind getNext(long id[], int depth) throws SnmpStatusException {
        SnmpVarBind var = null;

        // An OID ending at this level asks for the first column, so the walk restarts from -1,
        // which is below column 1.
        if (id.length <= depth) {
            // fetch first oid of this level !
            long newId[] = new long[1];
            newId[0] = -1;
            return getNext(newId, 0);
        }

        // Picks the smallest listed column greater than id[depth], for example 2 after 1.
        int nextid = getNextIdentifier(varList, id[depth]);
        switch(nextid) {
        default:
            try {
                long newid[] = new long[2];
                newid[0] = nextid;
                newid[1] = 0;
                SnmpValue newval = get(newid, 0);
                var = new SnmpVarBind(new SnmpOid(nextid), newval);
            }
            catch(SnmpStatusException x) {
                throw x;
            }
        }
        return var;
    }


    /**
     * All the variables are read-only; unknown ones are reported as no such name.
     */
    public SnmpValue set(SnmpValue val, long id[], int depth) throws SnmpStatusException {
        switch((int)id[depth]) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            // Every known column is read-only, so writes are rejected with status 4.
            throw new SnmpStatusException(SnmpStatusException.readOnly);
        default:
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    /**
     * All the variables are read-only; unknown ones are reported as no such name.
     */
    public void check(SnmpValue val, long id[], int depth) throws SnmpStatusException {
        switch((int)id[depth]) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            throw new SnmpStatusException(SnmpStatusException.readOnly);
        default:
            throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    /**
     * Utility method used to set the node managed by this Metadata.
     */
    protected void setInstance(L2BoardEntryMBean x) {
        // Must be called before get, since get dereferences the bound node.
        node = x;
    }
}
