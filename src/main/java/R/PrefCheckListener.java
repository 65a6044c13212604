/*
 * Checkbox listener that stores the checked state as a boolean preference through
 * AppUtils.putBoolean. Type 0 writes botsAgainstPlayers, and any other type writes autoLaunch.
 */
package R;

import android.widget.CompoundButton;

import com.mw2.recomp.MainActivity;

import app.launcher.AppUtils;

public final class PrefCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final MainActivity activity;

    public PrefCheckListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (this.type) {
            case 0:
                // prefs is read on each change, not at construction, so the listener can be
                // created before MainActivity sets prefs. A change that arrives while prefs is
                // still unset throws UninitializedPropertyAccessException.
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.putBoolean(gamePrefs, "botsAgainstPlayers", checked);
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
            default:
                GamePrefs gamePrefs2 = this.activity.prefs;
                if (gamePrefs2 != null) {
                    AppUtils.putBoolean(gamePrefs2, "autoLaunch", checked);
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
        }
    }
}
