package R;

import com.mw2.recomp.DriverActivity;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import androidx.appcompat.app.AlertDialog;

/**
 * Closes a dialog and then passes the two captured values to the handler.
 */
public final class DismissDialogTask implements Runnable {
    public final DriverActivity activity;
    public final AlertDialog dialog;
    public final Function2 handler;
    public final Ref.ObjectRef first;
    public final Ref.ObjectRef second;

    public DismissDialogTask(DriverActivity activity, AlertDialog dialog, Function2 handler, Ref.ObjectRef cheat, Ref.ObjectRef driver) {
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
        // Does nothing once the activity is finishing or destroyed; the handler is not called
        // either.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog dialog = this.dialog;
        dialog.dismiss();
        // activeDialog is cleared only if it is still this dialog, so a newer dialog opened in the
        // meantime stays tracked.
        if (activity.activeDialog == dialog) {
            activity.activeDialog = null;
        }
        this.handler.invoke(this.first.element, this.second.element);
    }
}
