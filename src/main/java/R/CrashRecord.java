/*
 * Holds what one run's log says about how that run ended; all three fields are fixed when the
 * record is created.
 */
package R;

/** What game.log says about one run's end: its last step, the fault's frames, whether it crashed. */
public final class CrashRecord {
    public final String step;
    public final String backtrace;
    public final boolean crashed;

    public CrashRecord(String step, String backtrace, boolean crashed) {
        this.step = step;
        this.backtrace = backtrace;
        this.crashed = crashed;
    }
}
