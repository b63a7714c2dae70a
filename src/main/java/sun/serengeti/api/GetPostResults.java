/*
 * Always returns null without reading its arguments.
 */
package sun.serengeti.api;

class GetPostResults {
    static PostResult invoke( String HpuId, int i ) {
        return null;
    }
}
