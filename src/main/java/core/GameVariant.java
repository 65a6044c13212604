/*
 * Lists the playable variants and holds the build's fixed feature flags that other screens test.
 * Each variant derives its library name and its executable name from its id in the constructor.
 * startGame hands the chosen variant to the game screen through a request file, whose first line
 * FileScanner.resolveVariant later reads back.
 */
package core;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The game variants this build offers, and the flags the build was made with. Each variant's id is
 * the "library" of the build kit's manifest; the game library built for it is lib<id>game.so
 * (R/GameBuilder.kt), and NativeBridge.load loads it by libraryName.
 */
public enum GameVariant {
    MULTIPLAYER("mp"),
    CAMPAIGN("sp");

    /**
     * "mp" and "sp": the suffixes that name the multiplayer and the campaign build
     * (MainActivity.findSecondaryLaunch).
     */
    public final String id;
    /** The name System.loadLibrary takes for the variant's game library. */
    public final String libraryName;
    /** The variant's executable, on the disc and in a folder with the game's files. */
    public final String fileName;

    /**
     * Example: MULTIPLAYER ("mp") gives libraryName "mpgame", which System.loadLibrary maps to
     * libmpgame.so, and fileName "default_mp.xex".
     */
    GameVariant(String id) {
        this.id = id;
        this.libraryName = id + "game";
        this.fileName = "default_" + id + ".xex";
    }

    /**
     * This build makes its game libraries on the device from the disc, so the home screen walks
     * the player through the guided setup (GameStatus.enabled).
     */
    public static final boolean available = true;
    /**
     * Whether the game needs install content (a folder laid out as
     * content/0000000000000000/41560914/00000002) beside its disc image. This build's game
     * comes on one disc, so the install and the setup ask for no second disc.
     */
    public static final boolean contentLayout = false;
    /**
     * The title id of the game: the one the install content's folder (InstallActivity) and the
     * add-on package names (PackageLister) carry.
     */
    public static final long titleId = 0x41560914L;

    /**
     * The variants this build offers, the home screen's default first; the second is the
     * alternate that the home screen's second button starts.
     */
    public static final List<GameVariant> variants = Collections.unmodifiableList(Arrays.asList(values()));

    /** Which game this build is for: the package is com.mw2.recomp, so MW2; the other games' flags are off. */
    public static final boolean isMw2 = true;
    public static final boolean isMw3 = false;
    public static final boolean isMw3Alt = false;
    public static final boolean isBo3 = false;
    public static final boolean isCod4 = false;
    public static final boolean isAw = false;
    /**
     * This build installs the retail disc (the version tag names "DISC VERSION 1.0.557" or the
     * title update), not a disc-only build.
     */
    public static final boolean isDiscBuild = false;
    public static final boolean isDiscBuildAlt = false;
    /** Multiplayer has bot matches, so the home screen shows the bots button. */
    public static final boolean hasBots = true;
    /** A full build: both variants play, none is a demo or held back. */
    public static final boolean isRestricted = false;
    public static final boolean isDemo = false;

    /**
     * Writes files/run_request.txt (the variant's name, then the level and mode arguments, one a
     * line; GameActivity reads it) and starts the game screen.
     */
    public static void startGame(android.app.Activity activity, GameVariant game, String singlePlayer, String mode) {
        // The request is written to a .part file first and then renamed into place, so a reader
        // never sees a half-written request.
        File part = new File(activity.getFilesDir(), "run_request.txt.part");
        try (java.io.FileWriter out = new java.io.FileWriter(part)) {
            // Three lines: the constant's name, which resolveVariant matches against variant
            // names, then the level argument and the mode argument.
            out.write(game.name() + "\n" + singlePlayer + "\n" + mode + "\n");
        } catch (java.io.IOException e) {
            // A failed write starts nothing, and any earlier run_request.txt stays as it was.
            return;
        }
        part.renameTo(new File(activity.getFilesDir(), "run_request.txt"));
        activity.startActivity(new android.content.Intent(activity, com.mw2.recomp.GameActivity.class));
    }

    /** Whether this build offers the variant. */
    public boolean isAvailable() {
        // Always true here, since variants holds every value of the enum.
        return variants.contains(this);
    }

    /**
     * Whether the folder at path holds an installed game: one disc holds both variants, so the
     * test is the same for each. An empty path or a missing or empty folder does not match.
     */
    public boolean matchesPath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        // list() is null for a path that is missing, not a folder or unreadable, and an empty
        // array for an empty folder; both count as no game.
        String[] names = new File(path).list();
        return names != null && names.length > 0;
    }

    /**
     * Whether setup has to run before the game in gameDir can start: while no game folder is set
     * up. The driver library is the one the player picked ("" for the system driver); either can
     * run, so it does not hold the game back.
     */
    public static boolean needsSetup(String gameDir, String driverLibrary) {
        // Example: null, "" or the path of a plain file all need setup, while an existing folder
        // does not, even when it is empty.
        return gameDir == null || gameDir.isEmpty() || !new File(gameDir).isDirectory();
    }

    /** False: this build's bots are not limited to 11, so GamePrefs allows up to 17. */
    public static final boolean reducedBotLimit = false;
    /**
     * False: the settings and the game's options leave out a detail bias at distance for this
     * build's game.
     */
    public static final boolean detailBiasSupported = false;

    /**
     * The settings screen's Data tab and bots section: this build has them, since the home
     * screen's menu opens the settings at the Data tab (MainDialogListener kind 4) and offers bots.
     */
    public static final boolean extendedSettings = true;
    /**
     * False: the settings leave out online services for this build's multiplayer (sign-in, voice
     * chat, match hosting).
     */
    public static final boolean onlineServices = false;
    /** False: the settings offer no switch for unlocking items by level in this build. */
    public static final boolean levelUnlocks = false;

    /**
     * The variant's folder in the game folder gameDir: one disc holds both variants, so it is
     * gameDir itself and both share one saves folder.
     */
    public File directoryIn(File gameDir) {
        // The same File object is returned, so every variant resolves to one folder.
        return gameDir;
    }

    /**
     * Test-kit and compact builds take title-update packages as add-ons and check fewer
     * compatibility slots (PackageLister); this build is neither.
     */
    public static final boolean internalBuild = false;
    public static final boolean compactBuild = false;
    /** The add-ons carry Special Ops mission packs, which the mission list reads from them. */
    public static final boolean missionsEnabled = true;
    /**
     * Whether a finished install has its folder checked (a game must be in it, and it must not be
     * the driver's folder) before it is taken: this build's install hands the folder on as it is
     * (core.InstallJob, UiTask kind 2), so no.
     */
    public static final boolean checkInstallTarget = false;
}
