package standin;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the network in a run: sends the app's https URLs for the hosts a run routes
 * (api.github.com, github.com, stats.example) to stand-in servers on this machine, as plain http,
 * so the app's URLs stay as written. Other https hosts get an IOException, as with no network;
 * http is left alone. The JVM takes one URL stream handler factory, so this one is installed once
 * and keeps a table of routes.
 */
public final class StandInUrls {
    private static final Map<String, Integer> ROUTES = new ConcurrentHashMap<>();
    private static boolean installed;

    private StandInUrls() {
    }

    /** Sends https://host/... to http://localhost:port/... from now on. */
    public static synchronized void route(String host, int port) {
        offline();
        ROUTES.put(host, port);
    }

    /** Takes over https with no routes yet: every https host is unreachable, as with no network. */
    public static synchronized void offline() {
        if (!installed) {
            URL.setURLStreamHandlerFactory(protocol ->
                    protocol.equals("https") ? new Handler() : null);
            installed = true;
        }
    }

    /** Ends the routes of a run: those hosts are unreachable again. */
    public static void clear() {
        ROUTES.clear();
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            Integer port = ROUTES.get(url.getHost());
            // Unlike real https, which reaches any host, a host with no route fails here at
            // openConnection with an IOException, and a routed host is opened as plain http on
            // localhost with no TLS.
            if (port == null) {
                throw new IOException("no network in this run: " + url.getHost());
            }
            return new URL("http", "localhost", port, url.getFile()).openConnection();
        }
    }
}
