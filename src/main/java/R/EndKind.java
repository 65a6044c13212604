/*
 * The three outcomes DriverStreak records for each run.
 */
package R;

/** How a run of the game ended, as DriverRescue.classifyVerdict judges it. */
public enum EndKind {
    /**
     * Any other end; DriverStreak.hits stops counting at it.
     */
    OTHER,
    /** The fault happened in the graphics driver's library. */
    DRIVER_CRASH,
    /** The run died while setting up the picture, before any frame was shown. */
    NO_PICTURE
}
