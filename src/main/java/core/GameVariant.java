package core;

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

    GameVariant(String id) {
        this.id = id;
        this.libraryName = id + "game";
    }

    /** Nothing in the code limits this build's bots, so GamePrefs allows up to 17. */
    public static final boolean reducedBotLimit = false;
    /**
     * Nothing in the code says this build's game takes a detail bias at distance, so the
     * settings leave it out.
     */
    public static final boolean detailBiasSupported = false;
}
