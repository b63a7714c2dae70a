package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.Domain;
import sun.serengeti.Hpu;

/**
 * A security evaluator that controls access based on the administrative domain.
 *
 */
public class SecurityEvaluator {

    protected static SecurityEvaluator platformInstance = new SecurityEvaluator(null);
    /**
     * Indexed by getDomainIndex(), while static init builds entry i from Domain.getDomain(i+1), so
     * the index is assumed to be the domain id minus one.
     */
    protected static SecurityEvaluator domainInstance[] = new SecurityEvaluator[4];

    protected Domain domain;

    static {
        for (int i = 0; i < 4; i++) {
            domainInstance[i] = new SecurityEvaluator(Domain.getDomain(i+1));
        }
    }

    public static final int DOMAIN_READABLE = 1;
    public static final int DOMAIN_WRITEABLE = 2;
    public static final int PLATFORM_READABLE = 4;
    public static final int PLATFORM_WRITEABLE = 8;
    public static final int WORLD_READABLE = 16;

    private SecurityEvaluator(Domain domain) {
        this.domain = domain;
    }

    /**
     * Returns a SecurityEvaluator that uses the specified Domain in its evaluations.
     * @param domain The Domain object use in the evaluations.
     * @return The singleton instance of the domain evaluator.
     * @throws IllegalArgumentException
     */
    public static SecurityEvaluator getInstance(Domain domain) {
        if (domain == null)
            throw new IllegalArgumentException();
        return domainInstance[domain.getDomainIndex()];
    }

    /**
     * Returns the chassis evaluator.
     * @return The singleton instance of the chassis evaluator.
     */
    public static SecurityEvaluator getInstance() {
        return platformInstance;
    }

    /**
     * Check to see whether the specified operation is allowed.
     * @param permissions The permission mask.
     * @throws SnmpStatusException The operation would violate the security policy.
     */
    public void check(int permissions) throws SnmpStatusException {

        // When security is ignored, every check passes before any context test.
        if (SunScMib.ignoreSecurity() == true)
            return;
        Thread.currentThread().yield();

        if ((permissions & WORLD_READABLE) == WORLD_READABLE)
            return;

        // Any platform bit grants access to a platform-context request, whether the operation is a
        // read or a write.
        if (((permissions & PLATFORM_READABLE) == PLATFORM_READABLE) && ScPduFactory.isPlatformContext())
            return;

        if (((permissions & PLATFORM_WRITEABLE) == PLATFORM_WRITEABLE) && ScPduFactory.isPlatformContext())
            return;
            
        // The platform evaluator has a null domain, so it only ever grants access to the platform
        // context.
        if (this.domain != null) {
            if (((permissions & DOMAIN_READABLE) == DOMAIN_READABLE) && ScPduFactory.isDomainContext(this.domain))
                return;

            if (((permissions & DOMAIN_WRITEABLE) == DOMAIN_WRITEABLE) && ScPduFactory.isDomainContext(this.domain))
                return;
        }

        // Status 6 (noAccess) is thrown when no permission bit matches the current context.
        throw new SnmpStatusException(SnmpStatusException.noAccess);
    }

    /**
     * Checks whether the requesting agent is authorized to "read" platform information.
     * @throws SnmpStatusException
     */
    public static void checkPlatformReadable() throws SnmpStatusException {
        if (SunScMib.ignoreSecurity() == true)
            return;
        
        if (!ScPduFactory.isPlatformContext()) {
            throw new SnmpStatusException(SnmpStatusException.noAccess);
        }
    }

    /**
     * Checks whether the requesting agent is authorized to "write" platform information.
     * @throws SnmpStatusException
     */
    public static void checkPlatformWriteable() throws SnmpStatusException {
        if (SunScMib.ignoreSecurity() == true)
            return;

        // Writing needs only the same platform context as reading.
        checkPlatformReadable();
    }

    /**
     * Return the security evaluator used to "protect" the attributes of a component.
     * @param hpu
     * @return The evaluator.
     */
    public static SecurityEvaluator getEvaluator(Hpu hpu) {
        // A slot that is not assigned to any domain is protected by the platform evaluator.
        Domain owner = Domain.isAssignedTo(hpu.place.getSlot());
        return (owner == null) ? getInstance() : getInstance(owner);
    }

}
