package R;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mw2.recomp.BuildActivity;

import core.BuildOutcome;
import core.GameVariant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers of the game build: where the build tools and the built libraries are, and the
 * build screen's start after the notification question. Also the base of Success and Failure, the
 * results of the other build's service; this program's service reports a core.BuildOutcome.
 */
public class BuildState {
    /** The package of the build tools (recompiler, compiler, linker and their data). */
    public static final String TOOLCHAIN_PACKAGE = "com.recomp.toolchain";

    /** The tools' manifest inside the tools package (ToolchainConfig reads it). */
    public static final String TOOLCHAIN_MANIFEST = "assets/toolchain.json";

    /** The build tools are 64-bit programs, so only a device that runs 64-bit code can build. */
    public static final boolean enabled = Build.SUPPORTED_64_BIT_ABIS.length > 0;

    protected BuildState() {
    }

    /**
     * The installed build tools: their manifest read from the tools package, the tools themselves
     * in its native library folder, their data unpacked under files/toolchain. Null when the
     * package is not installed or its manifest cannot be read.
     */
    public static ToolchainConfig readToolchainConfig(Context context) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(TOOLCHAIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (info.sourceDir == null || info.nativeLibraryDir == null) {
            return null;
        }
        File archive = new File(info.sourceDir);
        try (ZipFile zip = new ZipFile(archive)) {
            ZipEntry entry = zip.getEntry(TOOLCHAIN_MANIFEST);
            if (entry == null) {
                return null;
            }
            String text;
            try (InputStream input = zip.getInputStream(entry)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int read;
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

    /**
     * A kit that keeps the jump tables in the executable's code (inTextTables) needs them read out
     * of the executable into the analyser's table file. This build reads no executable format, so
     * such a kit is refused with its reason; the bundled kit keeps its tables in the table file.
     */
    public static void copyJumpTables(File executable, File tables) throws IOException {
        throw new IOException(executable.getName() + ": reading jump tables out of the executable into "
                + tables.getName() + " is not supported by this build");
    }

    /**
     * Where the built library of a variant is installed: lib<libraryName>.so in the game folder
     * (the one chosen in the settings, else "game" under the app's external files folder).
     */
    public static File gameDirFile(Context context, GameVariant variant) {
        String gameDirectory = new GamePrefs(context).getGameDirectory();
        File dir;
        if (gameDirectory.length() == 0) {
            File base = context.getExternalFilesDir(null);
            dir = new File(base != null ? base : context.getFilesDir(), "game");
        } else {
            dir = new File(gameDirectory);
        }
        return new File(dir, "lib" + variant.libraryName + ".so");
    }

    /**
     * After the notification question (asked by the build button), the build the player asked for
     * starts, whatever the answer, and the screen reads its state again.
     */
    public static void refresh(BuildActivity activity) {
        BuildOutcome.start(activity, false);
        activity.refreshState();
    }

    /**
     * The report's opening lines: the app, the device, the game folder and the game build's state
     * (asked for, paused, its last error, and what keeps the build tools from building).
     */
    public static java.util.List<String> statusLines(Context context) {
        java.util.ArrayList<String> lines = new java.util.ArrayList<>();
        String version = "?";
        try {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.getLongVersionCode() + ")";
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        lines.add("app " + context.getPackageName() + " " + version);
        lines.add("device " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), " + String.join(" ", Build.SUPPORTED_ABIS));
        String gameDirectory = new GamePrefs(context).getGameDirectory();
        lines.add("game folder " + (gameDirectory.length() == 0 ? "(default)" : gameDirectory));
        android.content.SharedPreferences build = context.getSharedPreferences("game-build", Context.MODE_PRIVATE);
        String error = build.getString("error", "");
        lines.add("game build: " + (build.getBoolean("wanted", false) ? "asked for" : "not asked for")
                + (build.getBoolean("paused", false) ? ", paused" : "")
                + (build.getBoolean("automatic", false) ? ", started by the app" : "")
                + (error == null || error.length() == 0 ? "" : ", last error: " + error)
                + (GameInstaller.current == null ? "" : "; tools: " + GameInstaller.current));
        return lines;
    }

    /** One line of Android's record of how a process ended: when, which process, why. */
    public static String describeExit(android.app.ApplicationExitInfo info) {
        String[] reasons = {"unknown", "exit self", "signaled", "low memory", "crash", "native crash", "not responding",
                "initialization failure", "permission change", "excessive resource usage", "user requested",
                "user stopped", "dependency died", "other", "freezer", "package state change", "package updated"};
        int reason = info.getReason();
        String why = reason >= 0 && reason < reasons.length ? reasons[reason] : "reason " + reason;
        String description = info.getDescription();
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).format(new java.util.Date(info.getTimestamp()))
                + " " + info.getProcessName() + ": " + why + " (status " + info.getStatus() + ")"
                + (description == null || description.length() == 0 ? "" : ", " + description);
    }

    /**
     * The readable text of a native crash's tombstone (a binary record): its runs of at least four
     * printable characters, one a line, indented under the exit's line, such as the signal, the
     * frames' library and function names.
     */
    public static String decodeTrace(byte[] trace) {
        StringBuilder out = new StringBuilder();
        StringBuilder run = new StringBuilder();
        for (int i = 0; i <= trace.length; i++) {
            int c = i < trace.length ? trace[i] & 0xFF : 0;
            if (c >= 0x20 && c < 0x7F) {
                run.append((char) c);
            } else {
                if (run.length() >= 4) {
                    out.append("    ").append(run).append('\n');
                }
                run.setLength(0);
            }
        }
        return out.toString();
    }

    /** The last limit bytes of a log file (core.FileScanner.readTail). */
    public static String readTail(File file, int limit) {
        return core.FileScanner.readTail(file, limit);
    }

    /** Applies the display mode and frame rate to the game's window (app.core.AppState.applyDisplayMode). */
    public static void applyFrameRate(android.view.Window window, android.view.Display display, int fps) {
        app.core.AppState.applyDisplayMode(window, display, fps);
    }

    /** The folder of the camo packs of the game in gameDirectory. */
    public static File camoDirectory(String gameDirectory) {
        return com.mw2.recomp.CamoPacksActivity.camoDirectory(gameDirectory);
    }

    /** Stores the camo pack choices of the game in gameDirectory (camos/options.json). */
    public static void saveCamoState(String gameDirectory, Options state) {
        com.mw2.recomp.CamoPacksActivity.saveOptions(gameDirectory, state);
    }
}
