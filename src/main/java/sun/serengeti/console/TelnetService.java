/*
 * Runs the telnet listeners for the console, the SC shell and, on the master, the four domains,
 * starting and stopping them as the persistent telnet-enabled setting changes. start and stop both
 * lock telnetServers, which holds each running TelnetServer, and each records the new setting.
 * Each TelnetServer thread accepts connections and hands each one to a ConsoleChooser thread.
 * Those threads are tracked by weak references, so stopping a server can interrupt and join the
 * sessions still alive.
 */
package sun.serengeti.console;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.NvciDefaults;
import sun.serengeti.NvciHelper;
import sun.serengeti.ScHpu;
import sun.serengeti.ScThread;
import sun.serengeti.failover.ConfigurationService;
import sun.serengeti.text.Msg;

public class TelnetService {
    public static final int ConsoleTelnetPort		= 23;
    public static final int SCShellTelnetPort		= 5000;
    public static final int DomainATelnetPort		= 5001;
    public static final int DomainBTelnetPort		= 5002;
    public static final int DomainCTelnetPort		= 5003;
    public static final int DomainDTelnetPort		= 5004;
    

    /**
     * Running servers, at most one per port; the vector also serves as the lock for start, stop
     * and isEnabled.
     */
    private static Vector telnetServers = new Vector(2, 4);

    static {
	// Registers reconfig with ConfigurationService under the telnet-enabled key.
	ConfigurationService.register("telnet-enabled",
				      new Runnable() {
		public void run() {
		    TelnetService.reconfig();
		}
	    });
    }

    public static boolean isEnabled() {
	synchronized (telnetServers) {
            Boolean value = NvciHelper.getBoolean("telnet-enabled");
            // With no stored value, the built-in default decides.
            if (value == null ) {
		Object obj = NvciDefaults.findDefault("telnet-enabled");
		value = (Boolean)obj;
	    }
            return value.booleanValue();
        }
    }

    /**
     * Brings the running servers in line with the setting; an interrupted stop is logged rather
     * than passed on.
     */
    public static void reconfig() {
	if (isEnabled()) {
	    start();
	} else {
	    try {
		stop();
	    } catch (InterruptedException e) {
		Chassis.logErrorSC(Msg.getMessage("TelnetService.stop",
					new Object[] { e.getMessage() }));
	    }
	}
    }
        
    public static void start() {
        synchronized (telnetServers) {
	    addServer(ConsoleTelnetPort, null);
            addServer(SCShellTelnetPort, null);

            // Domain ports are opened only on the master.
            if (ScHpu.isMaster()) {
                 addServer(DomainATelnetPort, Domain.getDomain("A"));
                 addServer(DomainBTelnetPort, Domain.getDomain("B"));
                 addServer(DomainCTelnetPort, Domain.getDomain("C"));
                 addServer(DomainDTelnetPort, Domain.getDomain("D"));
            }

	    // The setting is saved after the servers are added, even if some ports failed to bind.
	    NvciHelper.putObject("telnet-enabled",
				     new Boolean(true));
	}
    }

    /**
     * Does nothing when a server already listens on the port, so repeated start calls add nothing;
     * a server whose socket failed to bind is dropped without starting.
     */
    private static void addServer(int port, Domain domain) {
	for (Enumeration e = telnetServers.elements(); e.hasMoreElements();) {
	    if (((TelnetServer) e.nextElement()).getPort() == port) {
		return;
	    }
	}

	TelnetServer server = new TelnetService.TelnetServer(port, domain);
	if (server.sock == null) {
	    return;
	}
	telnetServers.add(server);
	server.start();
    }

    /**
     * Every server is told to stop before any join, so they shut down in parallel; when a server
     * loop exits through a break, its join also waits for stopChoosers.
     */
    public static void stop() throws InterruptedException {
	synchronized (telnetServers) {
	    try {
		for (Enumeration e = telnetServers.elements();
		     e.hasMoreElements();) {
		    ((TelnetServer) e.nextElement()).stopServer();
		}

		for (Enumeration e = telnetServers.elements();
		     e.hasMoreElements();) {
		    ((Thread) e.nextElement()).join();
		}

	    } catch (NoSuchElementException e) {
		throw new RuntimeException(e.toString());
	    }

	    telnetServers.clear();
	    NvciHelper.putObject(
			"telnet-enabled", new Boolean(false));
	}

	// Network sessions are closed outside the lock, after the servers have finished.
	NetworkTelnetSession.closeAllConnections();
    }

    /**
     * Listens on one port and starts a ConsoleChooser for each accepted socket, passing along its
     * domain, which is null for the console and SC shell ports.
     */
    static class TelnetServer extends ScThread {
        private ServerSocket sock;
        private Domain domain;
        private Vector choosers = new Vector(2, 2);
        /**
         * Receives the references in choosers once their ConsoleChooser has been garbage
         * collected, so those references can be pruned.
         */
        private ReferenceQueue queue = new ReferenceQueue();

	private static final int BACKLOG = 5;

        /**
         * If binding fails, sock stays null, and addServer neither keeps nor starts the server.
         */
        public TelnetServer(int port, Domain domain) {
	    super("TelnetServer@" + port);
	    this.domain = domain;

	    try {
		sock = new ServerSocket(port, BACKLOG);

            } catch (BindException e) {
                Chassis.logErrorSC("TelnetServer.<init>: " + e);
	    } catch (IOException e) {
                Chassis.logErrorSC("TelnetServer.<init>: " + e);
            }
        }

	public void stopServer() {
	    // Closing the socket makes a blocked accept fail, and the interrupt lets run tell that
	    // failure apart from an ordinary error.
	    interrupt();

	    try {
		sock.close();
	    } catch (IOException e) {
	    }
	}

	public int getPort() {
	    return sock.getLocalPort();
	}

        public void run() {

            for (;;) {
                Socket s = null;

		try {
                    s = sock.accept();
		    // false leaves Nagle's algorithm on for the session.
		    s.setTcpNoDelay(false);
		} catch (InterruptedIOException e) {
		    break;
		} catch (IOException e) {

                    // Thread.interrupted also clears the flag; an error while not stopping is
                    // logged and retried after five seconds.
                    if (Thread.interrupted()) {
                        break;
                    }

                    Chassis.logErrorSC("TelnetServer.run: sock.accept() failed: " + e);
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException pie) {
                        // An interrupt during the wait returns without running stopChoosers.
                        return;
                    }
                    continue;
		}

		try {
		    Reference toRemove;
		    // Drops references whose chooser has been collected before adding the new one, so the
		    // list does not keep growing with old sessions.
		    while ((toRemove = queue.poll()) != null) {
			choosers.remove(toRemove);
		    }

		    ConsoleChooser cc = new ConsoleChooser(s, domain);
		    choosers.add(new WeakReference(cc, queue));
		    cc.start();
		} catch (InterruptedIOException e) {
		    break;
	        } catch (IOException e) {
		}
            }

	    stopChoosers();
	}

	private void stopChoosers() {
	    {
		Reference toRemove;
		while ((toRemove = queue.poll()) != null) {
		    choosers.remove(toRemove);
		}
	    }

	    try {
		// Interrupts each chooser still reachable; the second loop joins them, and an interrupt
		// while joining returns before the list is cleared.
		for (Enumeration e = ((Vector) choosers.clone()).elements(); e.hasMoreElements();) {
		    WeakReference ref = (WeakReference) e.nextElement();
		    Thread t = (Thread) ref.get();

		    if (t != null) {
			t.interrupt();
		    } else {
			// The enumeration walks a copy, so removing an element here does not skip the
			// next element.
			choosers.remove(ref);
		    }
		}

		for (Enumeration e = choosers.elements(); e.hasMoreElements();) {
		    WeakReference ref = (WeakReference) e.nextElement();
		    Thread t = (Thread) ref.get();

		    if (t != null) {
			t.join();
		    }
		}

	    } catch (InterruptedException e) {
		return;
	    } catch (NoSuchElementException e) {
		throw new RuntimeException(e.toString());
	    }

	    choosers.clear();
	}
    }
}
