/*
 * Exposes ICMP counters as read-only values. Each getter first calls
 * SecurityEvaluator.checkPlatformReadable, and only then asks a private static native method for
 * the count, boxing the long in a new Long. The class has no fields, so every instance reads the
 * same counters and nothing is cached between calls. Only the SnmpMib constructor can be used; the
 * one taking an MBeanServer always throws.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.io.Serializable;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

/**
 * Having no instance fields, this class carries no state for Serializable to save.
 */
public class IcmpImpl implements IcmpMBean, Serializable {
    /**
     * Nothing to set up: myMib is ignored, and counters are read on demand.
     */
    public IcmpImpl(SnmpMib myMib)
        {
        }

    /**
     * Constructor.
     */
    public IcmpImpl(SnmpMib myMib, MBeanServer server)
        {
            // It's JDMK only 
            throw new UnsupportedOperationException("SNMP only, no JDMK support"); 
        }

    // INFO methods

    public Long getIcmpOutAddrMaskReps()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            // new Long always allocates, so two reads of an unchanged count give equal but
            // distinct objects; compare them with equals, not ==.
            return new Long(vxGetIcmpOutAddrMaskReps());
        }  
   
    /**
     * As in every getter here, the read check comes first. If it throws, the native counter is
     * never touched.
     */
    public Long getIcmpOutAddrMasks()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            // Each call goes to the native reader again, so two back-to-back reads may differ if
            // the counter moves in between.
            return new Long(vxGetIcmpOutAddrMasks());
        }  
   
    public Long getIcmpOutTimestampReps()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            // The native returns a primitive long, so this getter never returns null.
            return new Long(vxGetIcmpOutTimestampReps());
        }  
   
    public Long getIcmpOutTimestamps()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            // The native declares no checked exception, so an SnmpStatusException from this getter
            // can only come from the read check.
            return new Long(vxGetIcmpOutTimestamps());
        }  
   
    public Long getIcmpOutEchoReps()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            // The value passes through exactly as the native reports it, with no scaling, offset
            // or range check here.
            return new Long(vxGetIcmpOutEchoReps());
        }  
   
    public Long getIcmpOutEchos()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpOutEchos());
        }  
   
    public Long getIcmpOutRedirects()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            // A Java long is signed 64-bit, and Long holds it unchanged, so no width is lost in
            // boxing.
            return new Long(vxGetIcmpOutRedirects());
        }  
   
    public Long getIcmpInEchoReps()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpInEchoReps());
        }  
   
    public Long getIcmpInEchos()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            // The getter adds nothing beyond the check and the box, so changing access rules means
            // changing SecurityEvaluator, not these methods.
            return new Long(vxGetIcmpInEchos());
        }  
   
    public Long getIcmpInRedirects()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpInRedirects());
        }  
   
    public Long getIcmpInSrcQuenchs()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpInSrcQuenchs());
        }  
   
    public Long getIcmpInParmProbs()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpInParmProbs());
        }  
   
    public Long getIcmpInTimeExcds()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            // Being static, the native call needs no object state, and this getter behaves the
            // same on any IcmpImpl instance.
            return new Long(vxGetIcmpInTimeExcds());
        }  
   
    public Long getIcmpOutSrcQuenchs()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpOutSrcQuenchs());
        }  
   
    public Long getIcmpInDestUnreachs()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpInDestUnreachs());
        }  
   
    public Long getIcmpOutParmProbs()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpOutParmProbs());
        }  
   
    public Long getIcmpOutTimeExcds()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpOutTimeExcds());
        }  
   
    public Long getIcmpInErrors()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            // A new getter must follow the same pattern: run the read check, then box its own
            // native's result.
            return new Long(vxGetIcmpInErrors());
        }  
   
    public Long getIcmpInMsgs()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpInMsgs());
        }  
   
    public Long getIcmpOutDestUnreachs()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpOutDestUnreachs());
        }  
   
    public Long getIcmpOutErrors()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpOutErrors());
        }  
   
    public Long getIcmpOutMsgs()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            // The native is resolved by the JVM on first call. If it cannot be linked, this getter
            // throws UnsatisfiedLinkError rather than SnmpStatusException.
            return new Long(vxGetIcmpOutMsgs());
        }  
   
    public Long getIcmpInAddrMaskReps()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpInAddrMaskReps());
        }  
   
    public Long getIcmpInAddrMasks()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpInAddrMasks());
        }  
   
    public Long getIcmpInTimestampReps()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            return new Long(vxGetIcmpInTimestampReps());
        }  
   
    public Long getIcmpInTimestamps()
        throws SnmpStatusException    {
            // Read-access control
            SecurityEvaluator.
                checkPlatformReadable();

            // Like the rest, this getter holds no lock; any consistency between counters read in
            // one request is up to the native side.
            return new Long(vxGetIcmpInTimestamps());
        }  
   
    // native ICMP counters
    private native static long vxGetIcmpOutAddrMaskReps();         
    /**
     * Each private native is called by exactly one getter of matching name. Their declaration
     * order differs from the getters' and has no effect.
     */
    private native static long vxGetIcmpOutAddrMasks();         
    private native static long vxGetIcmpOutTimestampReps();         
    private native static long vxGetIcmpOutTimestamps();         
    private native static long vxGetIcmpOutEchoReps();         
    private native static long vxGetIcmpOutEchos();         
    private native static long vxGetIcmpOutRedirects();         
    private native static long vxGetIcmpOutSrcQuenchs();         
    private native static long vxGetIcmpOutParmProbs();         
    private native static long vxGetIcmpOutTimeExcds();         
    private native static long vxGetIcmpOutDestUnreachs();         
    private native static long vxGetIcmpOutErrors();         
    private native static long vxGetIcmpInEchoReps();         
    /**
     * Renaming a native here also changes the native symbol it binds to, so Java and native names
     * must change together.
     */
    private native static long vxGetIcmpInEchos();         
    private native static long vxGetIcmpOutMsgs();         
    private native static long vxGetIcmpInRedirects();         
    private native static long vxGetIcmpInAddrMaskReps();         
    private native static long vxGetIcmpInSrcQuenchs();         
    private native static long vxGetIcmpInAddrMasks();         
    private native static long vxGetIcmpInParmProbs();         
    private native static long vxGetIcmpInTimestampReps();         
    private native static long vxGetIcmpInTimeExcds();         
    private native static long vxGetIcmpInTimestamps();         
    private native static long vxGetIcmpInDestUnreachs();         
    private native static long vxGetIcmpInErrors();         
    private native static long vxGetIcmpInMsgs();         
}
