/*
 * Holds process-wide static state, which lasts as long as the process and starts empty when it
 * restarts. Code touching launchHandled must hold lock, and launchIntent is volatile, so a plain
 * read sees the latest value.
 */
package app.core;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/** State the screens of one process share, and the helpers they share with it. */
public final class AppState {
    /** Guards launchHandled and launchIntent. */
    public static final Object lock = new Object();
    /** Set by the first screen that polls for a pending launch, so it is started at most once. */
    public static boolean launchHandled;
    /** A launch waiting to be started by the build, home or setup screen; null when none. */
    public static volatile Intent launchIntent;

    private AppState() {
    }

    public static NotificationManager notifications(Context context) {
        // Looks up the system notification service and casts it for the caller.
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
