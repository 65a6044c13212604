/*
 * Locates, reads and sorts the sources a player picks and the tools the build needs. Paths and
 * content URIs pass through filePath, displayName and classify. The folder and download scans sort
 * files into game images and install content by each file's first four bytes, read through
 * readMagic. loadToolchain reads the tools package's manifest, and refresh compares it with the
 * build kit into the shared toolchainProblem. pendingPath and running are volatile, so every
 * thread sees each write; ending a run also clears pendingPath.
 */
package R;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import core.GameVariant;

import H.PayloadHolder;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers of the install, setup, build and add-on screens: where a chosen source lies and
 * what it holds, the disc search, the installed build tools, readers of package files and of the
 * driver prefs. The *Fault classes extend it.
 */
public class GameInstaller {
    /** A folder holding this path is install content rather than a game image. */
    public static final String CONTENT_DIR = "content/0000000000000000/41560914/00000002";

    /** The file path of the source the install screen is about to install, once it has one. */
    public static volatile String pendingPath;
    /** Whether an install started by the setup is running. */
    public static volatile boolean running;

    /**
     * Why the build tools cannot build now, or null when the installed ones are those the build
     * kit was made for (the build and add-on screens refresh it as they come to the front).
     */
    public static volatile String toolchainProblem;

    /**
     * The installed build tools: their manifest read from the tools package, the tools themselves
     * in its native library folder, their data unpacked under files/toolchain. Null when the
     * package is not installed or its manifest cannot be read.
     */
    public static ToolchainConfig loadToolchain(Context context) {
        ApplicationInfo info;
        try {
            // The tools come from a separate installed package; if it is not installed, there are
            // no tools.
            info = context.getPackageManager().getApplicationInfo(BuildState.TOOLCHAIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (info.sourceDir == null || info.nativeLibraryDir == null) {
            return null;
        }
        // The manifest is read as UTF-8 text straight from the package's archive at sourceDir.
        File archive = new File(info.sourceDir);
        try (ZipFile zip = new ZipFile(archive)) {
            ZipEntry entry = zip.getEntry(BuildState.TOOLCHAIN_MANIFEST);
            if (entry == null) {
                return null;
            }
            String text;
            try (InputStream input = zip.getInputStream(entry)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int read;
                // Copies 8 KiB chunks until read reports the end of the entry.
                while ((read = input.read(chunk)) > 0) {
                    bytes.write(chunk, 0, read);
                }
                text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
            return new ToolchainConfig(new JSONObject(text), new File(info.nativeLibraryDir), archive,
                    new File(context.getFilesDir(), "toolchain"));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** Checks the installed build tools against the build kit again (toolchainProblem). */
    public static void refresh(Context context) {
        RecompilerManifest kit = GameBuilder.loadKit(context);
        ToolchainConfig config = loadToolchain(context);
        // The checks run in order and the first failure is stored: no kit, then no tools, then a
        // mismatch; null means the tools fit.
        toolchainProblem = kit == null ? "this app has no build kit"
                : config == null ? "the build tools are not installed"
                : !kit.matchesInstall(config) ? "the build tools are not the ones the build kit was made for"
                : null;
    }

    public GameInstaller() {
    }

    public static boolean isContentUri(String path) {
        return path.startsWith("content://");
    }

    /**
     * The readable file path behind a path or a content URI, or null when there is none: a
     * document of the external storage provider, or one whose provider names its file. (Whether a
     * document can be read at all is core.FileScanner.resolvePath.)
     */
    public static String filePath(Context context, String path) {
        String candidate = path;
        // A plain path is only checked for readability. A content URI is first mapped to a path,
        // and any failure along the way leaves candidate null.
        if (isContentUri(path)) {
            candidate = null;
            Uri uri = Uri.parse(path);
            try {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    String documentId = DocumentsContract.isTreeUri(uri)
                            ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
                    // Document ids here read "volume:relative path". Example:
                    // "primary:Download/game.iso" maps to the shared storage root plus
                    // Download/game.iso, and "card:games" maps to /storage/card/games. An id
                    // without a colon, or one that starts with a colon, maps to nothing.
                    int colon = documentId.indexOf(':');
                    if (colon > 0) {
                        String volume = documentId.substring(0, colon);
                        File root = "primary".equalsIgnoreCase(volume)
                                ? Environment.getExternalStorageDirectory() : new File("/storage", volume);
                        candidate = new File(root, documentId.substring(colon + 1)).getPath();
                    }
                } else {
                    // Other providers are asked for their _data column; no cursor, or no row,
                    // leaves candidate null.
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
        // The mapped path must still be readable, so a path the app has no file access to gives
        // null.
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

    /** Remembers the file path of the source about to be installed. */
    public static void recordPath(String path) {
        pendingPath = path;
    }

    /** Marks an install started by the setup as running or ended. */
    public static void setRunning(Context context, boolean value) {
        // Ending a run clears pendingPath; starting one keeps whatever recordPath stored.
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
        // Example: "/sdcard/a.iso" comes back unchanged. A content URI tries filePath first, then
        // the provider's display name, then the last path segment, and finally the URI text.
        if (!isContentUri(path)) {
            return path;
        }
        String resolved = filePath(context, path);
        if (resolved != null) {
            return resolved;
        }
        Uri uri = Uri.parse(path);
        String name = core.FileScanner.documentName(context, uri);
        if (name != null) {
            return name;
        }
        String segment = uri.getLastPathSegment();
        return segment != null ? segment : path;
    }

    /**
     * Install content (a content package, or a folder laid out as CONTENT_DIR) or a game image
     * (anything else).
     */
    public static InstallKind classify(Context context, String path) {
        // Only plain folders are checked for the content layout. Everything else is judged by its
        // first four bytes, and an unreadable source reads as "" and so counts as an image.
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
        // The scan starts at depth 0 and descends only while depth is below 2, so dir and two
        // levels under it are searched.
        scanFolder(context, dir, 0, images, installs);
        return new Pair(images, installs);
    }

    private static void scanFolder(Context context, File dir, int depth, ArrayList<File> images, ArrayList<File> installs) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Sorting each listing gives name order within a folder; deeper finds land in the lists
        // where their folder sorts.
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                // A folder that is install content or holds a game is taken whole and not searched
                // further.
                if (new File(child, CONTENT_DIR).isDirectory()) {
                    installs.add(child);
                } else if (holdsGame(child)) {
                    images.add(child);
                } else if (depth < 2) {
                    scanFolder(context, child, depth + 1, images, installs);
                }
            } else if (isPackage(readMagic(context, child.getPath()))) {
                // The package magic is checked before the extension, so a content package named
                // .iso counts as install content.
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
        // getExternalFilesDir can be null when shared storage is unavailable; the internal files
        // folder is searched then.
        File own = context.getExternalFilesDir(null);
        List<File> places = Arrays.asList(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                own != null ? own : context.getFilesDir());
        // Only the top of each place is scanned, Downloads first, and a place that cannot be
        // listed is skipped.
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
        // A content URI opens through the resolver, which may return null; anything else opens as
        // a file.
        try (InputStream stream = isContentUri(path)
                ? context.getContentResolver().openInputStream(Uri.parse(path))
                : new java.io.FileInputStream(path)) {
            if (stream == null) {
                return "";
            }
            int read = 0;
            // read may return fewer bytes than asked, so it loops until four are in. A source
            // shorter than four bytes, or any failure to open or read it, gives "".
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
        // US_ASCII maps each byte to one character, so the result always has four characters.
        return new String(magic, StandardCharsets.US_ASCII);
    }

    /** The magics of a content package, as PackageLister.parseHeader accepts them. */
    private static boolean isPackage(String magic) {
        return magic.equals("LIVE") || magic.equals("PIRS");
    }

    /**
     * The 32-bit field at offset of a package header. The header stores its fields most
     * significant byte first, so that is the order read here.
     */
    public static int readIntBe(byte[] buffer, int offset) {
        // Example: bytes 00 00 01 02 give 258. A first byte of 0x80 or more gives a negative int,
        // and offset + 3 must lie inside buffer.
        return ((buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
                | ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
    }

    /** The names of the files inside a package, or none when it cannot be read. */
    public static Iterable<String> listFileNames(File file) {
        try {
            // Only an IOException is turned into an empty list; other failures pass through.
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
            // A JSONException is rethrown unchecked, so the save fails before any file is written.
            throw new IllegalStateException(e);
        }
        File dir = BuildState.camoDirectory(gameDirectory);
        // mkdirs also passes when the folder already exists; writeText replaces any existing
        // options.json.
        dir.mkdirs();
        kotlin.io.FilesKt.writeText(new File(dir, "options.json"), json.toString(), kotlin.text.Charsets.UTF_8);
    }

    /** The compatibility markers ("dlccompat<n>.id") a package holds. */
    public static Set<String> readCompatIds(File file) {
        Set<String> ids = new LinkedHashSet<>();
        for (String name : listFileNames(file)) {
            String lower = name.toLowerCase(Locale.ROOT);
            // Names are lower-cased before the check and stored that way, so "DLCCompat1.id" and
            // "dlccompat1.id" give one id; the set keeps the package's order.
            if (lower.startsWith("dlccompat") && lower.endsWith(".id")) {
                ids.add(lower);
            }
        }
        return ids;
    }

    /**
     * The device key of the chip name the system gives (DriverCatalog.socName): "SM8250" gives soc
     * "sm8250", "kona" the code name.
     */
    public static DeviceKey parseDeviceKey(String soc) {
        // Null or blank input gives an empty soc. When SOC_PATTERN finds nothing, the whole
        // lower-cased name is the soc, and codename is set only when KNOWN_SOCS holds the exact
        // name.
        String lower = soc == null ? "" : soc.trim().toLowerCase(Locale.ROOT);
        MatchResult model = SocPatterns.SOC_PATTERN.find(lower, 0);
        String codename = SocPatterns.KNOWN_SOCS.contains(lower) ? lower : "";
        return new DeviceKey(model != null ? model.getValue() : lower, codename);
    }

    /**
     * The driver streak the "driverStreak" pref holds (DriverStreak's format); an empty or
     * unreadable text is a streak of no runs.
     */
    public static DriverStreak parseStreak(String text) {
        // The -1 limit keeps trailing empty fields, so a streak with no ends still splits into
        // five parts. Example: "a\tA\t2\t3\tDRIVER_CRASH,OTHER" gives attempts 2, limit 3 and
        // those two ends.
        String[] parts = text.split("\t", -1);
        ArrayList<EndKind> ends = new ArrayList<>();
        if (parts.length < 5) {
            return new DriverStreak("", "", 0, DriverStreak.LIMIT, ends);
        }
        // An empty ends field splits into one empty entry, which valueOf rejects, so it yields no
        // ends.
        for (String end : parts[4].split(",")) {
            try {
                ends.add(EndKind.valueOf(end));
            } catch (IllegalArgumentException e) {
                // An empty or unknown entry is no run.
            }
        }
        try {
            return new DriverStreak(parts[0], parts[1], Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), ends);
        } catch (NumberFormatException e) {
            // If the numbers cannot be read, attempts becomes the count of ends and limit falls
            // back to LIMIT; id, name and ends are kept.
            return new DriverStreak(parts[0], parts[1], ends.size(), DriverStreak.LIMIT, ends);
        }
    }
}
