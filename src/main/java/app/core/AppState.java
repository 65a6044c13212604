package app.core;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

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

    /**
     * Asks for the display mode of the current resolution whose refresh rate is the lowest that
     * reaches hz (3 % short counts, so 59.94 Hz serves 60), or the fastest when none does. A
     * missing display or a rate of 0 or less changes nothing.
     */
    public static void applyDisplayMode(Window window, Display display, int hz) {
        if (display == null || hz <= 0) {
            return;
        }
        Display.Mode current = display.getMode();
        Display.Mode best = null;
        float wanted = hz * 0.97F;
        for (Display.Mode mode : display.getSupportedModes()) {
            if (mode.getPhysicalWidth() != current.getPhysicalWidth()
                    || mode.getPhysicalHeight() != current.getPhysicalHeight()) {
                continue;
            }
            float rate = mode.getRefreshRate();
            if (best == null) {
                best = mode;
            } else if (best.getRefreshRate() >= wanted
                    ? rate >= wanted && rate < best.getRefreshRate()
                    : rate > best.getRefreshRate()) {
                best = mode;
            }
        }
        if (best == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.preferredDisplayModeId = best.getModeId();
        window.setAttributes(attributes);
    }

    public static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
