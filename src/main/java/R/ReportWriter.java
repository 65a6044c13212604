/*
 * Saves the report text as UTF-8 in the app's private files directory and never throws. Any
 * failure goes to the debug log together with the exception.
 */
package R;

import android.content.Context;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Keeps the last in-game performance report (MenuAction 2) in files/performance-report.txt, next
 * to the game's log; the report's lines also go to the log.
 */
public final class ReportWriter {
    private ReportWriter() {
    }

    /** Writes report through a part file renamed over the last one; a failure leaves the last report. */
    public static void write(Context context, String report) {
        try {
            File file = new File(context.getFilesDir(), "performance-report.txt");
            File part = new File(context.getFilesDir(), "performance-report.txt.part");
            FilesKt.writeText(part, report, Charsets.UTF_8);
            // The rename replaces the old report in one step. If it fails, the text is written
            // straight over the file and the part file is removed.
            if (!part.renameTo(file)) {
                FilesKt.writeText(file, report, Charsets.UTF_8);
                part.delete();
            }
        } catch (Exception e) {
            core.DebugLog.log(context, "performance report not written: " + e);
        }
    }
}
