package sun.serengeti;

import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SignedSepromCache;
import sun.serengeti.seprom.records.SepromEcache;
import sun.serengeti.seprom.records.SepromEcacheMode;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.tree.TreeName;

/**
 * Ecache DIMM sub-FRU of a CPU agent; its fields are defaults until probe() reads them from the
 * seprom records.
 */
public class EcacheDimm extends SubFruOps
    implements FieldReplacable, TreeName, ComponentNames {
    /**
     * May be null; componentPathname() then takes its path from the parent FRU.
     */
    private CpuSafariAgent cheetah; // stored link back to cpu object
    public int jNumber;         // processor or board number as ProcMemDimm(s)--

    // -- defaults, overwritten by probe()
    public int size = 2;
    public int speed = 250;
    public int mode = Dcb.DCB_EC_UNKNOWN;

    // this seprom may only contain SepromEcache and SepromEcacheMode recs
    private static final Class [] recordTypes = {
        EcacheDimm.sepromEcacheClass == null? (EcacheDimm.sepromEcacheClass =
            classForName("sun.serengeti.seprom.records.SepromEcache")) :
                EcacheDimm.sepromEcacheClass,
        EcacheDimm.sepromEcacheModeClass == null? (EcacheDimm.sepromEcacheModeClass =
            classForName("sun.serengeti.seprom.records.SepromEcacheMode")) :
                EcacheDimm.sepromEcacheModeClass
    };

    // seprom record cache shared by all instances
    public static SignedSepromCache sepCache = new SignedSepromCache(recordTypes);

    // standard fru constructor as ProcMemDimm(s)
    public EcacheDimm(SepromOps proto, CpuSafariAgent board,
          int ecacheInst, int procInst)
    {
        // The place is taken from the prototype FRU, and the cast on the next line requires it to
        // be a LocalI2cPlace.
        super(proto.place);     // duplicate the prototype place of parent fru
        copySepromCacheFrom(proto);
        ((LocalI2cPlace)place).setDimm(this);

        // Fixed slot type for every ecache DIMM.
        this.slotType = 10;
        this.cheetah = board;
        this.instance = ecacheInst;
        this.jNumber = procInst;
    }

    public CpuSafariAgent getCheetah() { return cheetah; }

    // implement TreeName interface
    public int getInstance() { return instance; }

    // read in and unpack ecache side band mode data
    private int getEcacheMode() {
        // Null when the record is missing or fails the signed-record checks, as probe() also
        // assumes.
        SepromEcacheMode rec = (SepromEcacheMode) getSignedRecord(sepCache,
            SepromEcacheMode.class);

        // if no seprom record, return mode 0
        if (rec == null) {
            // Mode 0 is also what getDcbEcacheMode() gives for unknown values, so a missing record
            // and an unknown mode both end up as 0.
            return Dcb.DCB_EC_UNKNOWN;
        }

        // the dcb values differ from the seprom record values so remap them
        return getDcbEcacheMode(rec.ecacheMode);
    }

    // accessors for the size and speed read by probe()
    public Integer getFruSize()  { return new Integer(size);  }
    public Integer getFruSpeed() { return new Integer(speed); }

    // translate from seprom record mode set to dcb mode set
    private int getDcbEcacheMode(int sepromMode) {
        int dcb;

        // Seprom 0 maps to dcb 1 and seprom 1 to dcb 2; any other value, negative ones included,
        // maps to dcb 0.
        switch(sepromMode) {
            case SepromEcacheMode.ECM_MODE_LATE_WRITE:
                dcb = Dcb.DCB_EC_LATE_WRITE;
                break;
            case SepromEcacheMode.ECM_MODE_LATE_SELECT:
                dcb = Dcb.DCB_EC_LATE_SELECT;
                break;
            default:
                dcb = Dcb.DCB_EC_UNKNOWN;
                break;
        }
        return dcb;
    }

    // method to get access to the board that we live on
    public RepeaterHpu getHpu() { return getCheetah().sbbcGroup.getHpu(); }

    // required for TreeName interface
    public String toTreeName(boolean askedInstance) {

        if (askedInstance)
            return "ECACHE"+instance;
        else
            return "ECACHE";
    }

    // required for TreeName interface
    public String toTreeName() {
        // Defaults to the instance-qualified name, for example "ECACHE1".
        return toTreeName(true);
    }

    // implements "ComponentName" interface
    public String componentPathname(boolean rootRel) {
        String bdPath;

        // Example with instance 1: the result is the board path plus "/E1"; with no cheetah and no
        // parent it becomes "/E1".
        if (cheetah != null) {
            // ask cheetah for hierarchical data relative to root
            bdPath = cheetah.componentPathname(rootRel);
        } else {
            SepromOps parent = getParentFru();
            if (parent == null) {
                bdPath = "";
            } else {
                bdPath = parent.getFruPath();
            }
        }

        StringBuffer sb = new StringBuffer();

        sb.append(bdPath).append("/").append("E").append(instance);
        return sb.toString();
    }

    // perform probe to load fields from fru resources
    public void probe() throws CommException {
        // get native data out of seprom
        invalidateSepromCache(); // ensure we clear old data before reprobe
        ((At24C64)seprom).probe();
        // Read only after the seprom probe, so the lookup does not return the records just
        // invalidated.
        SepromEcache rec = (SepromEcache) getSignedRecord(sepCache,
            SepromEcache.class);

        // Without a record the previous size and speed stay, so on a first probe they remain the
        // defaults of 2 and 250.
        if (rec == null) {
            // handle missing or corrupt record-- leave fields as they are
        } else {
            // populate our fru fields with corresponding record data
            size = rec.size;
            speed = rec.speed;
        }

        // and obtain the ecache mode
        mode = getEcacheMode();
    }

    // =================================================================
    // ---------- Adapt FruOps for the ecache description
    // =================================================================

    // -- produce string used as argument for toString of fruDescription
    public String replaceThis() {
        return "Ecache DIMM: "+instance;
    }

    public String getDescription() {
        String generic;
        SepromManufacturing mfgRecord = getSepromMfr();

        // Size is shown in MB whether it was probed or is still the default.
        if (mfgRecord != null) {
            generic = ""+size+"MB, part# " +
                mfgRecord.getPartNumber() + ", serial# " +
                mfgRecord.alphaNumericSerial;
        } else {
            generic = ""+size+"MB, corrupt seprom?";
        }
        return generic;
    }

    // return partial modelNumber / optional serial string
    public String getVersSummary() {
        return " "+getDescription();
    }

    // cached record classes and the lookup used to fill them
    static Class sepromEcacheClass;
    static Class sepromEcacheModeClass;
    /**
     * Lazily fills the record-class fields used by recordTypes; a missing record class is turned
     * into an Error instead of a checked exception.
     */
    static Class classForName(String str) {
        try {
            return Class.forName(str);
        } catch(ClassNotFoundException e) {
            // should never happen
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
