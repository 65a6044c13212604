/*
 * Holds constants fixed at compile time; the private constructor keeps the class from being
 * instantiated.
 */
package R;

/** Switches this build of the app was made with (GameStatus reads them once). */
public final class AppFlags {
    /** The name of the guided setup switch below, as logs and reports call it. */
    public static final String label = "guided setup";
    /** Turns the guided setup off for a build that only installs a game folder; this one keeps it. */
    public static final boolean disabled = false;

    private AppFlags() {
    }
}
