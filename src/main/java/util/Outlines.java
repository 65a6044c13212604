package util;

import R.GamePrefs;

/** Small helpers the install screen shares. */
public final class Outlines {
    private Outlines() {
    }

    public static void putBoolean(GamePrefs prefs, String key, boolean value) {
        prefs.getPrefs().edit().putBoolean(key, value).apply();
    }

    /** first + separator + second. */
    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }
}
