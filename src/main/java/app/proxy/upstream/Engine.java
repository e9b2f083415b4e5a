package app.proxy.upstream;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the connections of an upstream; this one uses the platform's HTTP stack (HTTPS over TCP).
 */
public class Engine {
    public URLConnection openConnection(URL url) throws IOException {
        // The connection is returned unconnected; nothing goes over the network until it is
        // connected or read.
        return url.openConnection();
    }
}
