/*
 * Stateless static helpers: one writes a single boolean through GamePrefs' SharedPreferences, and
 * the other joins a root and a pid with no separator added.
 */
package app.launcher;

import R.GamePrefs;

/** Small helpers the app's classes share. */
public final class AppUtils {
    private AppUtils() {
    }

    /** Stores one flag in the app's prefs; apply() writes it in the background. */
    public static void putBoolean(GamePrefs prefs, String key, boolean value) {
        prefs.getPrefs().edit().putBoolean(key, value).apply();
    }

    /** "/proc/" and a pid: that process's folder. */
    public static String procPath(String root, int pid) {
        // No slash is added, so "/proc/" and 42 give "/proc/42".
        return root + pid;
    }
}
