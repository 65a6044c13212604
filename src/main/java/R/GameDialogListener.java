/*
 * Handles button clicks in the game screen's dialogs, and kind picks the action. Kind 0 closes the
 * activity. Kind 1 closes it and schedules a ProcessKiller. Any other kind restores the default
 * touch controls, which is how HudActionListener's reset dialog uses kind 2.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.GameActivity;

import java.util.List;

/** Game-related dialog click listener */
public final class GameDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final GameActivity activity;

    public GameDialogListener(GameActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        GameActivity activity = this.activity;

        switch (kind) {
            case 0:
                activity.finish();
                return;

            case 1:
                activity.finish();
                // The kill is posted to the activity's handler instead of running inline, so it
                // happens 80 ms after finish() returns.
                activity.handler.postDelayed(new ProcessKiller(0), 80L);
                return;

            // Reset controls
            default: {
                OverlayView overlay = activity.overlay;
                ControlStore layout = overlay.getLayout();
                ControlStore defaults = ControlStore.createDefault();
                List controls = layout.controls;
                // The layout's own list is cleared and refilled instead of being replaced, so
                // anything holding layout.controls sees the defaults.
                controls.clear();
                controls.addAll(defaults.controls);
                activity.overlay.select(null);
                activity.overlay.invalidate();
                // The layout is saved after the in-memory reset and the redraw, so the stored copy
                // matches what is on screen.
                activity.overlay.getLayout().save(activity);
                return;
            }
        }
    }
}
