/*
 * Builds the label for a sensitivity slider: the shown value is offset plus slider position,
 * printed beside a figure derived from that value, the screen density and the scale factor.
 */
package R;

import android.util.DisplayMetrics;

import com.mw2.recomp.SettingsActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SensitivityLabelFormatter implements Function1 {
    public final int offset;
    public final SettingsActivity activity;
    public final int scale;
    public final DisplayMetrics metrics;

    public SensitivityLabelFormatter(int i, SettingsActivity settingsActivity, int i2, DisplayMetrics displayMetrics) {
        this.offset = i;
        this.activity = settingsActivity;
        this.scale = i2;
        this.metrics = displayMetrics;
    }

    @Override
    public final Object invoke(Object obj) {
        int intValue = (Integer) obj;
        int i = SettingsActivity.DEFAULT_INDEX;
        SettingsActivity settingsActivity = this.activity;
        int i2 = this.scale;
        DisplayMetrics displayMetrics = this.metrics;
        int i3 = this.offset + intValue;
        // With value 10, densityDpi 420 and scale 1, the divisor is 10 * 2.54 / 420, about 0.0605,
        // giving about 2976; a value or scale of 0 makes the result Infinity.
        float f = 180.0f / (i3 * 2.54f / displayMetrics.densityDpi * i2);
        String string = settingsActivity.getString(2131690172, new Object[]{Integer.valueOf(i3), Float.valueOf(f)});
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }
}
