/*
 * Slider callback that turns a slider position into a touch-look sensitivity, saves it as
 * touchLookDegreesPerCm in the settings activity's preferences, and returns Unit.
 */
package R;

import com.mw2.recomp.SettingsActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.ranges.RangesKt;

public final class TouchSensitivityCallback implements Function1 {
    public final SettingsActivity activity;
    public final int offset;

    public TouchSensitivityCallback(SettingsActivity settingsActivity, int i) {
        this.activity = settingsActivity;
        this.offset = i;
    }

    @Override
    public final Object invoke(Object obj) {
        int intValue = (Integer) obj;
        // prefs is read at call time; if the activity has not initialized it yet,
        // UninitializedPropertyAccessException is thrown and nothing is saved.
        GamePrefs appPrefs = this.activity.prefs;
        if (appPrefs != null) {
            // Stored value is offset plus slider position. For example, offset 3 at position 7
            // gives 10.0, which then passes through RangesKt.coerceIn with 3 and 40.
            float degrees = this.offset + intValue;
            // apply() queues the disk write, so invoke returns without waiting for it.
            appPrefs.getPrefs().edit().putFloat("touchLookDegreesPerCm", RangesKt.coerceIn(degrees, 3.0f, 40.0f)).apply();
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("prefs");
        throw null;
    }
}
