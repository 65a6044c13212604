/*
 * Handles the Use and Try again buttons of a driver's dialogs. Both modes apply the stored driver
 * through the activity's selectDriver, so using a driver and retrying after a failed apply take
 * the same path.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.DriverActivity;

/**
 * A button of a driver's dialog on the driver screen. Mode 1 is the Use button of the dialog a long
 * press opens (R.ItemLongClickListener): the driver becomes the one in use. Mode 0 is the Try again
 * button of the dialog a failed apply shows (R.ActionCallback): the driver is applied again.
 */
public final class DriverAction implements DialogInterface.OnClickListener {
    public final DriverActivity activity;
    public final DriverPackage driver;
    public final int mode;

    public DriverAction(DriverActivity activity, DriverPackage driver, int mode) {
        this.activity = activity;
        this.driver = driver;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Modes 0 and 1 take the same path; any other mode leaves the driver unchanged.
        if (mode == 0 || mode == 1) {
            activity.selectDriver(driver);
        }
    }
}
