/*
 * Reuses every setting of Device03e5d, whose constructor runs first, then appends one more vendor
 * id.
 */
package sun.serengeti.jtag;

public class Device13e5d extends Device03e5d {

    protected Device13e5d() {
 	vendorIds.add(JtagDefine.VENDOR_LUCENT);
   }
}
