// Checks that every literal key the code passes to Msg is in the message bundles that Msg loads.
package sun.serengeti.text;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

public class MessagesTest {
    /**
     * Only calls whose first argument is a string literal match, with spaces allowed around the
     * dot and parenthesis. Keys built at run time are not checked. Group 1 is the method and group
     * 2 the key.
     */
    private static final Pattern CALL = Pattern.compile(
	"\\bMsg\\s*\\.\\s*(getMessage|get|getHelpMessage)\\s*\\(\\s*\"([^\"]+)\"\\s*[,)]");

    @Test
    public void everyLiteralKeyIsInTheBundles() throws IOException {
	List<String> missing = new ArrayList<>();
	List<Path> sources;
	// The path is relative, so the test must run from the project root.
	try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
	    sources = files.filter(p -> p.toString().endsWith(".java")).toList();
	}
	for (Path source : sources) {
	    Matcher m = CALL.matcher(Files.readString(source));
	    while (m.find()) {
		String key = m.group(2);
		// Msg answers a missing message key with its Msg.missingResource text, and a missing
		// help key with null.
		boolean found = m.group(1).equals("getHelpMessage")
		    ? Msg.getHelpMessage(key) != null
		    : !Msg.getMessage(key).equals(
			Msg.getMessage("Msg.missingResource", new Object[] { key }));
		if (!found)
		    missing.add(source.getFileName() + ": " + key);
	    }
	}
	// Comparing with an empty list makes a failure print every missing key at once.
	assertEquals("keys missing from the bundles", new ArrayList<String>(), missing);
    }
}
