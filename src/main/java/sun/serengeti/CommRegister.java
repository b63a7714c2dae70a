/*
 * Reads and writes one 32-bit value, and either call may raise CommException.
 */
package sun.serengeti;

public interface CommRegister {
    public int getInt() throws CommException;
    public void setInt(int value) throws CommException;
}
