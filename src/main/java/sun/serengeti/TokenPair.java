/*
 * Holds one key and its data, with the data kept as an untyped Object.
 */
package sun.serengeti;

/**
 * One key=data pair
 *<br><br>
 */
class TokenPair
{
    String key;
    Object data;

    TokenPair( String key, Object value )
    {
        this.key = key;
        this.data = value;
    }
}
