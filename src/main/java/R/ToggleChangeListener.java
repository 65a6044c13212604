/*
 * Switch listener that, on each change, first refreshes the switch subtitle for the named
 * preference through SettingsActivity.setSwitchSubtitle and then passes the new state, boxed as a
 * Boolean, to the update function, which can be a setter like PrefBooleanSetter.
 */
package R;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.mw2.recomp.SettingsActivity;

import kotlin.jvm.functions.Function1;

public final class ToggleChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Function1 update;
    public final SettingsActivity activity;
    public final String prefName;
    public final SwitchCompat toggle;

    public ToggleChangeListener(Function1 targetObj, SettingsActivity settingsActivity, String str, SwitchCompat switchCompat) {
        this.update = targetObj;
        this.activity = settingsActivity;
        this.prefName = str;
        this.toggle = switchCompat;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SettingsActivity.setSwitchSubtitle(this.activity, this.prefName, this.toggle, z);
        this.update.invoke(Boolean.valueOf(z));
    }
}
