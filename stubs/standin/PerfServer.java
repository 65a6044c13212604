package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the performance statistics server (POST /perf/reports, one JSON report a line):
 * keeps the reports it received for the run to read, and answers 204, or the status a run sets
 * to play a failing server. Route stats.example to {@link #port()} with {@link StandInUrls}.
 */
public final class PerfServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> reports = new ArrayList<>();
    private volatile int status = 204;

    public PerfServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/perf/reports", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The status the next uploads get. */
    public void answerWith(int status) {
        this.status = status;
    }

    /** The reports received so far, oldest first. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            int answer = exchange.getRequestMethod().equals("POST") ? status : 405;
            if (answer / 100 == 2) {
                synchronized (this) {
                    for (String line : body.split("\n")) {
                        if (!line.isBlank()) {
                            reports.add(line);
                        }
                    }
                }
            }
            exchange.sendResponseHeaders(answer, -1);
        } finally {
            exchange.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
