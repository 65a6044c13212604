/*
 * Shows a driver package's details in a dialog. Its delete button goes to DialogActionListener
 * with the chosen package. Positions use the same one-row offset as DriverListAdapter.
 */
package core;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.R;

import R.DialogActionListener;
import R.DriverPackage;

/** A long press on a driver shows what its package says and offers to delete it. */
public final class DriverItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final DriverActivity activity;

    public DriverItemLongClickListener(DriverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The system driver (row 0) has nothing to show or delete.
        if (position == 0 || position - 1 >= activity.drivers.size()) {
            // Returning false leaves the press unconsumed.
            return false;
        }
        DriverPackage driver = (DriverPackage) activity.drivers.get(position - 1);
        // The string resource takes five values in order: description, author, vendor, library
        // name and folder path.
        String details = activity.getString(R.string.driver_details, driver.description, driver.author,
                driver.vendor, driver.libraryName, driver.directory.getAbsolutePath());
        new AlertDialog.Builder(activity)
                .setTitle(driver.label)
                .setMessage(details)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.driver_delete, new DialogActionListener(activity, 1, driver))
                .show();
        // true consumes the press, so the list does not also report a short click for it.
        return true;
    }
}
