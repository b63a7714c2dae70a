package sun.serengeti;

/**
 * A pairing of an ASIC instance and a port number.
 */
public class DxPortMatch {

    /**
     * Both fields are public and mutable, and the constructor can only be called from inside the
     * package.
     */
    public int instance;
    public int port;

    DxPortMatch(int instance, int port) {
	this.instance = instance;
	this.port = port;
    }
}
