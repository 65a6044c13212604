/*
 * On run, dismisses the dialog given at construction, clears activity.activeDialog if it still
 * refers to that dialog, and then calls handler.b with the b fields of first and second. Nothing
 * at all happens when the activity is finishing or destroyed.
 */
package R;

import com.mw2.recomp.DriverActivity;

import d0.p_2;
import e0.l_2;
import f.g;

public final class DismissDialogTask implements Runnable {
    public final DriverActivity activity;
    public final g dialog;
    public final p_2 handler;
    public final l_2 first;
    public final l_2 second;

    public DismissDialogTask(DriverActivity activity, g dialog, p_2 handler, l_2 cheat, l_2 driver) {
        this.activity = activity;
        this.dialog = dialog;
        this.handler = handler;
        this.first = cheat;
        this.second = driver;
    }

    @Override
    public final void run() {
        int i = DriverActivity.INIT_STATE;
        DriverActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        g dialog = this.dialog;
        dialog.dismiss();
        // The identity check leaves a newer dialog stored in activeDialog untouched.
        if (activity.activeDialog == dialog) {
            activity.activeDialog = null;
        }
        // This call runs only after the dismissal and the field cleanup above.
        this.handler.b(this.first.b, this.second.b);
    }
}
