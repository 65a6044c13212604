/*
 * Acts as a Kotlin one-argument callback for a settings row. The row's chosen index comes in, the
 * kind picks the preference key, and the value is written with apply. Kinds 4 to 6 also call
 * applyLookSettings so the change takes effect at once. Every path returns Unit, including kinds
 * without a case.
 */
package R;

import android.content.SharedPreferences;

import com.mw2.recomp.GameActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

/**
 * Applies an on/off row of the touch-controls page (the argument is the row's index, 1 for on):
 * 3 auto sprint, 4 gyro mode (the index is the mode), 5 invert look X, 6 invert look Y, 7 invert
 * pad X, 8 tap to fire, 9 aim when firing, 10 floating stick. The look settings are applied at
 * once; the overlay and the pad input read the others as they go.
 */
public final class ToggleListener implements Function1 {
    public final GameActivity activity;
    public final int kind;

    public ToggleListener(GameActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be an Integer: anything else throws ClassCastException, and null
        // throws NullPointerException.
        int index = (Integer) obj;
        // Index 1 means on; 0, or any other index, means off.
        boolean on = index == 1;
        SharedPreferences prefs = activity.prefs.getPrefs();
        switch (kind) {
            case 3:
                prefs.edit().putBoolean("autoSprint", on).apply();
                break;
            case 4:
                // Gyro mode stores the index itself, clamped to 0..2: index 5 is stored as 2, and
                // -1 as 0.
                prefs.edit().putInt("gyroMode", RangesKt.coerceIn(index, 0, 2)).apply();
                activity.applyLookSettings();
                break;
            case 5:
                prefs.edit().putBoolean("lookInvertX", on).apply();
                activity.applyLookSettings();
                break;
            case 6:
                prefs.edit().putBoolean("lookInvertY", on).apply();
                activity.applyLookSettings();
                break;
            case 7:
                prefs.edit().putBoolean("padInvertX", on).apply();
                break;
            case 8:
                prefs.edit().putBoolean("tapToFire", on).apply();
                break;
            case 9:
                prefs.edit().putBoolean("aimWhenFiring", on).apply();
                break;
            case 10:
                prefs.edit().putBoolean("floatingStick", on).apply();
                break;
            default:
                // Kind 12, the confirmed answer of MenuAction 7's dialog, changes nothing; no menu
                // page offers that dialog.
                break;
        }
        return Unit.INSTANCE;
    }
}
