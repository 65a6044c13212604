package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for the releases API the update check asks (GET /repos/example-user/aw-recomp/releases)
 * and for the release downloads (GET /example-user/aw-recomp/releases/download/TAG/NAME).
 * The releases are made from a folder a run fills: one folder per release, named by its tag,
 * holding notes.md (the release notes, with the "APK versionCode: N" line) and the assets;
 * a file named "draft" marks a draft. Newest first is the folders' order by name, reversed.
 * Route api.github.com and github.com to {@link #port()} with {@link StandInUrls}.
 */
public final class ReleasesServer implements AutoCloseable {
    private static final String REPO = "/repos/example-user/aw-recomp/releases";
    private static final String DOWNLOADS = "/example-user/aw-recomp/releases/download/";
    private final HttpServer server;
    private final File root;

    public ReleasesServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals(REPO)) {
                answer(exchange, 200, "application/json", releases().toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(DOWNLOADS)) {
                File file = new File(root, path.substring(DOWNLOADS.length()));
                if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    // The asset is sent directly, with the package type whatever its name, where a
                    // GitHub download link answers with a redirect to the file's storage.
                    answer(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
                } else {
                    answer(exchange, 404, "text/plain", new byte[0]);
                }
            } else {
                answer(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            answer(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    /**
     * Every release comes in one unpaged list and drafts are shown to any caller, where GitHub
     * pages the list and shows drafts only to users with push access; each release has just the
     * fields built here.
     */
    private JSONArray releases() throws IOException, JSONException {
        JSONArray list = new JSONArray();
        File[] dirs = root.listFiles(File::isDirectory);
        if (dirs == null) {
            return list;
        }
        Arrays.sort(dirs, Comparator.comparing(File::getName).reversed());
        for (File dir : dirs) {
            String tag = dir.getName();
            File notes = new File(dir, "notes.md");
            JSONObject release = new JSONObject();
            release.put("tag_name", tag);
            release.put("draft", new File(dir, "draft").exists());
            release.put("html_url", "https://github.com/example-user/aw-recomp/releases/tag/" + tag);
            release.put("body", notes.isFile() ? new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8) : "");
            JSONArray assets = new JSONArray();
            File[] files = dir.listFiles(f -> f.isFile() && !f.getName().equals("notes.md") && !f.getName().equals("draft"));
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    JSONObject asset = new JSONObject();
                    asset.put("name", file.getName());
                    asset.put("size", file.length());
                    asset.put("browser_download_url", "https://github.com" + DOWNLOADS + tag + "/" + file.getName());
                    assets.put(asset);
                }
            }
            release.put("assets", assets);
            list.put(release);
        }
        return list;
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
