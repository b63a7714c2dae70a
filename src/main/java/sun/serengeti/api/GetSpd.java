/*
 * Always returns null without reading its arguments.
 */
package sun.serengeti.api;

import sun.serengeti.Spd;

class GetSpd {
    static Spd invoke( String HomeId, int i ) {
        return null;
    }
}
