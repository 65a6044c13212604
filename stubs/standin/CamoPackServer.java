package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the server of the camo pack catalogue (assets/camo-packs.json): GET
 * /camos/ID.zip answers a zip of the folder ID under the root a run gives, each file stored as
 * ID/its path, the way the app unpacks it into camos/ID/. The zip is made the same way every
 * time (sorted entries, stored, fixed times), so its SHA-256 is the one the catalogue lists for
 * the folder stubs/standin/camo-packs/ID. A run can serve other bytes for a pack with
 * {@link #replace} (a damaged download). Route downloads.example to {@link #port()} with
 * {@link StandInUrls}.
 */
public final class CamoPackServer implements AutoCloseable {
    private static final String PREFIX = "/camos/";
    private final HttpServer server;
    private final File root;
    private final Map<String, byte[]> replaced = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public CamoPackServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Serves body for the pack id from now on, instead of the zip of its folder. */
    public void replace(String id, byte[] body) {
        replaced.put(id, body);
    }

    /** The paths asked for so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The zip of folder as the server sends it for id. */
    public static byte[] zipOf(File folder, String id) throws IOException {
        List<String> paths = new ArrayList<>();
        collect(folder, "", paths);
        Collections.sort(paths);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String path : paths) {
                byte[] data = Files.readAllBytes(new File(folder, path).toPath());
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry(id + "/" + path);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCompressedSize(data.length);
                entry.setCrc(crc.getValue());
                entry.setTimeLocal(LocalDateTime.of(2020, 1, 1, 0, 0));
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File dir, String prefix, List<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + "/", paths);
            } else {
                paths.add(prefix + file.getName());
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = null;
            if (exchange.getRequestMethod().equals("GET") && path.startsWith(PREFIX) && path.endsWith(".zip")) {
                String id = path.substring(PREFIX.length(), path.length() - ".zip".length());
                body = replaced.get(id);
                File folder = new File(root, id);
                if (body == null && !id.contains("/") && !id.startsWith(".") && folder.isDirectory()) {
                    body = zipOf(folder, id);
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
