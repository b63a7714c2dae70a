/*
 * Pairs a string key with an arbitrary data object.
 */
package sun.serengeti.snmp;

class TokenPair {
    TokenPair(String token, Object data) {
        this.key = token;
        this.data = data;
    }
    String key;
    Object data;
}
