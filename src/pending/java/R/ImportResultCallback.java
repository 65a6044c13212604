package R;

import com.mw2.recomp.DriverActivity;

import java.io.File;

import androidx.appcompat.app.AlertDialog;

/**
 * Handles the result of identifying a picked driver file: installs it if the catalog knows it,
 * otherwise shows a confirmation dialog. On failure the file is deleted and the error is shown.
 */
public final class ImportResultCallback implements kotlin.jvm.functions.Function2 {
    public final File file;
    public final DriverActivity activity;
    public final String sourceName;

    public ImportResultCallback(File file, DriverActivity driverActivity, String str) {
        this.file = file;
        this.activity = driverActivity;
        this.sourceName = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.Pair result = (kotlin.Pair) obj;
        String str = (String) obj2;
        int i = DriverActivity.DEFAULT_CODE;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "error");
        File file = this.file;
        DriverActivity driverActivity = activity;
        if (result == null) {
            file.delete();
            String string = driverActivity.getString(2131689712, str);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            driverActivity.showError(string);
        } else {
            // The string in the result is the key for the catalog lookup; the number is the file
            // size in bytes.
            String str2 = (String) result.getFirst();
            long sizeBytes = ((Number) result.getSecond()).longValue();
            DriverInventory driverInventory = driverActivity.catalog;
            if (driverInventory == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("catalog");
                throw null;
            }
            DriverGroup driverGroup = driverInventory.find(str2);
            // A known file installs at once, under the catalog's name and id. An unknown one asks
            // first, showing the source name, formatted size and lookup key.
            if (driverGroup != null) {
                driverActivity.installDriver(file, driverGroup.name, driverGroup.id);
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(driverActivity);
                dialogBuilder.setTitle(2131689745);
                Object[] objArr = new Object[3];
                objArr[0] = sourceName;
                objArr[1] = DriverActivity.formatSize(sizeBytes);
                objArr[2] = str2;

                String string2 = driverActivity.getString(2131689744, objArr);
                dialogBuilder.setMessage(string2);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setNegativeButton(2131689616, new DialogClickHandler(1, file));
                // Both dialog buttons receive the file, so either choice can act on the copied
                // file.
                dialogBuilder.setPositiveButton(2131689739, new ImportRetryListener(driverActivity, sourceName, str2, file));
                dialogBuilder.show();
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
