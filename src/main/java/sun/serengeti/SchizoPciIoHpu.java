/*
 * PCI I/O board variant whose only change is creating SchizoPciIoSafariGroup objects.
 */
package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

public class SchizoPciIoHpu extends PciIoHpu {

    public SchizoPciIoHpu(SepromOps ops, int type) {
	super(ops, type);
    }

    public SafariGroup createSafariGroup(SbbcGroup sbbcGroup) {
        return new SchizoPciIoSafariGroup(sbbcGroup);
    }
}
