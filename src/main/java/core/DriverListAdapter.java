/*
 * Supplies DriverActivity's list with one more row than there are drivers. Row 0 has a null item
 * and shows the no-driver label; every other row maps to drivers[position - 1]. Rows use the
 * platform's two-line layout and are recycled, so each call sets both texts.
 */
package core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.R;

import R.DriverPackage;

/**
 * The driver list (kind 1): the system driver first, then the activity's drivers, each with its
 * label and description.
 */
public final class DriverListAdapter extends BaseAdapter {
    public final DriverActivity activity;
    public final int kind;

    public DriverListAdapter(DriverActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final int getCount() {
        return activity.drivers.size() + 1;
    }

    @Override
    public final Object getItem(int position) {
        // Null marks the system row. getView and both click listeners rely on the same one-row
        // offset.
        return position == 0 ? null : activity.drivers.get(position - 1);
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView title = row.findViewById(android.R.id.text1);
        TextView detail = row.findViewById(android.R.id.text2);
        DriverPackage driver = (DriverPackage) getItem(position);
        // Both texts are set on every call, since a recycled row may still show an earlier
        // driver's label and description.
        title.setText(driver == null ? activity.getString(R.string.driver_none) : driver.label);
        detail.setText(driver == null ? "" : driver.description);
        return row;
    }
}
