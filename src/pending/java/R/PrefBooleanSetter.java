/*
 * Function1 that stores a Boolean into the settings' GamePrefs: action 0 writes the gamepad key,
 * any other action the touchControls key, returning Unit. It fits ToggleChangeListener, which
 * invokes its function with the new switch state.
 */
package R;

import com.mw2.recomp.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.launcher.AppUtils;

public final class PrefBooleanSetter implements Function1 {
    public final int action;
    public final SettingsActivity activity;

    public PrefBooleanSetter(SettingsActivity settingsActivity, int i) {
        this.action = i;
        this.activity = settingsActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Unboxing assumes a non-null Boolean argument; other types fail the cast.
        boolean value = ((Boolean) obj).booleanValue();
        switch (this.action) {
            case 0:
                GamePrefs gamePrefs = this.activity.prefs;
                // Reading prefs before SettingsActivity has set it throws instead of writing.
                if (gamePrefs != null) {
                    AppUtils.putBoolean(gamePrefs, "gamepad", value);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            default:
                GamePrefs gamePrefs2 = this.activity.prefs;
                if (gamePrefs2 != null) {
                    AppUtils.putBoolean(gamePrefs2, "touchControls", value);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
        }
    }
}
