/*
 * Always returns null; none of its three arguments are read.
 */
package sun.serengeti.api;

import sun.serengeti.BlackList;

class GetBlackList {
    static BlackList invoke( String homeId, int fruId, int signature ) {
        return null;
    }
}
