/*
 * Always returns null without reading its arguments.
 */
package sun.serengeti.api;

import sun.serengeti.Spd;

class GetSpds {
    static Spd[] invoke( String HomeId ) {
        return null;
    }
}
