package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

public class SchizoPciIoHpu extends PciIoHpu {

    public SchizoPciIoHpu(SepromOps ops, int instance) {
	super(ops, instance);
    }

    /**
     * Only the SafariGroup subclass differs from the base PCI HPU.
     */
    public SafariGroup createSafariGroup(SbbcGroup sbbcGroup) {
        return new SchizoPciIoSafariGroup(sbbcGroup);
    }
}
