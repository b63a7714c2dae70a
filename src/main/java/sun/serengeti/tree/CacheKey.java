/*
 * Identifies one cached tree query by node, class and query kind (whole-type array, numbered
 * instance or HPU place). Only the field that belongs to the key's kind takes part in equality.
 */
package sun.serengeti.tree;

import sun.serengeti.Place;

class CacheKey {
    private static final int TYPE_ARRAY = 1;
    private static final int INSTANCE = 2;
    private static final int PLACE = 3;

    TreeNode node;
    Class clazz;
    int type;
    int instance;
    Place place;

    /** 
     * Cache key for "array" variant
     */
    CacheKey(TreeNode node, Class clazz) {
        this.node = node;
        this.clazz = clazz;
        this.type = TYPE_ARRAY;
    }

    /** 
     * Cache key for "instance" variant
     */
    CacheKey(TreeNode node, Class clazz, int instance) {
        this.node = node;
        this.clazz = clazz;
        this.type = INSTANCE;
        this.instance = instance;
    }

    /** 
     * Cache key for "place" variant
     */
    CacheKey(TreeNode node, Class clazz, Place place) {
        this.node = node;
        this.clazz = clazz;
        this.type = PLACE;
        this.place = place;
    }

    /**
     * Hashes on the class alone, so keys for the same class under different nodes or kinds share a
     * bucket and equals tells them apart.
     */
    public int hashCode() {
        return clazz.hashCode();
    }

    public boolean equals(Object obj) {
        CacheKey key = (CacheKey)obj;

        if (type != key.type || node != key.node || clazz != key.clazz)
            return false;

        // Fields a constructor did not set stay at 0 or null, so after the common checks only the
        // field belonging to this key's kind is compared.
        switch (type) {
            case TYPE_ARRAY:
                return true;
            case INSTANCE:
                return instance == key.instance;
            case PLACE:
                return place.equals(key.place);
            default:
                return false;
        }
    }
}
