// CPU ASIC of part 0x939D (Cheetah++): handled as a Cheetah+, reported with its own module name.
package sun.serengeti;

public class CheetahPlusPlusAsic extends CheetahPlusAsic
{
    public CheetahPlusPlusAsic(CpuSafariAgent agent)
    {
	super(agent);
    }

    /**
     * Only the module description differs from the Cheetah+ parent.
     */
    public String getCpuModDescr()
    {
        return CPU_MOD_DESCR_CHEETAH_PLUS_PLUS;
    }
}
