/*
 * Keeps an append-only text log in the app's files folder. install trims the log and writes one
 * header line per run; both log overloads append timestamped lines; readLog returns any named file
 * there as text. Every writer is synchronized on the class, so lines from different threads of one
 * process do not interleave. The Context overload records the files folder that the plain overload
 * depends on.
 */
package core;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The launcher's own log, files/launcher.log, which the log and crash screens read. */
public final class DebugLog {

    private DebugLog() {
    }

    /**
     * Name of the launcher's crash file in the files folder: the crash handler writes it, the next
     * start shows it and its OK button deletes it.
     */
    public static String launcherCrashFile() {
        return "last-crash-launcher.txt";
    }

    /** The text of the named file in the files folder, or "" when there is none or it cannot be read. */
    public static String readLog(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // A missing file and a directory of that name both read as empty.
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Opens this run's section of the launcher log with the time and the app version, after
     * dropping the oldest runs once the log has passed its size limit.
     */
    public static synchronized void install(Context context) {
        File file = new File(context.getFilesDir(), "launcher.log");
        try {
            // Example: a 600 KB log keeps its last 256 KB. Everything before the first run header
            // in that tail is then dropped, so the file begins at a whole run. With no header in
            // the tail, the whole 256 KB slice is kept.
            if (file.length() > LOG_LIMIT) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                // The slice starts at the file length minus half the limit and runs half the limit
                // to the end.
                String text = new String(bytes, bytes.length - LOG_LIMIT / 2, LOG_LIMIT / 2, StandardCharsets.UTF_8);
                int run = text.indexOf("===== new run");
                // Files.write replaces the file's contents with the trimmed text.
                Files.write(file.toPath(), (run >= 0 ? text.substring(run) : text).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException ignored) {
        }
        // Trim failures are swallowed above so the run header below is still written. The version
        // stays empty when the package lookup fails.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // Opened in append mode, so the header follows whatever the trim left.
        try (FileWriter out = new FileWriter(file, true)) {
            out.write("===== new run " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date())
                    + ", version " + version + "\n");
        } catch (IOException ignored) {
        }
    }

    /** launcher.log is cut back to its newest runs past this many bytes. */
    private static final int LOG_LIMIT = 512 * 1024;

    /**
     * The files folder of this process's log, known from its first line (MW2Application writes one
     * at every process start).
     */
    private static volatile File filesDir;

    /** Appends one line with the time. A failed write is dropped, so logging never stops the app. */
    public static synchronized void log(Context context, String message) {
        // Each Context call refreshes filesDir, so the plain overload works afterwards from any
        // thread; volatile makes the value visible there.
        filesDir = context.getFilesDir();
        log(message);
    }

    /** The same, for code that has no Context at hand; before the process's first line it is dropped. */
    public static synchronized void log(String message) {
        File dir = filesDir;
        if (dir == null) {
            return;
        }
        // Line times carry milliseconds, unlike the run header's seconds, so lines within one
        // second can still be told apart.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        try (FileWriter out = new FileWriter(new File(dir, "launcher.log"), true)) {
            out.write(time + " " + message + "\n");
        } catch (IOException ignored) {
        }
    }
}
