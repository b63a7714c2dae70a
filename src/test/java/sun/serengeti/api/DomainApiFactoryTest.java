// The RMI API: a client gets a domain's API from the SC's registry, also through the factory of a host that it names.
package sun.serengeti.api;

import static org.junit.Assert.assertNotNull;

import java.net.Socket;
import java.rmi.registry.LocateRegistry;

import org.junit.After;
import org.junit.Test;

import sun.serengeti.ScConsole;

public class DomainApiFactoryTest {

	private ScConsole sc;

	@After
	public void stop() throws Exception {
		if (sc != null)
			sc.stop(true);
	}

	@Test(timeout = 360000)
	public void theFactoryHandsOutADomainApiForThisHostAndForANamedOne() throws Exception {
		sc = new ScConsole();
		sc.toPlatformShell();
		// the first domain shell binds the factory
		try (Socket s = new Socket("127.0.0.1", 5001)) {
			s.setSoTimeout(60000);
			ScConsole.upTo(s, ":A> ");
			DomainApiFactory factory = (DomainApiFactory) LocateRegistry.getRegistry("127.0.0.1").lookup("DomainApiFactory");
			Authenticator anonymous = new Authenticator("anonymous", new char[0]);
			assertNotNull(factory.getDomainApi("A", anonymous));
			assertNotNull("the factory on the named host is looked up in that host's registry",
					factory.getDomainApi("127.0.0.1", "A", anonymous));
		}
	}
}
