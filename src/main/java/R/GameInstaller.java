package R;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import core.GameVariant;

import H.PayloadHolder;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Static helpers of the install, setup, build and add-on screens: where a chosen source lies and
 * what it holds, the disc search, the setup's launch state, and readers of package files. The
 * *Fault classes extend it.
 */
public class GameInstaller {
    /** A folder holding this path is install content rather than a game image. */
    public static final String CONTENT_DIR = "content/0000000000000000/41560914/00000002";

    /** Guards sTriedDefaultLaunchThisSession and sPendingFallbackIntent. */
    public static final Object lock = new Object();
    /** Whether the pending launch below was already tried in this process. */
    public static boolean sTriedDefaultLaunchThisSession;
    /** A launch that waits for setup to end; started at most once per process. */
    public static Intent sPendingFallbackIntent;

    /** The file path of the source the install screen is about to install, once it has one. */
    public static volatile String pendingPath;
    /** Whether an install started by the setup is running. */
    public static volatile boolean running;

    /**
     * Why the build tools cannot build now, or null when the installed ones are those the build
     * kit was made for (the build and add-on screens refresh it as they come to the front).
     */
    public static volatile String current;

    /** The installed build tools, or null when there are none (BuildState.readToolchainConfig). */
    public static ToolchainConfig loadToolchain(Context context) {
        return BuildState.readToolchainConfig(context);
    }

    /** Checks the installed build tools against the build kit again (current). */
    public static void refresh(Context context) {
        RecompilerManifest kit = GameBuilder.loadKit(context);
        ToolchainConfig config = BuildState.readToolchainConfig(context);
        current = kit == null ? "this app has no build kit"
                : config == null ? "the build tools are not installed"
                : !kit.matchesInstall(config) ? "the build tools are not the ones the build kit was made for"
                : null;
    }

    public GameInstaller() {
    }

    /** Where the game build stands, as one line. */
    public static String describe(ContextWrapper context, StatusInfo status) {
        return GameStatus.getProgressText(context, status);
    }

    public static boolean isContentUri(String path) {
        return path.startsWith("content://");
    }

    /**
     * The readable file path behind a path or a content URI, or null when there is none: a
     * document of the external storage provider, or one whose provider names its file.
     */
    public static String resolvePath(Context context, String path) {
        String candidate = path;
        if (isContentUri(path)) {
            candidate = null;
            Uri uri = Uri.parse(path);
            try {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    String documentId = DocumentsContract.isTreeUri(uri)
                            ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
                    int colon = documentId.indexOf(':');
                    if (colon > 0) {
                        String volume = documentId.substring(0, colon);
                        File root = "primary".equalsIgnoreCase(volume)
                                ? Environment.getExternalStorageDirectory() : new File("/storage", volume);
                        candidate = new File(root, documentId.substring(colon + 1)).getPath();
                    }
                } else {
                    try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            candidate = cursor.getString(0);
                        }
                    }
                }
            } catch (Throwable ignored) {
                // A provider that refuses the query or a URI that is not a document names no file.
            }
        }
        return validatePath(candidate) ? candidate : null;
    }

    /** Whether path names a file or folder the app can read. */
    public static boolean validatePath(String path) {
        return path != null && !path.isEmpty() && new File(path).canRead();
    }

    /** Keeps read access to a picked document after the app restarts, where the provider allows it. */
    public static void persistUriPermission(Context context, Uri uri) {
        try {
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException ignored) {
            // The document was not offered with a persistable grant; access lasts this session.
        }
    }

    /** Keeps read access to a disc image picked in the setup (see persistUriPermission). */
    public static void grantUriAccess(Context context, Uri uri) {
        persistUriPermission(context, uri);
    }

    /** Remembers the file path of the source about to be installed. */
    public static void recordPath(String path) {
        pendingPath = path;
    }

    /** Marks an install started by the setup as running or ended. */
    public static void setRunning(Context context, boolean value) {
        running = value;
        if (!value) {
            pendingPath = null;
        }
    }

    /**
     * The name to show for a source: a content URI's readable path, else its display name, else
     * its last segment; a path as it is.
     */
    public static String displayName(Context context, String path) {
        if (!isContentUri(path)) {
            return path;
        }
        String resolved = resolvePath(context, path);
        if (resolved != null) {
            return resolved;
        }
        Uri uri = Uri.parse(path);
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            int index;
            if (cursor != null && (index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) >= 0
                    && cursor.moveToFirst() && cursor.getString(index) != null) {
                return cursor.getString(index);
            }
        } catch (Throwable ignored) {
            // Fall back to the URI's own name below.
        }
        String segment = uri.getLastPathSegment();
        return segment != null ? segment : path;
    }

    /**
     * Install content (a content package, or a folder laid out as CONTENT_DIR) or a game image
     * (anything else).
     */
    public static InstallKind classify(Context context, String path) {
        if (!isContentUri(path)) {
            File file = new File(path);
            if (file.isDirectory()) {
                return new File(file, CONTENT_DIR).isDirectory() ? InstallKind.INSTALL : InstallKind.IMAGE;
            }
        }
        return isPackage(readMagic(context, path)) ? InstallKind.INSTALL : InstallKind.IMAGE;
    }

    /**
     * Game images (.iso files and folders that hold a variant's file) and install content found
     * in dir and up to two folder levels below it, each list in name order.
     */
    public static Pair scanCandidates(Context context, File dir) {
        ArrayList<File> images = new ArrayList<>();
        ArrayList<File> installs = new ArrayList<>();
        scanFolder(context, dir, 0, images, installs);
        return new Pair(images, installs);
    }

    private static void scanFolder(Context context, File dir, int depth, ArrayList<File> images, ArrayList<File> installs) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                if (new File(child, CONTENT_DIR).isDirectory()) {
                    installs.add(child);
                } else if (holdsGame(child)) {
                    images.add(child);
                } else if (depth < 2) {
                    scanFolder(context, child, depth + 1, images, installs);
                }
            } else if (isPackage(readMagic(context, child.getPath()))) {
                installs.add(child);
            } else if (child.getName().toLowerCase(Locale.ROOT).endsWith(".iso")) {
                images.add(child);
            }
        }
    }

    /** Whether the folder directly holds any variant's file. */
    private static boolean holdsGame(File folder) {
        for (GameVariant variant : GameVariant.variants) {
            if (new File(folder, variant.fileName).isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disc images in the places a player downloads to (the public Downloads folder and the app's
     * own folder): .iso files go to the first disc, content packages to the second.
     */
    public static PayloadHolder createPayload(Context context) {
        ArrayList<File> firstDisc = new ArrayList<>();
        ArrayList<File> secondDisc = new ArrayList<>();
        File own = context.getExternalFilesDir(null);
        List<File> places = Arrays.asList(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                own != null ? own : context.getFilesDir());
        for (File place : places) {
            File[] files = place.listFiles();
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                if (isPackage(readMagic(context, file.getPath()))) {
                    secondDisc.add(file);
                } else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".iso")) {
                    firstDisc.add(file);
                }
            }
        }
        return new PayloadHolder(firstDisc, secondDisc);
    }

    /** The first four bytes of a file or content URI as text, or "" when it cannot be read. */
    private static String readMagic(Context context, String path) {
        byte[] magic = new byte[4];
        try (InputStream stream = isContentUri(path)
                ? context.getContentResolver().openInputStream(Uri.parse(path))
                : new java.io.FileInputStream(path)) {
            if (stream == null) {
                return "";
            }
            int read = 0;
            while (read < 4) {
                int count = stream.read(magic, read, 4 - read);
                if (count <= 0) {
                    return "";
                }
                read += count;
            }
        } catch (Throwable ignored) {
            return "";
        }
        return new String(magic, StandardCharsets.US_ASCII);
    }

    /** The magics of a content package, as PackageLister.parseHeader accepts them. */
    private static boolean isPackage(String magic) {
        return magic.equals("LIVE") || magic.equals("PIRS");
    }

    /** The last maxBytes of a text file, or "" when it is missing or unreadable. */
    public static String logTail(File file, int maxBytes) {
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            long length = input.length();
            long start = Math.max(0L, length - maxBytes);
            byte[] bytes = new byte[(int) (length - start)];
            input.seek(start);
            input.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The 32-bit field at offset of a package header. The header stores its fields most
     * significant byte first, so that is the order read here.
     */
    public static int readIntLe(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
                | ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
    }

    /** The names of the files inside a package, or none when it cannot be read. */
    public static Iterable<String> listFileNames(File file) {
        try {
            return PackageLister.readPackageNames(file);
        } catch (IOException e) {
            return CollectionsKt.emptyList();
        }
    }

    /** Stores the camo pack choices of the game in gameDirectory (camos/options.json). */
    public static void saveSelection(String gameDirectory, Options selection) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("off", new org.json.JSONArray(selection.off));
            json.put("animate", new org.json.JSONArray(selection.animate));
            json.put("animateGold", selection.animateGold);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        File dir = BuildState.camoDirectory(gameDirectory);
        dir.mkdirs();
        kotlin.io.FilesKt.writeText(new File(dir, "options.json"), json.toString(), kotlin.text.Charsets.UTF_8);
    }

    /** The compatibility markers ("dlccompat<n>.id") a package holds. */
    public static Set<String> readCompatIds(File file) {
        Set<String> ids = new LinkedHashSet<>();
        for (String name : listFileNames(file)) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.startsWith("dlccompat") && lower.endsWith(".id")) {
                ids.add(lower);
            }
        }
        return ids;
    }

    /** The device key of the chip name the system gives (DriverCatalog.socName). */
    public static DeviceKey parseDeviceKey(String soc) {
        return DeviceKey.parse(soc);
    }

    /** The driver streak the "driverStreak" pref holds. */
    public static DriverStreak parseStreak(String text) {
        return DriverStreak.parse(text);
    }
}
