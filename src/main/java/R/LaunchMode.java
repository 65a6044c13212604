package R;

import android.content.Context;

/**
 * The state that decides whether the game can start or must first get its libraries built or its
 * add-ons added. Loaded at process start, and again by each screen before it reads it.
 */
public final class LaunchMode {
    /** A build of the game libraries is wanted: the "wanted" flag of the "game-build" prefs. */
    public static volatile boolean forced;

    /** A plain start of a variant: no level picked (MainActivity.launchVariant's level argument). */
    public static final String normal = "";

    private LaunchMode() {
    }

    public static void initialize(Context context) {
        forced = context.getSharedPreferences("game-build", Context.MODE_PRIVATE).getBoolean("wanted", false);
    }
}
