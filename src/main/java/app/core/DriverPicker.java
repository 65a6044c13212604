/*
 * Picks a fallback driver from the packages DriverScanner lists and the verdicts GamePrefs keeps.
 * suggestAlternative walks the installed packages sorted by label and skips the current id and
 * failed ones, then falls back to the system driver. deviceName builds the device label the dialog
 * shows.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import com.mw2.recomp.GameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import R.GamePrefs;
import common.DriverScanner;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/** The game screen's choice of another driver when the run's driver shows no picture. */
public final class DriverPicker {
    /** The id of the system's own driver, used when no package is chosen. */
    public static final String SYSTEM = "system";

    private DriverPicker() {
    }

    /**
     * The driver to try instead of driverId: the first installed package by name, then the
     * system's driver, leaving out driverId and any driver whose verdict is a failure. The pair
     * holds the package (null for the system's driver) and its id; null when none is left.
     */
    public static Pair suggestAlternative(GameActivity game, GamePrefs prefs, String driverId) {
        // Read once per call, so every candidate below is judged against the same verdicts.
        Map verdicts = prefs.getDriverVerdicts();
        for (DriverOption option : installed(game)) {
            if (!option.id.equals(driverId) && !failed(verdicts, option.id)) {
                return new Pair(option, option.id);
            }
        }
        if (!SYSTEM.equals(driverId) && !failed(verdicts, SYSTEM)) {
            return new Pair(null, SYSTEM);
        }
        return null;
    }

    private static boolean failed(Map verdicts, String id) {
        Object verdict = verdicts.get(id);
        // Case matters here: only a verdict beginning with lower-case "fail" rules a driver out,
        // and a driver with no verdict yet is still offered.
        return verdict != null && StringsKt.startsWith((String) verdict, "fail", false);
    }

    private static List<DriverOption> installed(GameActivity game) {
        List<DriverOption> options = new ArrayList<>();
        for (DriverScanner.Entry entry : new DriverScanner(game).list()) {
            options.add(new DriverOption(entry));
        }
        // Sorted by label without case, so the first package that passes in suggestAlternative is
        // the alphabetically first one, not the scan order.
        return CollectionsKt.sortedWith(options, (a, b) -> a.label.compareToIgnoreCase(b.label));
    }

    /** The device as the driver dialog names it, e.g. "Google Pixel 8". */
    public static String deviceName(Context context) {
        String model = Build.MODEL;
        // The maker is dropped when the model already starts with it, in any case: MANUFACTURER
        // "Google" with MODEL "Pixel 8" gives "Google Pixel 8", while MODEL "google Pixel 8" stays
        // as it is.
        return StringsKt.startsWith(model, Build.MANUFACTURER, true) ? model : Build.MANUFACTURER + " " + model;
    }
}
