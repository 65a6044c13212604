/*
 * Reacts to changes of the display that the owning activity is currently shown on and ignores
 * changes to any other display. Mode 0 treats the target as a GameActivity: it reapplies the
 * display mode and passes the refresh rate to native code. Any other mode treats the target as a
 * MainActivity and shows a refresh notice. Added and removed events do nothing. The mode must
 * match the target's real type, or the cast throws ClassCastException.
 */
package R;

import android.hardware.display.DisplayManager;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;

/**
 * {@link DisplayManager.DisplayListener} shared by GameActivity (mode 0) and MainActivity; reacts
 * when the display the activity is shown on changes.
 */
public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final int mode;
    public final AppCompatActivity target;

    public DisplayChangeListener(AppCompatActivity target, int i) {
        this.mode = i;
        this.target = target;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
        int mode = this.mode;
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        AppCompatActivity target = this.target;
        switch (mode) {
            case 0: {
                GameActivity activity = (GameActivity) target;
                Display display = activity.currentDisplay();
                // Only react if the change is on our display, not any other display in the system
                if (display == null || displayId != display.getDisplayId()) break;
                // The refresh rate is read only after applyDisplayMode has run, so native code
                // gets the rate taken after the mode was reapplied.
                activity.applyDisplayMode();
                NativeBridge.INSTANCE.nativeSetRefreshRate(GameActivity.getRefreshRate(activity));
                break;
            }
            default: {
                MainActivity activity = (MainActivity) target;
                Display display = activity.currentDisplay();
                // A null display means the activity is on no display yet, so the event is skipped.
                if (display != null && displayId == display.getDisplayId()) {
                    activity.showRefreshNotice();
                    return;
                }
            }
        }
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
        int mode = this.mode;
    }
}
