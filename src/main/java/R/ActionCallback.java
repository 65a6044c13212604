/*
 * Adapts Kotlin function callbacks to three activity actions, chosen by how many arguments the
 * call has and by the variant given at construction. The two-argument call reports a driver import
 * to a DriverActivity, whose target is the DriverPackage being imported. The one-argument call
 * serves a SettingsActivity, whose target is a SwitchCompat for variant 1 and a String array
 * otherwise. Activity and target are cast only when invoked, so a wrong pairing fails with
 * ClassCastException at that moment.
 */
package R;

import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.R;
import com.mw2.recomp.SettingsActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;

import core.PerfHealthAction;

/**
 * invoke(obj, obj2) handles an import result for a DriverActivity. invoke(obj) dispatches on variant: 1 for a
 * switch toggle, anything else for a label lookup.
 */
public final class ActionCallback implements Function2, Function1 {
    public final int variant;
    public final AppCompatActivity activity;
    public final Object target;

    public ActionCallback(AppCompatActivity activity, Object obj, int i) {
        this.variant = i;
        this.activity = activity;
        this.target = obj;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        ImportResult importResult = (ImportResult) obj;
        String str = (String) obj2;
        // The error text must be non-null even when the import succeeded; a null here throws
        // before any UI changes.
        Intrinsics.checkNotNullParameter(str, "error");
        DriverActivity driverActivity = (DriverActivity) this.activity;
        // Progress is hidden first so that every outcome, including a null result, clears it.
        driverActivity.hideProgress();
        if (importResult == null) {
            driverActivity.showError(str);
        } else {
            boolean success = importResult.success;
            DriverPackage driverEntry = (DriverPackage) this.target;
            if (success) {
                driverActivity.selectDriver(driverEntry);
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(driverActivity, driverActivity.getString(2131689741, new Object[]{driverEntry.name}), 1).show();
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(driverActivity);
                String name = driverEntry.name;
                dialogBuilder.setTitle(name);
                dialogBuilder.setMessage(driverActivity.getString(R.string.driver_apply_failed, new Object[]{importResult.message}));
                dialogBuilder.setPositiveButton(2131689629, null);
                // The neutral button hands the same driver to DriverAction variant 0; the positive
                // button has no listener and only dismisses.
                dialogBuilder.setNeutralButton(2131689746, new DriverAction(driverActivity, driverEntry, 0));
                dialogBuilder.show();
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object obj) {
        AppCompatActivity owner = this.activity;
        Object target = this.target;
        switch (this.variant) {
            case 1: {
                boolean booleanValue = (Boolean) obj;
                int i = SettingsActivity.DEFAULT_INDEX;
                SettingsActivity settingsActivity = (SettingsActivity) owner;
                if (!booleanValue) {
                    Object lock = LogQueueStore.LOCK;
                    LogQueueStore.setEnabled(settingsActivity, false);
                } else {
                    // Enabling runs PerfHealthAction on a new daemon thread named perf-health that
                    // starts at once; priority -1 keeps the default priority, and this call
                    // returns without waiting.
                    ThreadsKt.thread(true, true, null, "perf-health", -1, new PerfHealthAction(settingsActivity, 14, (SwitchCompat) target));
                }
                return Unit.INSTANCE;
            }
            default: {
                int intValue = (Integer) obj;
                int i = SettingsActivity.DEFAULT_INDEX;
                // obj is a position in the target String array; a position outside it throws
                // ArrayIndexOutOfBoundsException.
                String string = ((SettingsActivity) owner).getString(2131689803, new Object[]{((String[]) target)[intValue]});
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                return string;
            }
        }
    }
}
