package R;

import com.mw2.recomp.SettingsActivity;

import d0.Function1;
import e0.Intrinsics;
import S.Unit;

public final class TouchSensitivityCallback implements Function1 {
    public final SettingsActivity activity;
    public final int offset;

    public TouchSensitivityCallback(SettingsActivity settingsActivity, int i) {
        this.activity = settingsActivity;
        this.offset = i;
    }

    @Override
    public final Object c(Object obj) {
        int intValue = (Integer) obj;
        AppPrefs appPrefs = this.activity.prefs;
        if (appPrefs != null) {
            // Stored value is offset plus slider position. For example, offset 3 at position 7
            // gives 10.0, which then passes through c.a_2.k with 3 and 40.
            float degrees = this.offset + intValue;
            appPrefs.getPrefs().edit().putFloat("touchLookDegreesPerCm", c.a_2.k(degrees, 3.0f, 40.0f)).apply();
            return Unit.c;
        }
        Intrinsics.g("prefs");
        throw null;
    }
}
