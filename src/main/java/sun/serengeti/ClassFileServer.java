/*
 * Serves the bytes of class files from the jar files listed in the java.class.path system
 * property. Each instance captures the class path's jar entries when it is built. getBytes turns a
 * dotted class name into a resource path and probes each jar in class-path order with a jar: URL,
 * stopping at the first jar where the entry opens. It then reads the whole entry into an array
 * sized from the entry's recorded size. A static debug flag, shared by all instances, makes each
 * lookup log the path it searches for.
 */
package sun.serengeti;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassFileServer extends ClassServer {
    public static final int DEFAULT_SERVER_PORT = 2001;

    private static final String CLASS_FILE_EXT = ".class";

    /**
     * Filled in as each instance is constructed, so a later change to java.class.path does not
     * affect an existing server.
     */
    private String[] jarPaths = getJarPaths();

    private static boolean debugEnable = false;

    public ClassFileServer() throws IOException {
        super(DEFAULT_SERVER_PORT);
    }

    public ClassFileServer(int port) throws IOException {
        super(port);
    }

    public static void setDebug(boolean debugEnable) {
        ClassFileServer.debugEnable = debugEnable;
    }

    private String[] getJarPaths() {
        return getJarPathComponents(System.getProperties().
                getProperty("java.class.path"));
    }

    private boolean isJarPath(String path) {
        return path.endsWith(".jar");
    }

    /**
     * Splits on ':' and keeps only tokens ending in ".jar"; for example
     * "/x/a.jar:/x/classes:/x/b.jar" gives {"/x/a.jar", "/x/b.jar"}.
     */
    private String[] getJarPathComponents(String classPath) {
        String delimiters = ":";
        List list = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(classPath, delimiters);

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            if (isJarPath(token)) {
                list.add(token);
            }
        }

        return (String[])list.toArray(new String[list.size()]);
    }

    public byte[] getBytes(String className)
            throws IOException, ClassNotFoundException {
        byte[] bs = null;

        // For example "a.b.C" becomes "/a/b/C.class", which is appended after "!" in the jar URL.
        String resourcePath = new StringBuffer("/").
                append(className.replace('.', '/')).append(CLASS_FILE_EXT).
                toString();

        JarURLConnection connection = null;
        JarEntry entry = null;

        int found = 0;

        if (debugEnable) {
            Chassis.logErrorSC(new StringBuffer("Looking for class ").
                append(resourcePath).toString());
        }

        // found works as a flag: an IOException from one jar, such as a missing entry, moves the
        // search on to the next jar.
        for (int index = 0; found == 0 &&
                index < jarPaths.length; index++) {
            URL url = new URL(new StringBuffer("jar:file:").
                    append(jarPaths[index]).append("!").append(resourcePath).
                    toString());

            try {
                connection = (JarURLConnection)url.openConnection();
                entry = connection.getJarEntry();
                found = 1;
            }
            catch (IOException e) {
                // Nothing to do
            }
        }

        // If no jar held the entry, bs stays null and null is returned.
        if (found != 0) {
            JarFile jarFile = connection.getJarFile();
            long size = entry.getSize();
            InputStream inputStream = jarFile.getInputStream(entry);

            bs = new byte[(int)size];

            // A single read may return fewer bytes than asked for, so index advances by each count
            // until size bytes are filled.
            for (int index = 0; index < size;
                    index += inputStream.read(bs, index, (int)size - index));
        }

        return bs;
    }
}
