/*
 * Applies the result of a settings toggle when run. When enabled is true it turns LogQueueStore on
 * for the activity. Otherwise it unchecks the switch and shows a long toast.
 */
package R;

import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.mw2.recomp.SettingsActivity;

public final class SettingsToggleTask implements Runnable {
    public final boolean enabled;
    public final SettingsActivity activity;
    public final SwitchCompat toggle;

    public SettingsToggleTask(boolean enabled, SettingsActivity activity, SwitchCompat toggle) {
        this.enabled = enabled;
        this.activity = activity;
        this.toggle = toggle;
    }

    @Override
    public final void run() {
        int i = SettingsActivity.DEFAULT_INDEX;
        boolean enabled = this.enabled;
        SettingsActivity activity = this.activity;
        if (enabled) {
            Object lock = LogQueueStore.LOCK;
            LogQueueStore.setEnabled(activity, true);
        } else {
            // Unchecking the switch here also fires any checked-change listener that is attached
            // to it.
            toggle.setChecked(false);
            // A duration of 1 is Toast.LENGTH_LONG.
            Toast.makeText(activity, 2131689968, 1).show();
        }
    }
}
