package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;
import com.sun.jdmk.snmp.agent.SnmpMibNode;

import java.io.Serializable;

import javax.management.snmp.SnmpInt;
import javax.management.snmp.SnmpIpAddress;
import javax.management.snmp.SnmpOid;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpString;
import javax.management.snmp.SnmpValue;
import javax.management.snmp.SnmpVarBind;

/**
  * A class to access values in the ScEntry group.
 *
 */

public class ScEntryMeta extends SnmpMibNode implements Serializable {

    /**
     Constructor for the ScEntry group metadata.
     */
    public
    ScEntryMeta(SnmpMib myMib) {
        // Each entry is the last sub-identifier of one scalar in this group; the list must hold
        // exactly the ids that get, set and check handle, or walks will skip or fail on a
        // variable.
        varList = new int[17];
        varList[0] = 9/* ScNetConf*/;
        varList[1] = 17/* ScState*/;
        varList[2] = 8/* ScDate*/;
        varList[3] = 7/* ScTimeZone*/;
        varList[4] = 16/* ScNumConnections*/;
        varList[5] = 15/* ScDNSResolvers*/;
        varList[6] = 6/* ScVersion*/;
        varList[7] = 14/* ScDNSDomain*/;
        varList[8] = 5/* ScFruIndex*/;
        varList[9] = 13/* ScDefaultRouters*/;
        varList[10] = 4/* ScTreeNodeInfo*/;
        varList[11] = 12/* ScNetmask*/;
        varList[12] = 3/* ScMasterSlave*/;
        varList[13] = 2/* ScIndex*/;
        varList[14] = 11/* ScIP*/;
        varList[15] = 1/* ScChassisIndex*/;
        varList[16] = 10/* ScHostname*/;

        // getNext relies on varList being in ascending order to find the following id, so the ids
        // can be listed in any order above but must be sorted before use.
        SnmpMibNode.sort(varList);
    }

    /**
     Get the value of a scalar variable.

     @param name An array containing the OID of the variable to get.
     @param pos The position in the OID where the scalar variable subID could be found.

     @return The value associated with the scalar variable.

     @exception SnmpStatusException The variable is not accessible.
     */
    public SnmpValue
    get(long name[], int pos) throws SnmpStatusException {
        // The cast keeps only the low 32 bits, so a sub-identifier too large for an int can land
        // on an unexpected case instead of the default.
        switch((int) name[pos]) {
            // Error status 2 (noSuchName) is thrown for any id not listed here; every id added to
            // varList needs a matching case or a walk will stop with that error.
            case 9: return new SnmpInt(node.getScNetConf());
        
            case 17: return new SnmpInt(node.getScState());
        
            case 8: return new SnmpString(node.getScDate()
            );
        
            case 7: return new SnmpString(node.getScTimeZone()
            );
        
            case 16: return new SnmpInt(node.getScNumConnections());
        
            case 15: return new SnmpString(node.getScDNSResolvers()
            );
        
            case 6: return new SnmpString(node.getScVersion()
            );
        
            case 14: return new SnmpString(node.getScDNSDomain()
            );
        
            case 5: return new SnmpInt(node.getScFruIndex());
        
            case 13: return new SnmpString(node.getScDefaultRouters()
            );
        
            case 4: return new SnmpString(node.getScTreeNodeInfo()
            );
        
            // Netmask and IP are returned as IpAddress values, not strings, so set and check only
            // accept SnmpIpAddress for ids 12 and 11.
            case 12: return new SnmpIpAddress(node.getScNetmask()
            );
        
            case 3: return new SnmpInt(node.getScMasterSlave());
        
            case 2: return new SnmpInt(node.getScIndex());
        
            case 11: return new SnmpIpAddress(node.getScIP()
            );
        
            case 1: return new SnmpInt(node.getScChassisIndex());
        
            case 10: return new SnmpString(node.getScHostname()
            );
        
        default:
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    /**
     Get the value of the variable next to a scalar variable.

     @param name An array containing the OID of the variable being get next.
     @param pos The position in the OID where the considered variable subID could be found.

     @return The value associated with the variable next to the considered variable.

     @exception SnmpStatusException The variable is not accessible.
     */
    public SnmpVarBind
    getNext(long name[], int pos) throws SnmpStatusException {
        // An OID that ends before this level is treated as sitting before every scalar; passing -1
        // makes getNextIdentifier return the smallest id in varList.
        if (name.length <= pos) {
            long[] n = {-1};
            return getNext(n, 0);
        }

        // For example, with name[pos] = 5 this gives 6 (ScVersion); past the last id,
        // getNextIdentifier is expected to throw, ending the walk in this group.
        int nextId = SnmpMibNode.getNextIdentifier(varList, name[pos]);
        try {
        switch(nextId) {
        default:
        // The returned OID holds only the scalar id; the trailing 0 instance is read by get but
        // left for the caller to append.
        return new SnmpVarBind(
        new SnmpOid(nextId), get(new long[] { nextId, 0 }, 0));
        }
        } catch (SnmpStatusException x) {
        throw x;
        }
    }

    /**
     Set the value of a scalar variable

     @param str The new value.
     @param name An array containing the OID of the variable being set.
     @param pos The position in the OID where the variable subID could be found.

     @return The value of the variable after it has been set.

     @exception SnmpStatusException The variable is not accessible or the value is not accepted.
     */
    public SnmpValue
    set(SnmpValue str, long name[], int pos)
    throws SnmpStatusException {
        // Status 3 (badValue) marks a value of the wrong type or one the node rejects; status 4
        // (readOnly) marks scalars that can't be written.
        switch((int) name[pos]) {
        case 9:
            if (str instanceof SnmpInt) {
                try {
                    // An integer outside EnumScNetConf's range raises IllegalArgumentException,
                    // which becomes badValue rather than escaping the agent.
                    node.setScNetConf(new EnumScNetConf(((SnmpInt)str).toInteger()));
                } catch (IllegalArgumentException e) {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }
                // The value is read back from the node, so the response shows what the node
                // stored, not just what was sent.
                return new SnmpInt(node.getScNetConf());
            }
            else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        
        case 17:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 8:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 7:
            if (str instanceof SnmpString) {
                node.setScTimeZone(((SnmpString)str).toString()); 
                return new SnmpString(node.getScTimeZone()); 
            }
            else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        
        case 16:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 15:
            if (str instanceof SnmpString) {
                node.setScDNSResolvers(((SnmpString)str).toString()); 
                return new SnmpString(node.getScDNSResolvers()); 
            }
            else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        
        case 6:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 14:
            if (str instanceof SnmpString) {
                node.setScDNSDomain(((SnmpString)str).toString()); 
                return new SnmpString(node.getScDNSDomain()); 
            }
            else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        
        case 5:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 13:
            if (str instanceof SnmpString) {
                node.setScDefaultRouters(((SnmpString)str).toString()); 
                return new SnmpString(node.getScDefaultRouters()); 
            }
            else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        
        case 4:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 12:
            if (str instanceof SnmpIpAddress) {
                node.setScNetmask(((SnmpIpAddress)str).toString()); 
                return new SnmpIpAddress(node.getScNetmask()); 
            }
            else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        
        case 3:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 2:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 11:
            if (str instanceof SnmpIpAddress) {
                node.setScIP(((SnmpIpAddress)str).toString()); 
                return new SnmpIpAddress(node.getScIP()); 
            }
            else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        
        case 1:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 10:
            if (str instanceof SnmpString) {
                node.setScHostname(((SnmpString)str).toString()); 
                return new SnmpString(node.getScHostname()); 
            }
            else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        
        default:
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    /**
     Check if it is possible to set a new value for a scalar variable.

     @param str The value we want to check.
     @param name An array containing the OID of the variable being checked.
     @param pos The position in the OID where the scalar variable subID could be found.

     @exception SnmpStatusException The specified value is not accepted for the variable.
     */
    public void
    check(SnmpValue str, long name[], int pos)
    throws SnmpStatusException {
        // This must reject exactly the same ids and value types as set does, since a value that
        // passes here is then applied by set.
        switch((int) name[pos]) {
        case 9:
            if (str instanceof SnmpInt) {
                try {
                    // Only the node's check method runs here; nothing is stored until set is
                    // called.
                    node.checkScNetConf(new EnumScNetConf(((SnmpInt)str).toInteger()));
                } catch (IllegalArgumentException e) {
                    throw new SnmpStatusException(SnmpStatusException.badValue);
                }
            } else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        break;
        
        case 17:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 8:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 7:
            if (str instanceof SnmpString) {
                node.checkScTimeZone(((SnmpString)str).toString()); 
            } else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        break;
        
        case 16:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 15:
            if (str instanceof SnmpString) {
                node.checkScDNSResolvers(((SnmpString)str).toString()); 
            } else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        break;
        
        case 6:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 14:
            if (str instanceof SnmpString) {
                node.checkScDNSDomain(((SnmpString)str).toString()); 
            } else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        break;
        
        case 5:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 13:
            if (str instanceof SnmpString) {
                node.checkScDefaultRouters(((SnmpString)str).toString()); 
            } else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        break;
        
        case 4:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 12:
            if (str instanceof SnmpIpAddress) {
                node.checkScNetmask(((SnmpIpAddress)str).toString()); 
            } else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        break;
        
        case 3:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 2:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 11:
            if (str instanceof SnmpIpAddress) {
                node.checkScIP(((SnmpIpAddress)str).toString()); 
            } else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        break;
        
        case 1:
        throw new SnmpStatusException(SnmpStatusException.readOnly);
        
        case 10:
            if (str instanceof SnmpString) {
                node.checkScHostname(((SnmpString)str).toString()); 
            } else {
                 throw new SnmpStatusException(SnmpStatusException.badValue);
            }
        break;
        
        default:
        throw new SnmpStatusException(SnmpStatusException.noSuchName);
        }
    }

    /**
     * get, set and check use node without a null test, so this must be called before any request
     * reaches this group.
     */
    protected void setInstance(ScEntryMBean node) {
        this.node = node;
    }

    private ScEntryMBean node;

}
