/*
 * Tracks the runs on one driver as a small immutable value. after returns a new streak for each
 * run, and format and GameInstaller.parseStreak convert it to and from the pref text. hits and
 * summary read the failed tail of ends, while attempts counts every run.
 */
package R;

import java.util.ArrayList;
import java.util.List;

/**
 * The runs of the game on one driver since it was taken, as the "driverStreak" pref keeps them:
 * "id\tname\tattempts\tlimit\tend,end,..." with each run's EndKind, the newest last.
 */
public final class DriverStreak {
    /** Runs on a driver before the home screen stops trying it. */
    public static final int LIMIT = 3;

    public final String driverId;
    public final String driverName;
    public final int attempts;
    public final int limit;
    public final List<EndKind> ends;

    public DriverStreak(String driverId, String driverName, int attempts, int limit, List<EndKind> ends) {
        this.driverId = driverId;
        this.driverName = driverName;
        this.attempts = attempts;
        this.limit = limit;
        this.ends = ends;
    }

    /**
     * Example: ends [DRIVER_CRASH, OTHER] with 2 attempts and limit 3 give
     * "id\tname\t2\t3\tDRIVER_CRASH,OTHER"; with no ends the last field is empty.
     */
    public final String format() {
        StringBuilder out = new StringBuilder();
        for (EndKind end : ends) {
            out.append(out.length() > 0 ? "," : "").append(end.name());
        }
        return driverId + "\t" + driverName + "\t" + attempts + "\t" + limit + "\t" + out;
    }

    /** The streak after one more run on driverId: another driver starts a new streak. */
    public final DriverStreak after(String id, String name, EndKind end) {
        // With the same id, ends and attempts carry on; another id starts from this run with
        // attempts 1. The limit is kept either way, and the old list is copied rather than
        // changed.
        ArrayList<EndKind> next = new ArrayList<>(id.equals(driverId) ? ends : new ArrayList<EndKind>());
        next.add(end);
        return new DriverStreak(id, name, id.equals(driverId) ? attempts + 1 : 1, limit, next);
    }

    /** The failed runs in a row up to the newest: a driver crash or no picture. */
    public final int hits() {
        int hits = 0;
        // Counts back from the newest end and stops at an OTHER. Example: [NO_PICTURE, OTHER,
        // DRIVER_CRASH, NO_PICTURE] gives 2, and no ends gives 0.
        for (int i = ends.size() - 1; i >= 0 && ends.get(i) != EndKind.OTHER; i--) {
            hits++;
        }
        return hits;
    }

    public final String summary() {
        int crashes = 0;
        int dark = 0;
        // Looks only at the tail that hits() counts; every end there that is not DRIVER_CRASH is
        // NO_PICTURE, so it counts as dark.
        for (int i = ends.size() - hits(); i < ends.size(); i++) {
            if (ends.get(i) == EndKind.DRIVER_CRASH) {
                crashes++;
            } else {
                dark++;
            }
        }
        return "the last " + hits() + " runs failed: " + crashes + " in the driver, " + dark + " before any picture";
    }
}
