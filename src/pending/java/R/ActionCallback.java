package R;

import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.SettingsActivity;

import d0.Function1;
import d0.Function2;
import e0.Intrinsics;
import S.Unit;

/**
 * b handles a two-argument import result for a DriverActivity. c dispatches on variant: 1 for a
 * switch toggle, anything else for a label lookup.
 */
public final class ActionCallback implements Function2, Function1 {
    public final int variant;
    public final f.i_2 activity;
    public final Object target;

    public ActionCallback(f.i_2 activity, Object obj, int i) {
        this.variant = i;
        this.activity = activity;
        this.target = obj;
    }

    @Override
    public Object b(Object obj, Object obj2) {
        ImportResult importResult = (ImportResult) obj;
        String str = (String) obj2;
        int i = DriverActivity.DEFAULT_INDEX;
        Intrinsics.e(str, "error");
        DriverActivity driverActivity = (DriverActivity) this.activity;
        // Progress is hidden before either outcome is reported.
        driverActivity.hideProgress();
        // A null result carries only the error text. A non-null result can still report failure
        // through its success flag.
        if (importResult == null) {
            driverActivity.showError(str);
        } else {
            boolean success = importResult.success;
            DriverEntry driverEntry = (DriverEntry) this.target;
            if (success) {
                driverActivity.applyDriver(driverEntry);
                // Toast length 1 is LENGTH_LONG.
                Toast.makeText(driverActivity, driverActivity.getString(2131689741, new Object[]{driverEntry.name}), 1).show();
            } else {
                DialogBuilder dialogBuilder = new DialogBuilder(driverActivity);
                String name = driverEntry.name;
                f.c_2 alertParams = (f.c_2) dialogBuilder.params;
                alertParams.d = name;
                alertParams.f = driverActivity.getString(2131689740, new Object[]{importResult.message});
                dialogBuilder.setPositiveButton(2131689629, null);
                // The failure dialog gives a neutral action that creates DriverAction with mode 0
                // for the same entry.
                dialogBuilder.setNeutralButton(2131689746, new DriverAction(driverActivity, driverEntry, 0));
                dialogBuilder.show();
            }
        }
        return Unit.c;
    }

    @Override
    public Object c(Object obj) {
        f.i_2 owner = this.activity;
        Object target = this.target;
        switch (this.variant) {
            case 1: {
                boolean booleanValue = (Boolean) obj;
                int i = SettingsActivity.DEFAULT_INDEX;
                SettingsActivity settingsActivity = (SettingsActivity) owner;
                // Turning the switch off disables monitoring at once. Turning it on hands the
                // switch to PerfHealthAction instead of enabling directly.
                if (!booleanValue) {
                    Object lock = PerfHealthMonitor.lock;
                    PerfHealthMonitor.setEnabled(settingsActivity, false);
                } else {
                    A.b_2.M(true, "perf-health", new PerfHealthAction(settingsActivity, 14, (SwitchCompat) target), 21);
                }
                return Unit.c;
            }
            default: {
                int intValue = (Integer) obj;
                int i = SettingsActivity.DEFAULT_INDEX;
                // Here target must be a String[] and the value a valid index into it. An index out
                // of range throws ArrayIndexOutOfBoundsException.
                String string = ((SettingsActivity) owner).getString(2131689803, new Object[]{((String[]) target)[intValue]});
                Intrinsics.d(string, "getString(...)");
                return string;
            }
        }
    }
}
