/*
 * Extends Cod so that the enabled state and the start time pass a SecurityEvaluator permission
 * check before being reported, and lets callers add resource rows. The shared instance is
 * published only through setInstance.
 */
package sun.serengeti.snmp;

import com.sun.jdmk.snmp.agent.SnmpMib;

import java.util.Date;

import javax.management.MBeanServer;
import javax.management.snmp.SnmpStatusException;

import sun.serengeti.cod.CodResource;

public class CodImpl extends Cod {
    
    private static CodImpl instance = null;
    /**
     * getCodStarttime returns this static field, not the inherited CodStarttime. Because it is
     * static, every construction overwrites the value that all instances report. It holds whole
     * seconds since the epoch, so 5,500 ms becomes 5.
     */
    private static Integer codStarttime;

    public CodImpl(SnmpMib myMib) {
        super(myMib);
        initCodStarttime();
    }
    
    public CodImpl(SnmpMib myMib, MBeanServer server) {
        super(myMib, server);
        initCodStarttime();
    }
    
    private void  initCodStarttime(){
        Date date = new Date();
        codStarttime = new Integer((int)(date.getTime()/1000));
    }
    
    public static void setInstance(CodImpl ci){
        instance = ci;
    }
    
    public static CodImpl getInstance() {
        return instance;
    }
    
    public EnumCodEnabled getCodEnabled() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return(new EnumCodEnabled("enabled"));
    }
    
    public Integer getCodStarttime() throws SnmpStatusException {
        SecurityEvaluator.checkPlatformReadable();
        return(codStarttime);
    }
    
    /**
     * After the write check, the value is not stored, so the reported start time stays the
     * construction time.
     */
    public void setCodStarttime(Integer x) throws SnmpStatusException {
        SecurityEvaluator.checkPlatformWriteable();
    }
    
    public void addCodResource(CodResource cr){
        try{
            CodResourceTable.addEntry(new CodResourceEntryImpl(cr));
        }catch (SnmpStatusException ex){
            ex.printStackTrace();
        }
    }
}
