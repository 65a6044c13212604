package R;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.FileBrowserActivity;

import java.io.File;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Mode 0 serves the driver list in DriverActivity. Any other mode serves the file list in
 * FileBrowserActivity.
 */
public final class ListItemClickHandler implements AdapterView.OnItemClickListener {
    public final int mode;
    public final AppCompatActivity target;

    public ListItemClickHandler(AppCompatActivity target, int i) {
        this.mode = i;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        AppCompatActivity target = this.target;
        switch (this.mode) {
            case 0:
                DriverActivity driverActivity = (DriverActivity) target;
                // Position 0 is the pick-file row. Positions 1 to installedDrivers.size() are
                // installed drivers, and later rows are catalog entries. With 3 installed drivers,
                // position 5 maps to catalogEntries index 1.
                if (i != 0) {
                    if (i <= driverActivity.installedDrivers.size()) {
                        driverActivity.selectDriver((InstalledDriver) driverActivity.installedDrivers.get(i - 1), false);
                    } else {
                        DriverGroup driverGroup = (DriverGroup) driverActivity.catalogEntries.get((i - 1) - driverActivity.installedDrivers.size());
                        StringBuilder sb = new StringBuilder();
                        sb.append(driverGroup.version);
                        sb.append('\n');
                        sb.append(driverGroup.vendor);
                        sb.append('\n');
                        sb.append(driverGroup.description);
                        String str = driverGroup.notes;
                        // Notes follow a blank line, and only when they are not empty.
                        if (str.length() > 0) {
                            sb.append("\n\n");
                            sb.append(str);
                        }
                        String sb2 = sb.toString();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(driverActivity);
                        String str2 = driverGroup.name;
                        dialogBuilder.setTitle(str2);
                        dialogBuilder.setMessage(sb2);
                        dialogBuilder.setNegativeButton(2131689616, null);
                        String string = driverActivity.getString(2131689714, DriverActivity.formatSize(driverGroup.sizeBytes));
                        DialogClickListener listener = new DialogClickListener(driverActivity, driverGroup, 3);
                        dialogBuilder.setPositiveButton(string, listener);
                        dialogBuilder.show();
                    }
                } else {
                    int i2 = DriverActivity.DEFAULT_CODE;
                    driverActivity.pickDriverFile();
                }
                return;
            default:
                FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) target;
                File file = (File) kotlin.collections.CollectionsKt.getOrNull((List) fileBrowserActivity.entries, i);
                // A null entry is ignored, and the click does nothing.
                if (file != null) {
                    if (file.isDirectory()) {
                        // Opening a directory also stores its absolute path under lastBrowsed
                        // before the list is refreshed.
                        fileBrowserActivity.currentDir = file;
                        AppPrefs appPrefs = fileBrowserActivity.prefs;
                        if (appPrefs == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        String absolutePath = file.getAbsolutePath();
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(absolutePath, "value");
                        appPrefs.getPrefs().edit().putString("lastBrowsed", absolutePath).apply();
                        fileBrowserActivity.refresh();
                    } else {
                        // Picking a file returns its absolute path in the "path" extra with result
                        // code -1, then closes the browser.
                        Intent intent = new Intent();
                        intent.putExtra("path", file.getAbsolutePath());
                        fileBrowserActivity.setResult(-1, intent);
                        fileBrowserActivity.finish();
                    }
                }
                return;
        }
    }
}
