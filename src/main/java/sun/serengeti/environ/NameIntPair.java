/*
 * A name and an integer value that NameIntTable can search by either key.
 */
package sun.serengeti.environ;

public interface NameIntPair { 
    public String getPairName();
    public int getPairValue();
}
