package sun.serengeti.snmp;

import com.sun.jdmk.snmp.SnmpPduFactoryBER;

import java.net.InetAddress;

import javax.management.snmp.SnmpMessage;
import javax.management.snmp.SnmpPduPacket;
import javax.management.snmp.SnmpPduRequest;
import javax.management.snmp.SnmpStatusException;
import javax.management.snmp.SnmpTooBigException;

import sun.serengeti.Domain;

/**
 * ScPduFactory.java extends SnmpPduFactoryBER to capture some operational parameters of the SNMP agent.
 *
 */
public class
ScPduFactory extends SnmpPduFactoryBER {

    /**
     * Decodes a received packet and sets the value of the community name.
     * @param msg The received packet.
     * @return Returns the Pdu packet.
     */
    public SnmpPduPacket
    decodePdu(SnmpMessage msg) throws SnmpStatusException {
        // Set only when the community matches a write string; a read match alone leaves it false.
        boolean writeCommunity = false;
        // The state below is static and overwritten for each PDU, so the context read by
        // SecurityEvaluator belongs to whichever request was decoded last.
        sequenceNumber++;
        inetAddress = msg.address;
        SnmpPduPacket pdu = super.decodePdu(msg);
        if (Agent.usefulDebugFlag == true) Agent.dumpPdu(pdu);
        communityOffered = new String(pdu.community);
        context = INVALID_CONTEXT;
        // Write communities are tried first, so a string used as both read and write community is
        // granted write access.
        for (int ctx = 0; ctx < NUM_COMMUNITIES; ctx++) {
            if (communityOffered.equals(writeCommunities[ctx])) {
                context = ctx;
                writeCommunity = true;
                break;
            }
        }
        // The context index doubles as a domain id: 0 is the platform and 1 to 4 are domains.
        if (context == INVALID_CONTEXT) {
            for (int ctx = 0; ctx < NUM_COMMUNITIES; ctx++) {
                if (communityOffered.equals(readCommunities[ctx])) {
                    context = ctx;
                    break;
                }
            }
        }
        // Status 6 (noAccess) is thrown after counting the bad community, so the counter rises
        // even though no response is built.
        if (context == INVALID_CONTEXT) {
            Agent.getSnmpAdaptorServer().incSnmpInBadCommunityNames(1);
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        }

        // 163 is a set request, which needs a write community
        if ((writeCommunity == false) && (pdu.type == 163)) {
            Agent.getSnmpAdaptorServer().incSnmpInBadCommunityUses(1);
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        }

        return pdu;
    }

    public SnmpMessage
    encodePdu(SnmpPduPacket pdu, int maxPktSize)
              throws SnmpStatusException, SnmpTooBigException {
        // For SNMP V1 responses (type 162), a read-only error (4) is reported as noSuchName (2)
        if ((pdu.type == 162) && (pdu.version == 0)) {
            SnmpPduRequest requestResponsePdu = (SnmpPduRequest)pdu;
            if (requestResponsePdu.errorStatus == SnmpStatusException.readOnly) {
                requestResponsePdu.errorStatus = SnmpStatusException.noSuchName;
            }
        }
        SnmpMessage msg = super.encodePdu(pdu, maxPktSize);
        if (Agent.usefulDebugFlag == true) Agent.dumpPdu(pdu);
        return msg;
    }


    /**
     * @return The identity of the requesting agent
     */
    public static InetAddress
    getInetAddress() {
        return(inetAddress);
    }


    // context is a hidden property of the pduFactory than can grant or limit access to attributes.

    /**
     * @return Returns true if the current Java DMK context is the platform context.
     */
    public static boolean
    isPlatformContext() {
        return(context == PLATFORM_CONTEXT);
    }


    /**
     * @param domain
     * @return Returns true if the current Java DMK context is the specified domain context.
     */
    public static boolean
    isDomainContext(Domain domain) {
        return(context == domain.getDomainId());
    }


    /**
     * @return The domain or null.
     */
    public static Domain
    getDomainContext() {
    	// Both INVALID_CONTEXT (-1) and PLATFORM_CONTEXT (0) are below DOMAIN_A_CONTEXT and so
    	// return null.
    	if (context < DOMAIN_A_CONTEXT) {
            return (Domain)null;
    	}
        return Domain.getDomain(context);
    }


    /**
     * Reload the community cache with the community strings for the chassis and domains.
     */
    public static void
    reloadCachedCommunities() {
        // Changed community strings take effect only after this reload; until then decodePdu
        // matches against the old cached values.
        Configuration chassis = ChassisConfiguration.getInstance();
        readCommunities[PLATFORM_CONTEXT] = chassis.getPublicCommunity();
        writeCommunities[PLATFORM_CONTEXT] = chassis.getPrivateCommunity();

        // Slots 1 to 4 are filled from Domain.getDomain(i), so NUM_COMMUNITIES must match the
        // domain count.
        for (int i = DOMAIN_A_CONTEXT; i < NUM_COMMUNITIES; i++) {
            Configuration domain = DomainConfiguration.getInstance(Domain.getDomain(i));
            readCommunities[i] = domain.getPublicCommunity();
            writeCommunities[i] = domain.getPrivateCommunity();
        }
    }

    /**
     * Dumps the cached community strings to standard output.
     */
    public static void
    dumpCachedCommunities() {
        for (int i = 0; i < NUM_COMMUNITIES; i++) {
            System.out.println(readCommunities[i] + " " + writeCommunities[i]);
        }
    }

    /**
     * Sequence number of the most recent PDU.
     * @return Sequence number of the most recent PDU.
     */
    public static int
    getSequenceNumber() {
        return(sequenceNumber);
    }

    /**
     * One slot for the platform plus four domains.
     */
    private static final int NUM_COMMUNITIES = 5;

    private static String communityOffered;
    private static InetAddress inetAddress;
    private static String readCommunities[] = new String[NUM_COMMUNITIES];
    private static String writeCommunities[] = new String[NUM_COMMUNITIES];
    private static int context;
    private static int sequenceNumber;

    private static final int INVALID_CONTEXT = -1;
    private static final int PLATFORM_CONTEXT = 0;
    private static final int DOMAIN_A_CONTEXT = 1;
    private static final int DOMAIN_B_CONTEXT = 2;
    private static final int DOMAIN_C_CONTEXT = 3;
    private static final int DOMAIN_D_CONTEXT = 4;

    ScPduFactory() {
        reloadCachedCommunities();
    }
}
