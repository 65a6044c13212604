package core;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The launcher's own log, files/launcher.log, which the log and crash screens read. */
public final class DebugLog {

    private DebugLog() {
    }

    /** Appends one line with the time. A failed write is dropped, so logging never stops the app. */
    public static synchronized void log(Context context, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "launcher.log"), true)) {
            out.write(time + " " + message + "\n");
        } catch (IOException ignored) {
        }
    }
}
