// Test of Panic's exit path: Panic.console reports on the console and ends the process with its
// exit status, without returning to the caller. Run in a child JVM.
package sun.serengeti.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PanicTest {

    /** Run in the child JVM: panics, and prints a line only if Panic returns. */
    public static class Child {
        public static void main(String[] args) {
            Panic.console("panic test message");
            System.out.println("returned from Panic");
        }
    }

    @Test
    public void consoleReportsAndEndsProcess() throws Exception {
        // The child runs on the same java binary and classpath as this test, so it can load Panic
        // and Child.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                                               Child.class.getName());
        // With stderr merged into stdout, the message is found whichever stream Panic writes it
        // to.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        // All output is read before waitFor, so a child blocked on a full pipe cannot stall the
        // wait.
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String text = out.toString();
        // The child's output is the assertion message, so a failure shows what it printed.
        assertEquals(text, Panic.EXIT_STATUS, p.exitValue());
        assertTrue(text, text.contains("panic test message"));
        assertFalse(text, text.contains("returned from Panic"));
    }
}
