/*
 * Builds a plain-text diagnostic report for the app. The report starts with the BuildState status
 * lines. On API 30 and later it adds the system's record of how past runs ended, with tombstone
 * text for up to two native crashes. It then appends size-limited readings of known log files from
 * the app's files directory, and ends with the tail of the current session's text. parseLogLevel
 * and truncate are independent string helpers.
 */
package R;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import app.backdrop.ExitReasons;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class CrashReport {

    public static final List<String> crashMarkers =
            CollectionsKt.listOf(new String[]{"---- guest fault", "---- the process is ending", "---- indirect call"});

    public static final kotlin.text.Regex addressPattern = new kotlin.text.Regex("0x[0-9a-fA-F]+");

    /**
     * Looks only at the first '[' in the line. It returns the character after it when that '[' is
     * at index 0 to 16, the character two past it is ']', and the tag is one of E, i, k or w;
     * otherwise it returns null. For example, "12:00:01 [w] x" has '[' at 9 and ']' at 11, giving
     * 'w'. A first '[' at index 20 gives null even if a valid tag follows it.
     */
    public static Character parseLogLevel(String line) {
        Character level = null;
        int index = StringsKt.indexOf(line, '[', 0, false);
        if (index >= 0 && index <= 16) {
            if (index + 2 < line.length() && line.charAt(index + 2) == ']') {
                char ch = line.charAt(index + 1);
                if (ch == 'E' || ch == 'i' || ch == 'k' || ch == 'w') {
                    level = ch;
                }
            }
        }
        return level;
    }

    /**
     * Strings of up to 200 characters come back unchanged. A longer string is cut to 197
     * characters plus "...", so a 250-character input becomes exactly 200 characters.
     */
    public static String truncate(String value) {
        if (!(value.length() <= 200)) {
            return StringsKt.take(value, 197).concat("...");
        }
        return value;
    }

    public static String buildReport(Context context, String sessionTail) {
        StringBuilder sb = new StringBuilder();
        sb.append("===== report =====\n");
        for (Object line : BuildState.statusLines(context)) {
            sb.append((String) line);
            sb.append('\n');
        }
        // ApplicationExitInfo and getHistoricalProcessExitReasons only exist from API 30, so older
        // systems get no history section.
        if (Build.VERSION.SDK_INT >= 30) {
            String history;
            StringBuilder historyBuilder = new StringBuilder();
            try {
                List<ApplicationExitInfo> exitReasons = ExitReasons.historicalReasons(context.getSystemService(ActivityManager.class), context.getPackageName());
                int traced = 0;
                for (ApplicationExitInfo exitInfo : exitReasons) {
                    historyBuilder.append(BuildState.describeExit(exitInfo));
                    historyBuilder.append('\n');
                    // reason 5 is a native crash; the tombstones of at most two of them are read
                    if (exitInfo.getReason() == 5 && Build.VERSION.SDK_INT >= 31 && traced < 2) {
                        traced++;
                        String trace = null;
                        try {
                            InputStream traceInputStream = exitInfo.getTraceInputStream();
                            if (traceInputStream != null) {
                                String decoded;
                                try {
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    byte[] buffer = new byte[65536];
                                    // Reading stops at 8388608 bytes (8 MiB). Each read asks for
                                    // at most the remaining room, capped at 65536, so the buffer
                                    // never overshoots the cap. A read result of 0 or -1 ends the
                                    // loop.
                                    while (byteArrayOutputStream.size() < 8388608) {
                                        int read = traceInputStream.read(buffer, 0, Math.min(65536, 8388608 - byteArrayOutputStream.size()));
                                        if (read <= 0) {
                                            break;
                                        }
                                        byteArrayOutputStream.write(buffer, 0, read);
                                    }
                                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                                    decoded = BuildState.decodeTrace(byteArray);
                                } catch (Throwable th) {
                                    // The stream is closed before the throwable is rethrown, and
                                    // the catch below then leaves trace null, so the fallback note
                                    // is used.
                                    try {
                                        throw th;
                                    } finally {
                                        kotlin.io.CloseableKt.closeFinally(traceInputStream, th);
                                    }
                                }
                                kotlin.io.CloseableKt.closeFinally(traceInputStream, null);
                                trace = decoded;
                            }
                        } catch (Throwable ignored) {
                            // an unreadable tombstone falls back to the note below
                        }
                        if (trace == null) {
                            trace = "    (this system kept no tombstone to read; the fault's report in game.log has the backtrace)\n";
                        }
                        historyBuilder.append(trace);
                    }
                }
                history = historyBuilder.toString();
            } catch (Throwable th) {
                historyBuilder.append("(the record could not be read: ");
                historyBuilder.append(th);
                historyBuilder.append(")\n");
                history = historyBuilder.toString();
            }
            if (!StringsKt.isBlank(history)) {
                sb.append("\n===== how the last runs ended, newest first (Android's record) =====\n");
                // Only the first 16000 characters are kept, which are the entries listed first. A
                // blank history adds no section at all.
                sb.append(StringsKt.take(history, 16000));
            }
        }
        sb.append('\n');
        // Each pair is a file name in getFilesDir() and a character limit handed to
        // FileScanner.readTail. A file that does not exist adds no header and no body.
        for (Pair pair : CollectionsKt.listOf(new Pair[]{new Pair("game.log", 70000), new Pair("launcher.log", 40000), new Pair("last-crash-game.txt", 8000), new Pair("last-crash-launcher.txt", 8000), new Pair("boot-trail-game.txt", 3000), new Pair("boot-trail-launcher.txt", 3000)})) {
            String fileName = (String) pair.getFirst();
            int limit = ((Number) pair.getSecond()).intValue();
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                sb.append("===== ");
                sb.append(fileName);
                sb.append(" =====\n");
                sb.append(core.FileScanner.readTail(file, limit));
                sb.append("\n\n");
            }
        }
        if (!StringsKt.isBlank(sessionTail)) {
            sb.append("===== this session =====\n");
            // takeLast keeps the last 40000 characters of the session text. Null-safe blankness is
            // not needed here because isBlank already skips empty or whitespace-only input.
            sb.append(StringsKt.takeLast(sessionTail, 40000));
        }
        return sb.toString();
    }
}
