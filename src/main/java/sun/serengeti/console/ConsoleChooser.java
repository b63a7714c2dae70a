/*
 * Runs one thread per incoming console session, which chooses where the session goes and then
 * checks its password. On the general console port, a menu is shown: 0 or P selects the platform
 * shell, and on the master only, 1-4 or A-D select a domain. On a domain port, the domain follows
 * from the port number. handleConnection then allows three password tries before starting a
 * platform shell or attaching the session to a domain console. Either an I/O or an authentication
 * failure closes the session.
 */
package sun.serengeti.console;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import sun.serengeti.AuthenticationException;
import sun.serengeti.Domain;
import sun.serengeti.NetworkConfig;
import sun.serengeti.ScHpu;
import sun.serengeti.ScThread;
import sun.serengeti.Util;
import sun.serengeti.cli.Password;
import sun.serengeti.cli.SpShell;
import sun.serengeti.text.Msg;

/**
 * Provides the User Interface [UI] for selecting the console of choice.
 */
class ConsoleChooser extends ScThread {
    private Connection io;
    private Domain domain; 
    private int port;

    /**
     * Construct a console chooser.
     * @param connection, port number
     */
    ConsoleChooser(Connection connection, int port) {
        this.port = port;
        this.io = connection;

        // The endpoint shows the menu label until a target is chosen. handleConnection later
        // replaces it with the platform label or the domain tag.
        io.setEndpoint(Msg.getMessage("CliConnections.menu"));

        // Any other port leaves domain null. Outside the console port, run takes that null as the
        // platform shell, while on the console port the menu decides instead.
        switch (port) {
        case TelnetService.DomainATelnetPort: 
            domain = Domain.getDomain("A");
            break;
        case TelnetService.DomainBTelnetPort: 
            domain = Domain.getDomain("B");
            break;
        case TelnetService.DomainCTelnetPort: 
            domain = Domain.getDomain("C");
            break;
        case TelnetService.DomainDTelnetPort: 
            domain = Domain.getDomain("D");
            break;
        default:
        }
    }

    /**
     * Construct a console chooser for the telnet port.
     * @param connection
     */
    ConsoleChooser(Connection connection) {
        this(connection, TelnetService.ConsoleTelnetPort);
    }

    /**
     * Construct a console chooser for telnet port.
     * @param socket, domain 
     */
    ConsoleChooser(Socket socket, Domain domain) 
        throws IOException {

        this.domain = domain;

        InetAddress addr = socket.getInetAddress();
        port = socket.getLocalPort();

        String hostAddress = addr.getHostName() + ":" + port;
        io = new NetworkTelnetSession(socket, true);

        io.setEndpoint(Msg.getMessage("CliConnections.menu"));

        // hostAddress pairs the remote host name with the local port that the client reached.
        setName("ConsoleChooser #" + io.getConnectionId() + " for " + hostAddress);
    }

    public void run() {
        try {
            // Only the general console port gets the menu; sessions on domain ports keep the
            // domain set at construction.
            if (port == TelnetService.ConsoleTelnetPort) {
                domain = redirectConnection();
            }
             
            handleConnection();

        } catch (IOException e) {
            // Errors while closing are ignored, since the session is being ended anyway.
            try {
                io.close();
            } catch (IOException ioe) {
            }
        } catch (AuthenticationException e) {
            try {
                io.close();
            } catch (IOException ioe) {
            }
        }
    }

    private Domain redirectConnection() 
        throws IOException {

        int choice;

        // The loop ends only by returning or by an exception. Unrecognised keys, and domain keys
        // on a non-master, just print the menu again.
        while (true) {
            //
            // Print the menu, get a choice.
            //
            io.print(getPrompt());
            io.flush();

            //
            // A negative value from io.read() means that
            // there was an error.  Close the connection.
            //
            choice = io.read();

            // A negative read throws IOException, which run catches and then closes the session.
            if (choice < 0) {
                throw new IOException();
            }

            // The typed key and a line end are echoed so the user sees the choice before the next
            // output.
            io.echo(choice);

            io.echo(Msg.eol.getBytes());
            io.flush();

            //
            // Do the appropriate action based upon the choice.
            //
            if (ScHpu.isMaster()) {
                switch (choice) {
                case '0':
                case 'P':
                case 'p':
                    return null;

                case '1':
                case 'A':
                case 'a':
                    return Domain.getDomain("A");

                case '2':
                case 'B':
                case 'b':
                    return Domain.getDomain("B");

                case '3':
                case 'C':
                case 'c':
                    return Domain.getDomain("C");

                case '4':
                case 'D':
                case 'd':
                    return Domain.getDomain("D");
                }
            } else if (choice == '0' ||
                       choice == 'P' ||
                       choice == 'p') {

                return null;
            }
        }
    }

    private void handleConnection() 
        throws IOException, AuthenticationException {

        int retries = 0;
       
        do {
            // A null domain selects the platform password and leads to the platform shell.
            if (Password.validatePassword(domain, io)) {

                if (domain == null) {
                    io.setEndpoint(Msg.getMessage("CliConnections.platform"));
                    SpShell.getNewShell(io, null).start();

                } else {

                    boolean connected = false;
                    // An IOException from connect closes the session and returns without using the
                    // remaining password tries.
                    try {
                        connected = domain.domainConsole.connect(io);
                    } catch (IOException e) {
                        /* something went wrong with the telnet connection */
                        io.flush();
                        io.close();
                        return;
                    }

                    if (!connected) {
                        /* console already busy with another login session */
                        io.println("");
                        io.println("Connection refused, console busy");
                        io.flush();
                        io.close();
                        return;
                    } 
                    String domainTag = domain.getTag();
                    io.println("");
                    io.println("Connected to Domain " + domainTag);
                    io.setEndpoint(domainTag);

                    // A domain shell is started only if none exists, and it runs on the domain
                    // console's InputOutput rather than on this session.
                    if (domain.getShell() == null) {
                        SpShell.getNewShell(domain.domainConsole.getInputOutput(), domain).start();
                    }
                }
                // Breaking out on success skips the invalid-password message and leaves retries
                // below 3.
                break;
            }

            //
            // Invalid password.
            //
            io.println(Msg.eol);
            io.println("Invalid password.");
            io.flush();

        } while (++retries < 3);

        // The do-while allows three tries: failures at retries 0, 1 and 2 raise the count to 3 and
        // end the loop. Only then does this branch sleep 5000 ms, close the session and throw.
        if (retries >= 3) {
            Util.sleep(5000);
            io.close();
            throw new AuthenticationException();
        }
    }

    /**
     * Get the choice prompt.
     * @return prompt
     */
    private String getPrompt() {
        String systemName = NetworkConfig.getSystemName();
        StringBuffer prompt = new StringBuffer();

        prompt.append(Msg.eol);
        prompt.append(Msg.eol);
        prompt.append("System Controller '" + systemName + "':");
        prompt.append(Msg.eol);
        prompt.append(Msg.eol);
        prompt.append("    Type  0  for Platform Shell");
        prompt.append(Msg.eol);

        // Domain lines appear only on the master, which matches the choices that
        // redirectConnection accepts there.
        if (ScHpu.isMaster()) {
            prompt.append(Msg.eol);
            prompt.append("    Type  1  for domain A console");
            prompt.append(Msg.eol);
            prompt.append("    Type  2  for domain B console");
            prompt.append(Msg.eol);
            prompt.append("    Type  3  for domain C console");
            prompt.append(Msg.eol);
            prompt.append("    Type  4  for domain D console");
            prompt.append(Msg.eol);
        }

        prompt.append(Msg.eol);
        prompt.append("    Input: ");

        return prompt.toString();
    }
}
