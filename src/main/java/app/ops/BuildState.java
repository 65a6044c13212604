/*
 * Opens the private "game-build" SharedPreferences once at construction and answers isActive from
 * its "wanted" flag.
 */
package app.ops;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The build screen's hold on the "game-build" prefs (kind 12 of the screen's helpers): whether a
 * build is asked for, paused, and the error the last one ended with.
 */
public final class BuildState {
    /** The "game-build" SharedPreferences. */
    public final SharedPreferences prefs;

    public BuildState(Context context, int kind) {
        this.prefs = context.getSharedPreferences("game-build", Context.MODE_PRIVATE);
    }

    /** Whether a build is asked for: "wanted" stays set from the start until the build ends. */
    public final boolean isActive() {
        // false when the key was never written, so a fresh install reports no build asked for.
        return prefs.getBoolean("wanted", false);
    }
}
