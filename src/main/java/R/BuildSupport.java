/*
 * Formats the failure messages the build screen's import jobs show to the player.
 */
package R;

import android.content.Context;

/** Messages of the build screen's import jobs. */
public final class BuildSupport {
    private BuildSupport() {
    }

    /**
     * The message an import step failed with, and the source it was reading when there is one
     * (path, "" for none).
     */
    public static String describeError(InstallException error, Context context, String path) {
        // The message falls back to toString when the exception carries no message.
        String message = error.getMessage() != null ? error.getMessage() : error.toString();
        // With a path, the message is followed by a blank line and the build_status_source string
        // filled with that path, such as "Read failed\n\n<source line for /sdcard/x.zip>".
        return path.isEmpty() ? message
                : message + "\n\n" + context.getString(com.mw2.recomp.R.string.build_status_source, path);
    }
}
