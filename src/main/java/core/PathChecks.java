/*
 * Static checks that decide whether a variant can start. They test whether its game library is
 * built (no pending build for it in GameBuilder's list), whether the game folder holds an
 * installed game, and whether that folder can still be read. supports applies the library check
 * only while enabled, which follows GameVariant.available.
 */
package core;

import android.content.Context;

import com.mw2.recomp.InstallActivity;

import R.GameBuilder;
import R.GamePrefs;
import R.LibraryDescriptor;

import java.io.File;

/** Checks of the installed game and of the game libraries built for it. */
public final class PathChecks {
    /**
     * The game libraries of this build are built on the device (GameBuilder), so whether each
     * variant's library is in place is worth checking.
     */
    public static final boolean enabled = GameVariant.available;

    private PathChecks() {
    }

    /**
     * Whether the library of the variant named variantName (GameVariant.name()) is built and
     * current: the build kit lists no pending build for it.
     */
    public static boolean isValid(Context context, String variantName) {
        // valueOf throws IllegalArgumentException for a name that is no constant. The id, such as
        // "mp" for MULTIPLAYER, is compared with each pending unit's library.
        String id = GameVariant.valueOf(variantName).id;
        for (LibraryDescriptor unit : GameBuilder.INSTANCE.pendingPackages(context)) {
            if (id.equals(unit.library)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the game folder holds the installed game for the variant. */
    public static boolean isInstalled(Context context, GameVariant variant) {
        String gameDirectory = new GamePrefs(context).getGameDirectory();
        // Both must hold: a non-empty folder (matchesPath) and the install screen's own check of
        // that folder.
        return variant.matchesPath(gameDirectory) && InstallActivity.isGameInstalled(new File(gameDirectory));
    }

    /**
     * Whether the app can read the game folder that holds the variant with this id: a folder the
     * app has lost access to lists as null.
     */
    public static boolean isReadable(Context context, String gameId) {
        File folder = new File(new GamePrefs(context).getGameDirectory());
        // Both must hold, since the listing is null for a folder the app cannot list.
        return folder.canRead() && folder.list() != null;
    }

    /** Whether the variant can be started on this device: its game library is in place. */
    public static boolean supports(Context context, GameVariant variant) {
        // With checks off every variant counts as supported; in this build they are on.
        return !enabled || isValid(context, variant.name());
    }
}
