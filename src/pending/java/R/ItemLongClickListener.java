package R;

import android.view.View;
import android.widget.AdapterView;

import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.DriverActivity;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final int variant;
    public final f.i_2 activity;

    public ItemLongClickListener(f.i_2 activity, int i) {
        this.variant = i;
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        f.i_2 owner = this.activity;
        // Variant 0 expects a DlcActivity owner and every other value a DriverActivity. Pairing a
        // variant with the wrong activity fails at the cast.
        switch (this.variant) {
            case 0:
                final DlcActivity dlcActivity = (DlcActivity) owner;
                PendingFile item = (PendingFile) dlcActivity.dlcItems.get(i);
                DialogBuilder dialogBuilder = new DialogBuilder(dlcActivity);
                NamedFlag flag = item.owner;
                f.c_2 alertParams = (f.c_2) dialogBuilder.params;
                alertParams.d = flag.name;
                // Size is shown in decimal gigabytes: a file of 1,500,000,000 bytes formats as
                // 1.5.
                alertParams.f = dlcActivity.getString(2131689694, new Object[]{item.file.length() / 1.0E9d});
                dialogBuilder.setPositiveButton(2131689693, new DlcDeleteAction(dlcActivity, item, 1));
                dialogBuilder.setNegativeButton(2131689616, null);
                dialogBuilder.show();
                return true;
            default:
                // Position 0 is not a driver row. Position i maps to drivers[i - 1], so position 1
                // is the first driver, and positions past the list are ignored.
                if (1 <= i) {
                    DriverActivity driverActivity = (DriverActivity) owner;
                    if (i <= driverActivity.drivers.size()) {
                        DriverEntry entry = (DriverEntry) driverActivity.drivers.get(i - 1);
                        DialogBuilder dialogBuilder2 = new DialogBuilder(driverActivity);
                        String str = entry.name;
                        f.c_2 alertParams2 = (f.c_2) dialogBuilder2.params;
                        alertParams2.d = str;
                        alertParams2.f = entry.description;
                        dialogBuilder2.setNegativeButton(2131689616, null);
                        dialogBuilder2.setPositiveButton(2131689724, new DriverAction(driverActivity, entry, 1));
                        dialogBuilder2.show();
                    }
                } else {
                    int i2 = DriverActivity.DEFAULT_INDEX;
                }
                // Returns true even when no dialog is shown, so the long click is always consumed.
                return true;
        }
    }
}
