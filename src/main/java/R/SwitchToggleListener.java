/*
 * Stores the switch's state under touchControls as soon as it flips. The kind is kept, but the
 * handler does the same for every kind.
 */
package R;

import android.widget.CompoundButton;

import com.mw2.recomp.GameActivity;

/**
 * The editor's enabled switch (kind 1): whether the touch controls show while playing. It is
 * stored at once; the overlay follows when editing ends.
 */
public final class SwitchToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final GameActivity activity;
    public final int kind;

    public SwitchToggleListener(GameActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // apply writes asynchronously, so the change is stored without blocking the UI thread.
        activity.prefs.getPrefs().edit().putBoolean("touchControls", checked).apply();
    }
}
