package sun.serengeti.fm;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs one command on a remote host. Its stdout/stdin and stderr are native descriptors filled in
 * by exec(). Each instance is used once: execute() first, then the streams, then
 * closeConnection().
 */
public class RCMD {
    /**
     * Constructs Remote Shell
     * @param host remote host
     * @param cmd command to run
     */
    public RCMD(String host, String cmd) {
        this(host, cmd, "nobody", "nobody");
    }

    /**
     * Constructs Remote Shell
     * @param host remote host
     * @param cmd command to run
     * @param localUser local user name
     * @param remoteUser remote user name
     */
    public RCMD(String host, String cmd, String localUser, String remoteUser) {
        // Descriptors start empty and are filled in by exec().
        rHost = host;
        this.cmd = cmd;
        lUser = localUser;
        rUser = remoteUser;
        cmdFd = new FileDescriptor();
        cmdErrFd = new FileDescriptor();
        executed = false;
    }

    /**
     * Executes the command
     * @throws IllegalArgumentException
     * @throws IOException
     */
    public synchronized void execute() throws IllegalArgumentException, IOException {
        // Rejects a second execute() on the same instance.
        checkStatus(false);
        exec();
        executed = true;
    }

    /**
     * Returns Input Stream
     * @return command's InputStream (stdout)
     * @throws IllegalArgumentException
     */
    public InputStream getInputStream() throws IllegalArgumentException {
        checkStatus(true);
        return new FileInputStream(cmdFd);
    }

    /**
     * Returns Output Stream
     * @return command's OutputStream (stdin)
     * @throws IllegalArgumentException
     */
    public OutputStream getOutputStream() throws IllegalArgumentException {
        checkStatus(true);
        // stdin shares cmdFd with stdout.
        return new FileOutputStream(cmdFd);
    }

    /**
     * Returns Error Stream
     * @return command's error stream
     * @throws IllegalArgumentException
     */
    public InputStream getErrInputStream() throws IllegalArgumentException {
        checkStatus(true);
        return new FileInputStream(cmdErrFd);
    }

    /**
     * Closes connection with remote executer
     * @throws IllegalArgumentException
     * @throws IOException
     */
    public synchronized void closeConnection() throws IllegalArgumentException, IOException {
        checkStatus(true);
        doClose();
    }

    /** Is the command executed */
    public boolean isExecuted() {
        return executed;
    }

    public String getLUser() {
        return lUser;
    }

    public String getRUser() {
        return rUser;
    }

    public String getHost() {
        return rHost;
    }

    public String getCmd() {
        return cmd;
    }

    public synchronized void setLUser(String user) {
        lUser = user;
    }

    public synchronized void setRUser(String user) {
        rUser = user;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("RCMD: Host ").append(rHost);
        sb.append(", cmd ").append(cmd);
        sb.append(", lUser ").append(lUser);
        sb.append(", rUser ").append(rUser);
        sb.append(", executed ").append(executed);
        return sb.toString();
    }

    /** Closes the connection when collected */
    protected void finalize() throws Throwable {
        super.finalize();
        // Throws IllegalArgumentException if the command never ran. It also runs again on an
        // object that was already closed.
        closeConnection();
    }

    /*-- Native Methods --*/

    private native void exec() throws IOException;
    private native void doClose();

    private static native void init();

    static {
        init();
    }

    /*-- Class attributes --*/

    protected String rHost;
    protected String lUser;
    protected String rUser;
    protected String cmd;
    protected boolean executed;
    protected FileDescriptor cmdFd;
    protected FileDescriptor cmdErrFd;

    /*-- Member Methods --*/
    private void checkStatus(boolean shouldBeExecuted) throws IllegalArgumentException {
        if (rHost == null) {
            throw new IllegalArgumentException("rHost is null");
        }
        if (cmd == null) {
            throw new IllegalArgumentException("cmd is null");
        }
        if (lUser == null) {
            throw new IllegalArgumentException("lUser is null");
        }
        if (rUser == null) {
            throw new IllegalArgumentException("rUser is null");
        }
        if (shouldBeExecuted == executed) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("RCMD: '").append(cmd);
        sb.append("' has ");
        if (!executed) {
            sb.append("not ");
        }
        sb.append("been executed on host '").append(rHost).append("'");
        throw new IllegalArgumentException(sb.toString());
    }
}
