/*
 * Turns a list position into a driver choice on DriverActivity, offset by one for the system row
 * that DriverListAdapter puts first.
 */
package core;

import android.view.View;
import android.widget.AdapterView;

import com.mw2.recomp.DriverActivity;

import R.DriverPackage;

/** A tap in the driver list (kind 0): row 0 is the system driver, row i the driver drivers[i - 1]. */
public final class DriverItemClickListener implements AdapterView.OnItemClickListener {
    public final DriverActivity activity;
    public final int kind;

    public DriverItemClickListener(DriverActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            activity.clearDriver();
        } else if (position - 1 < activity.drivers.size()) {
            activity.selectDriver((DriverPackage) activity.drivers.get(position - 1));
        }
    }
}
