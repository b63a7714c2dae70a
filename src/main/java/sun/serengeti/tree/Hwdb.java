/*
 * Device-tree root node; each construction stores itself in the static that getInstance returns.
 */
package sun.serengeti.tree;

import sun.serengeti.Chassis;

/**
 * Device tree "root".
 */
public class Hwdb extends TreeNode {
    public static Hwdb theHwdb = null;

    public static Hwdb getInstance() {
	return theHwdb;
    }

    public Hwdb(Chassis chassis) {
	super(chassis);
	theHwdb = this;
    }
}
