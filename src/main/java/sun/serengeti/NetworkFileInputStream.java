package sun.serengeti;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * An input stream that we can load network files from via the URLConnection
 * class.
 */ 
public final class NetworkFileInputStream extends InputStream {
    /**
     * size starts at the content length and drops by each read, so available() reports bytes not
     * yet read.
     */
    private InputStream in;
    private int size;

    
    public NetworkFileInputStream(String urlStr) throws IOException {

	URL urlHandle = new URL(urlStr);
	URLConnection urlConnect = urlHandle.openConnection();

	urlConnect.connect();
	// Cant get data directly from an URLConnection, must ask it
	// for a stream for the associated data.
	in   = urlConnect.getInputStream();
	// May be -1 when the server sends no length, making available() negative.
	size = urlConnect.getContentLength();	    				
    }

    public int read() throws IOException {
	int c = in.read();
	if (c != -1) {
	    size--;
	}
	
	return c;
    }

    public int read(byte[] bytes, int off, int len) throws IOException {
	int c = in.read(bytes, off, len);
	// End of stream (-1) and empty reads leave size unchanged.
	if (c > 0) {
	    size -= c;
	}
	
	return c;
    }

    public void close() throws IOException {
	this.in.close();
    }

    public int available() throws IOException {
	return this.size;
    }
}
