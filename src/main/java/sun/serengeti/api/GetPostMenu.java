/*
 * Always returns null without reading its arguments.
 */
package sun.serengeti.api;

class GetPostMenu {
    static PostMenu invoke( String HpuId, int i ) {
        return null;
    }
}
