/*
 * Lists the slot numbers of the tree objects of the type named by homeName.
 */
package sun.serengeti.api;

import sun.serengeti.Hpu;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;

/** List all HPUs in this Homeset */
class GetHpus {
    static int[] invoke ( String homeName ) {
        Hwdb.getInstance();

        Hpu hpu = null;

        // Each element is cast to Hpu, so every match must be an Hpu or the cast throws.
        Object []apu = TreeHelper.getTypeArray (homeName);
        int[]   ret = new int [apu.length];

        for (int i = 0; i < apu.length; i++) {
            hpu = (Hpu)apu [i];
            ret [i] = hpu.slot;
        }
        return ret;
    }
}
