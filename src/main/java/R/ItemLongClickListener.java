/*
 * Long-press handler for two list screens, chosen by variant. Variant 0 treats the owner as a
 * DlcActivity and offers to delete the pressed item; any other value treats it as a DriverActivity
 * and shows the pressed driver's details with an action button. Both paths return true, consuming
 * the press so no regular item click follows it.
 */
package R;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.R;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final int variant;
    public final AppCompatActivity activity;

    public ItemLongClickListener(AppCompatActivity activity, int i) {
        this.variant = i;
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        AppCompatActivity owner = this.activity;
        switch (this.variant) {
            case 0:
                final DlcActivity dlcActivity = (DlcActivity) owner;
                PendingFile item = (PendingFile) dlcActivity.dlcItems.get(i);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dlcActivity);
                NamedFlag flag = item.owner;
                dialogBuilder.setTitle(flag.name);
                // File length in bytes divided by 1e9 gives gigabytes as a double; 2,500,000,000
                // bytes formats as 2.5.
                dialogBuilder.setMessage(dlcActivity.getString(R.string.dlc_delete_message, new Object[]{item.file.length() / 1.0E9d}));
                // Confirming passes the item to DlcDeleteAction variant 1; the negative button
                // only dismisses.
                dialogBuilder.setPositiveButton(2131689693, new DlcDeleteAction(dlcActivity, item, 1));
                dialogBuilder.setNegativeButton(2131689616, null);
                dialogBuilder.show();
                return true;
            default:
                // Position 0 and positions past the end of the list show nothing, yet the press is
                // still consumed.
                if (1 <= i) {
                    DriverActivity driverActivity = (DriverActivity) owner;
                    if (i <= driverActivity.drivers.size()) {
                        // Adapter positions run one ahead of the list, so position 1 maps to
                        // drivers.get(0).
                        DriverPackage entry = (DriverPackage) driverActivity.drivers.get(i - 1);
                        AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(driverActivity);
                        String str = entry.name;
                        dialogBuilder2.setTitle(str);
                        dialogBuilder2.setMessage(entry.description);
                        dialogBuilder2.setNegativeButton(2131689616, null);
                        dialogBuilder2.setPositiveButton(2131689724, new DriverAction(driverActivity, entry, 1));
                        dialogBuilder2.show();
                    }
                }
                return true;
        }
    }
}
