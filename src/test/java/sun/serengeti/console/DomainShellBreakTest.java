// A break (telnet IAC BRK, read as 256) typed at a shell prompt is not taken into the command line; the LF after CR is no input.
package sun.serengeti.console;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DomainShellBreakTest {

	@Test(timeout = 20000)
	public void breakAtThePromptIsNoCharacter() throws Exception {
		InputOutputPipe sessionSide = new InputOutputPipe();
		// userSide is joined to sessionSide, so what is written on it is what the session reads.
		InputOutputPipe userSide = new InputOutputPipe(sessionSide);
		LocalTelnetSession session = new LocalTelnetSession(sessionSide, false, 5001);
		try {
			userSide.write("showd".getBytes());
			// The break is mid-word. readLine must drop it and join the text around it.
			userSide.write(new byte[] { (byte) TelnetProtocol.IAC, (byte) TelnetProtocol.BRK });
			userSide.write("omain\r\n".getBytes());
			userSide.flush();
			assertEquals("showdomain", new LineEditor(session, null).readLine());
			assertEquals(0, session.available());    // the LF after CR is no input
		} finally {
			session.close();
		}
	}
}
