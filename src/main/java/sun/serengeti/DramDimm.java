/*
 * Models a DRAM DIMM inside a memory bank: its names and instance numbers derive from the bank,
 * and it reaches its domain through bank, cheetah, sbbcGroup and HPU. SEPROM records come through
 * a signed cache that is static and therefore shared by every DIMM. getSepromDram falls back to a
 * default record and logs a warning when no signed record is found, and getBankSize and
 * getDescription build their text and sizes on it.
 */
package sun.serengeti;

import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SignedSepromCache;
import sun.serengeti.seprom.records.SepromDimm;
import sun.serengeti.seprom.records.SepromDram;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeName;

public class DramDimm extends SubFruOps implements FieldReplacable, TreeName, ComponentNames {
    private MemGroup    physicalBank;
    public int      jNumber;

    private static final Class recordTypes[] = { SepromDram.class };

    /**
     * One cache for the whole class, restricted to SepromDram records.
     */
    public static SignedSepromCache sepCache = new SignedSepromCache(recordTypes);

    static SepromDram defSepromDram = new SepromDram();

    public DramDimm(SepromOps sepromParent, MemGroup pbank, int instance, int jnum) {
        super(sepromParent.place);
        copySepromCacheFrom( sepromParent );  // give DIMM its own copy

        ((LocalI2cPlace)place).setDimm(this);

        this.slotType = 11;
        this.physicalBank  = pbank;
        this.instance  = instance;
        this.jNumber = jnum;
    }

    public MemGroup getPhysicalBank() {
        return physicalBank;
    }

    // Return instance within the bank
    public int getInstance() {
        return instance;
    }

    public CpuSafariAgent getCheetah() {
        return getPhysicalBank().cheetah;
    }

    public RepeaterHpu getHpu() {
        return getCheetah().sbbcGroup.getHpu();
    }

    /**
     * Four DIMM slots per bank give a flat index: bank 2, instance 3 gives 2*4+3 = 11.
     */
    public int getDimmInstance() {
        return ((physicalBank.getInstance() * 4) + instance);
    }

    public Integer getFruSize() {
        SepromDimm seprom = getSepromDimm();

        // Reports 0 when no SepromDimm record is available.
        return (seprom != null) ? new Integer(seprom.dimmSize) : new Integer(0);
    }


    public Integer getFruSpeed() {
        SepromDimm seprom = getSepromDimm();

        return (seprom != null) ? new Integer(seprom.dimmSpeed) : new Integer(0);
    }

    public String toTreeName(boolean withInstance) {
        return withInstance ? "DIMM"+instance : "DIMM";
    }

    public String toTreeName() {
        return toTreeName(true);        // with instance number
    }

    // bank pathname followed by /D<instance>
    public String componentPathname(boolean withInstance) {
        // For example, the bank's path followed by "/D1" for instance 1.
        return ((physicalBank.componentPathname(withInstance) + "/") +
            "D" + instance);
    }

    // clear the cache and probe the seprom again
    public void probe() throws CommException {

        // The cache is cleared first so that the probe and the following getSepromDram read fresh
        // data; getSepromDram then logs a warning if the DIMM is still unreadable.
        invalidateSepromCache();
        ((At24C64)seprom).probe();
        getSepromDram();

    }


    public SepromDram getSepromDram() {         // falls back to the default record when none is found
        SepromDram s = (SepromDram) getSignedRecord(sepCache, SepromDram.class);

        if ( s==null) {
            String msg = Msg.getMessage("DramDimm.unknownDimm", new Object[] {componentPathname()});
            Domain d = getHpu().getDomain();
            // The warning goes to the domain log only when the HPU has a domain, and always to the
            // chassis log.
            if (d != null) d.logWarningSC(msg);
            Chassis.logWarningSC(msg);
            s = defSepromDram;
        }
        return s;
    }


    public String replaceThis() {
        return "DRAM DIMM: "+ instance;
    }

    public int getBankSize() {
        SepromDram s = getSepromDram();
        // Twice the size for the record's density code: if densityCode2Size returns 256, the
        // result is 512.
        return (s==null) ? 0 : 2*physicalBank.densityCode2Size(s.modBankDensity);
    }


    public String getDescription() {
        int sz = getBankSize();     // in MB
        SepromManufacturing sm = getSepromMfr();
        // Without a manufacturing record, the size is still shown, followed by "corrupt seprom?".
        return (sm!=null) ? ((sz) + "MB, " +
            "part# " + sm.getPartNumber() + ", " +
            "serial# " + sm.alphaNumericSerial) :
            ((sz) + "MB, " + "corrupt seprom?");
    }


    public String getVersSummary() {
        String description = this.getDescription();

        // A leading space is added before the description.
        return (" " + description);
    }
}
