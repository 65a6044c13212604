/*
 * Dialog button handler for a driver rescue offer. It starts the matching DriverRescueAction on a
 * new daemon thread named "driver-rescue", which keeps preference writes and logging off the UI
 * thread. Its choice numbering is the reverse of the action's: 0 here means keep, which is action
 * choice 1.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.MainActivity;

public final class DriverRescueClickListener
implements DialogInterface.OnClickListener {
    public final int choice;
    public final MainActivity activity;
    public final DriverOffer offer;

    public DriverRescueClickListener(MainActivity activity, DriverOffer offer, int choice) {
        this.choice = choice;
        this.activity = activity;
        this.offer = offer;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DriverOffer offer = this.offer;
        MainActivity activity = this.activity;
        switch (this.choice) {
            case 0: {
                // Keep the current driver.
                kotlin.concurrent.ThreadsKt.thread(true, true, null, "driver-rescue", -1, new DriverRescueAction(activity, offer, 1));
                return;
            }
            default: {
                // Take the recommended driver.
                kotlin.concurrent.ThreadsKt.thread(true, true, null, "driver-rescue", -1, new DriverRescueAction(activity, offer, 0));
                return;
            }
        }
    }
}
