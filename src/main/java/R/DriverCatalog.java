/*
 * Decides which graphics driver the game starts on, and gathers what goes with it: preset
 * defaults, disc and path checks, driver ids, the chip name and report lines. settle does the core
 * work. It reads the driver prefs and loads the list through load, which also sets the shared
 * CatalogData.game that the candidate search reads next. It then walks the candidates until one
 * can be used. ensureDriver runs settle on a worker thread and returns its line on the UI thread.
 * Each pick is written to GamePrefs first and only then passed to the engine through select.
 */
package R;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.mw2.recomp.NativeBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.backdrop.DriverInstaller;
import core.DebugLog;
import core.GameVariant;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Graphics presets by number (0 automatic, 1 battery saver, 2 balanced, 3 best looking), and the
 * driver the game starts on.
 */
public final class DriverCatalog {

    /**
     * No instances; every member is static.
     */
    private DriverCatalog() {
    }

    /**
     * Preset 0 holds each setting at the value GamePrefs reads when none is stored (70 %
     * resolution, FPS and sun shadows automatic, 1x, the scene following the load), so a fresh
     * install reads as automatic. Presets 1 to 3 give null, and applyGraphicsPreset then stores
     * the preset number alone.
     */
    public static GraphicsSettings presetSettings(int preset) {
        return preset == 0 ? new GraphicsSettings(70, 0, 0, 1, 0) : null;
    }

    /**
     * Whether the game folder still waits for the second disc's install content: only a game with
     * install content (GameVariant.contentLayout) does, until a second disc image is chosen and its
     * content lies in the folder.
     */
    public static boolean awaitsSecondDisc(String gameDirectory, String installDiscImage) {
        // installDiscImage must not be null. Example: with contentLayout on, a chosen image but no
        // CONTENT_DIR folder under gameDirectory still gives true; with contentLayout off the
        // answer is always false.
        return core.GameVariant.contentLayout && (installDiscImage.isEmpty()
                || !new java.io.File(gameDirectory, GameInstaller.CONTENT_DIR).isDirectory());
    }

    /**
     * Whether two paths name the same file or folder (compared in canonical form, so links and
     * "." or ".." parts do not matter). An empty path matches nothing.
     */
    public static boolean pathsMatch(String first, String second) {
        if (first == null || second == null || first.isEmpty() || second.isEmpty()) {
            return false;
        }
        try {
            // getCanonicalFile throws IOException when the file system cannot resolve the path;
            // the fallback compares absolute paths, which resolves relative paths but leaves links
            // and dot parts as written.
            return new File(first).getCanonicalFile().equals(new File(second).getCanonicalFile());
        } catch (java.io.IOException e) {
            return new File(first).getAbsoluteFile().equals(new File(second).getAbsoluteFile());
        }
    }

    /**
     * The id the app keeps a driver under (runs, verdicts): the name of its folder (directory, as
     * GamePrefs.getDriverDirectory holds it), or "system" for none.
     */
    public static String driverId(String directory) {
        // directory must not be null. Example: ".../files/drivers/turnip" gives "turnip", so one
        // folder name under two parents gives one id.
        return directory.length() == 0 ? app.core.DriverPicker.SYSTEM : new java.io.File(directory).getName();
    }

    /** The chip's name as the system gives it, lower case: its model from Android 12, else the board. */
    public static String socName(android.content.Context context) {
        // Build.SOC_MODEL exists only from API 31 (S); older systems start from "" and fall back
        // to the board. Example: SOC_MODEL "SM8250" gives "sm8250".
        String model = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? android.os.Build.SOC_MODEL : "";
        if (model == null || model.length() == 0 || model.equalsIgnoreCase(android.os.Build.UNKNOWN)) {
            model = android.os.Build.BOARD;
        }
        // Locale.ROOT keeps the lower-casing independent of the device language.
        return model == null ? "" : model.toLowerCase(java.util.Locale.ROOT);
    }

    /** The device and driver lines a report starts with. */
    public static java.util.List<String> reportLines(android.content.Context context) {
        GamePrefs prefs = new GamePrefs(context);
        String directory = prefs.getDriverDirectory();
        // The driver line shows the stored folder and library joined by "/", or "the system's"
        // when no folder is stored. It ends with whether the player or the app made the choice.
        return java.util.Arrays.asList(
                "device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ", Android "
                        + android.os.Build.VERSION.RELEASE + " (API " + android.os.Build.VERSION.SDK_INT + ")",
                "chip: " + socName(context),
                "driver: " + (directory.length() == 0 ? "the system's" : directory + "/" + prefs.getDriverLibrary())
                        + (prefs.isDriverChoiceMade() ? " (chosen)" : " (the app's choice)"));
    }

    /**
     * The driver list the app keeps in files/driver-catalog.json (empty without it). This app's
     * game, as the list's reports name it, is the middle part of its package (com.<game>.recomp).
     */
    public static CatalogData load(Context context) {
        // Example: a package "com.abc.recomp" gives "abc", and a name with no dot gives the whole
        // name. The result overwrites the static CatalogData.game on every load, and settle passes
        // it to the candidate search right after.
        String[] parts = context.getPackageName().split("\\.");
        CatalogData.game = parts.length > 1 ? parts[1] : parts[0];
        return CatalogData.read(new File(context.getFilesDir(), "driver-catalog.json"));
    }

    /**
     * The driver in use and its id (DriverCatalog.driverId): the installed package, with the
     * SHA-256 of its library, or null for the system driver or a package that is gone.
     */
    public static Pair pickDriver(Context context, GamePrefs prefs, CatalogData catalog) {
        // id comes from the prefs even when no package can be read, so the Pair's second part is
        // always set while its first may be null.
        String id = driverId(prefs.getDriverDirectory());
        String directory = prefs.getDriverDirectory();
        DriverPackage pkg = directory.length() == 0 ? null : DriverInstaller.readDriverMeta(new File(directory));
        if (pkg == null) {
            return new Pair(null, id);
        }
        File library = new File(pkg.directory, pkg.libraryName);
        String digest;
        try {
            // An unreadable library still yields a driver, with "" as its digest.
            digest = GameBuilder.INSTANCE.sha256(library);
        } catch (java.io.IOException e) {
            digest = "";
        }
        return new Pair(new InstalledDriver(pkg.name, pkg.driverVersion, digest, pkg.directory, pkg.libraryName), id);
    }

    /**
     * Makes sure the game starts on a driver that suits the device, on a worker, then calls done
     * on the UI thread. A driver the player chose stays (forgotten only when its folder is gone).
     * Otherwise the app picks from the driver list: groupId when given and fit, else the first
     * driver the list recommends for this device with no failed verdict, among the installed
     * packages and the system driver (the list gives no download here). Without a list the
     * driver in use stays, unless it has a failed verdict: the game then starts on the system's.
     * The pick is stored as the app's choice and handed to the engine; progress, when given, gets
     * the line that says what was done.
     */
    public static void ensureDriver(final Activity activity, final GameVariant variant, final String groupId,
            final Function1 progress, final Function0 done) {
        // settle reads prefs and files, so it runs on a thread of its own named "driver-ensure",
        // and its line is logged there. progress runs on the UI thread only when given; done
        // always runs and must not be null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String line = settle(activity, variant, groupId);
                DebugLog.log(activity, "driver: " + line);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.invoke(line);
                        }
                        done.invoke();
                    }
                });
            }
        }, "driver-ensure").start();
    }

    /** What ensureDriver does, on the calling thread; returns the line that says what was done. */
    public static String settle(Context context, GameVariant variant, String groupId) {
        GamePrefs prefs = new GamePrefs(context);
        String directory = prefs.getDriverDirectory();
        // An empty directory stands for the system driver and is kept as is; a chosen folder is
        // kept as long as readDriverMeta still reads a package from it.
        if (prefs.isDriverChoiceMade()) {
            if (directory.length() > 0 && DriverInstaller.readDriverMeta(new File(directory)) == null) {
                prefs.setDriverDirectory("");
                prefs.setDriverLibrary("");
                select("", "");
                return "the chosen driver in " + directory + " is gone; " + variant.id + " starts on the system's";
            }
            return variant.id + " starts on the chosen driver " + driverId(prefs.getDriverDirectory());
        }
        CatalogData catalog = load(context);
        // Ids of drivers whose stored verdict starts with "fail": the candidate search leaves them
        // out, and the no-list check below tests the current driver against them.
        LinkedHashSet failed = new LinkedHashSet();
        for (Object entry : prefs.getDriverVerdicts().entrySet()) {
            if (((String) ((Map.Entry) entry).getValue()).startsWith("fail")) {
                failed.add(((Map.Entry) entry).getKey());
            }
        }
        // With an empty list the current driver stays only without a failed verdict; otherwise the
        // search below runs on the empty list.
        if (catalog.groups.isEmpty() && catalog.systemEntries.isEmpty() && !failed.contains(driverId(prefs.getDriverDirectory()))) {
            return variant.id + " starts on " + driverId(prefs.getDriverDirectory()) + " (no driver list)";
        }
        String soc = socName(context);
        List candidates = new ArrayList(CatalogData.candidates(catalog, GameInstaller.parseDeviceKey(soc), Build.VERSION.SDK_INT,
                CatalogData.game, soc, failed));
        // A groupId found among the candidates moves to the front and is tried first; otherwise
        // the list's order stands. Example: [a, b, c] with groupId "c" becomes [c, a, b].
        for (int i = 0; groupId != null && i < candidates.size(); i++) {
            if (((Candidate) candidates.get(i)).groupId().equals(groupId)) {
                candidates.add(0, candidates.remove(i));
                break;
            }
        }
        // The first usable candidate wins. One without a group stands for the system driver and is
        // always usable; a group is usable only when its package is installed in files/drivers
        // under the group's id.
        File drivers = new File(context.getFilesDir(), "drivers");
        for (Object each : candidates) {
            Candidate candidate = (Candidate) each;
            if (candidate.group == null) {
                prefs.setDriverDirectory("");
                prefs.setDriverLibrary("");
                prefs.setDriverPicked("system");
                select("", "");
                return variant.id + " starts on the system's driver, the list's pick for " + soc;
            }
            DriverPackage pkg = DriverInstaller.readDriverMeta(new File(drivers, candidate.group.id));
            if (pkg != null) {
                prefs.setDriverDirectory(pkg.directory.getAbsolutePath());
                prefs.setDriverLibrary(pkg.libraryName);
                prefs.setDriverPicked(candidate.group.id);
                select(pkg.directory.getAbsolutePath(), pkg.libraryName);
                return variant.id + " starts on " + pkg.label + ", the list's pick for " + soc;
            }
        }
        // Nothing was usable, or there were no candidates: prefs and engine are left as they were.
        return variant.id + " starts on " + driverId(prefs.getDriverDirectory()) + ": the list recommends nothing installed for " + soc;
    }

    /**
     * Without the native library loaded nothing is sent, and the pick lives only in the prefs.
     */
    private static void select(String directory, String library) {
        if (NativeBridge.isLoaded()) {
            NativeBridge.nativeSelectDriver(directory, library);
        }
    }
}
