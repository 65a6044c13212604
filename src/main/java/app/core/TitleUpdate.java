/*
 * The two static fields stay at "tu0" and false until detect() sets both from the package name, so
 * anything reading them earlier sees those defaults.
 */
package app.core;

import android.content.Context;

/**
 * Which version of the game runs: the disc's, or title update 6, which the ".tu6" builds of the
 * app carry (as MainActivity.isTu6Build reads it).
 */
public final class TitleUpdate {
    /** "tu6" with the title update, else "tu0". */
    public static String version = "tu0";
    public static boolean installed;

    private TitleUpdate() {
    }

    /** Reads the version of this build; the game screen calls it before the session starts. */
    public static void detect(Context context) {
        installed = context.getPackageName().endsWith(".tu6");
        version = installed ? "tu6" : "tu0";
    }
}
