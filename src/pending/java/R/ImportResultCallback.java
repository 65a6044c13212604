/*
 * Handles the outcome of examining a picked driver file. The outcome arrives as a result pair plus
 * an error string, and a null result means failure. On failure the file is deleted and the
 * formatted error is shown through the activity. On success the first value of the pair is looked
 * up in the activity's catalog. A match installs the file at once under that group's name and id.
 * Otherwise a dialog is shown with two buttons: one handled by DialogClickHandler with the file,
 * the other by ImportRetryListener. The method returns S.e_2.c in every case.
 */
package R;

import com.mw2.recomp.DriverActivity;

import java.io.File;

/**
 * Handles the result of identifying a picked driver file: installs it if the catalog knows it,
 * otherwise shows a confirmation dialog. On failure the file is deleted and the error is shown.
 */
public final class ImportResultCallback implements d0.p_2 {
    /**
     * Deleted on the failure path; on success it is handed on to installDriver or to the dialog's
     * listeners.
     */
    public final File file;
    public final DriverActivity activity;
    public final String sourceName;

    public ImportResultCallback(File file, DriverActivity driverActivity, String str) {
        this.file = file;
        this.activity = driverActivity;
        this.sourceName = str;
    }

    @Override
    public final Object b(Object obj, Object obj2) {
        S.a_2 result = (S.a_2) obj;
        String str = (String) obj2;
        int i = DriverActivity.DEFAULT_CODE;
        e0.f_2.e(str, "error");
        File file = this.file;
        DriverActivity driverActivity = activity;
        if (result == null) {
            file.delete();
            String string = driverActivity.getString(2131689712, str);
            e0.f_2.d(string, "getString(...)");
            driverActivity.showError(string);
        } else {
            // The first component is the catalog lookup key and also goes into the dialog text;
            // the second is a byte count that formatSize turns into text.
            String str2 = (String) result.a;
            long sizeBytes = ((Number) result.b).longValue();
            DriverInventory driverInventory = driverActivity.catalog;
            // The catalog must be set before a successful result arrives, or an exception is
            // thrown here.
            if (driverInventory == null) {
                e0.f_2.g("catalog");
                throw null;
            }
            DriverGroup driverGroup = driverInventory.find(str2);
            if (driverGroup != null) {
                driverActivity.installDriver(file, driverGroup.name, driverGroup.id);
            } else {
                e0_2 dialogBuilder = new e0_2(driverActivity);
                dialogBuilder.f(2131689745);
                // The message arguments go in this order: source name, formatted size, lookup key.
                Object[] objArr = new Object[3];
                objArr[0] = sourceName;
                objArr[1] = DriverActivity.formatSize(sizeBytes);
                objArr[2] = str2;

                String string2 = driverActivity.getString(2131689744, objArr);
                f.c_2 alertParams = (f.c_2) dialogBuilder.b;
                alertParams.f = string2;
                alertParams.m = false;
                dialogBuilder.c(2131689616, new DialogClickHandler(1, file));
                dialogBuilder.e(2131689739, new ImportRetryListener(driverActivity, sourceName, str2, file));
                dialogBuilder.g();
            }
        }
        return S.e_2.c;
    }
}
