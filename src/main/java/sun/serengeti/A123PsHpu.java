/*
 * Subclass of PsHpu that adds nothing and passes the SepromOps and id straight to PsHpu.
 */
package sun.serengeti;

import sun.serengeti.seprom.SepromOps;

public class A123PsHpu extends PsHpu {
    public A123PsHpu(SepromOps s, int id) {
	super(s, id);
    }
}
