package R;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The state that decides whether the game can start or must first get its add-ons added or its
 * libraries built. Loaded at process start, and again by each screen before it reads it.
 */
public final class LaunchMode {
    /** A plain start of a variant: no level picked (MainActivity.launchVariant's level argument). */
    public static final String normal = "";

    /** Add-on maps need a build of the game libraries (PackageLister.mapsSupported). */
    public static final boolean enabled = PackageLister.mapsSupported;

    /** This build's game has no zombies mode (GameVariant: only the MW2 flavour is on). */
    public static final boolean hasZombies = core.GameVariant.isBo3;

    /** A build of the game libraries is wanted: the "wanted" flag of the "game-build" prefs. */
    public static volatile boolean flag;

    /** The compatibility slots that no add-on package fills yet (PackageLister.missingCompatIds). */
    public static volatile List<Integer> list = CollectionsKt.emptyList();

    /**
     * The names of the usable add-on packages (NamedFlag.enabled marks a title update, which is
     * no add-on).
     */
    public static volatile List<String> installed = CollectionsKt.emptyList();

    /** Packages are there but none is an add-on, so the maps stay locked. */
    public static volatile boolean locked;

    /** Some compatibility slot has no package yet. */
    public static volatile boolean missing;

    /** Add-on packages bring maps that the game libraries must be built for. */
    public static volatile boolean buildable;

    private LaunchMode() {
    }

    public static void initialize(Context context) {
        flag = context.getSharedPreferences("game-build", Context.MODE_PRIVATE).getBoolean("wanted", false);
        List<PendingFile> packages = PackageLister.loadPackages(context);
        List<String> names = new ArrayList<>();
        for (PendingFile item : packages) {
            if (!item.owner.enabled) {
                names.add(item.owner.name);
            }
        }
        installed = names;
        list = PackageLister.missingCompatIds(packages);
        locked = enabled && !packages.isEmpty() && names.isEmpty();
        missing = enabled && !list.isEmpty();
        buildable = enabled && !names.isEmpty();
    }
}
