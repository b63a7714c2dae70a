package sun.serengeti.console;

/**
 * A client session on the system controller, either serial or network, as seen by the timeout
 * service and the console chooser.
 */
public interface Connection extends InputOutput {

    /**
     * Set the console (endpoint name).
     */
    public void setEndpoint(String endpoint);
    
    /**
     * Get the console (endpoint name).
     */
    public String getEndpoint();

    /**
     * Get the hostname for this connection.
     */
    String getHostName();
    
    /**
     * Get the idle time for this connection
     */
    long getIdleTime();
    
    /**
     * Get the time that this connection was established, i.e. login time.
     */
    long getConnectTime();
    
    /**
     * Get the connection Id
     * @return Connection Id
     */
    int getConnectionId();
    
    /**
     * Is this a serial connection?
     */
    boolean isSerialConnection();
    
    /**
     * Is this connected to the platform shell?
     */
    boolean isConnectedToShell();
    
    /**
     * Drop the connection
     */
    void dropConnection(String message);

} // endinterface Connection
