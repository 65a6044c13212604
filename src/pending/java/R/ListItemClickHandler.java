/*
 * Handles taps on list rows for two screens, chosen by mode. Mode 0 treats the target as a
 * DriverActivity. Its row 0 opens the driver file picker, the next rows are installed drivers, and
 * the remaining rows are catalog entries. Any other mode treats the target as a
 * FileBrowserActivity. Tapping a directory there moves into it, stores its path under lastBrowsed
 * and refreshes. Tapping a file returns its absolute path as the activity result and finishes the
 * activity.
 */
package R;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.FileBrowserActivity;

import java.io.File;
import java.util.List;

public final class ListItemClickHandler implements AdapterView.OnItemClickListener {
    public final int mode;
    public final f.i_2 target;

    public ListItemClickHandler(f.i_2 target, int i) {
        this.mode = i;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        f.i_2 target = this.target;
        switch (this.mode) {
            case 0:
                DriverActivity driverActivity = (DriverActivity) target;
                // Rows 1 to installedDrivers.size() select installedDrivers[i - 1]. Later rows map
                // to catalog entries: with 2 installed drivers, row 3 gives catalogEntries[(3 - 1)
                // - 2], which is catalogEntries[0].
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
                        // Notes are added after a blank line only when they are not empty.
                        if (str.length() > 0) {
                            sb.append("\n\n");
                            sb.append(str);
                        }
                        String sb2 = sb.toString();
                        e0.f_2.d(sb2, "toString(...)");
                        e0_2 dialogBuilder = new e0_2(driverActivity);
                        String str2 = driverGroup.name;
                        f.c_2 alertParams = (f.c_2) dialogBuilder.b;
                        alertParams.d = str2;
                        alertParams.f = sb2;
                        dialogBuilder.c(2131689616, null);
                        String string = driverActivity.getString(2131689714, DriverActivity.formatSize(driverGroup.sizeBytes));
                        // This listener, built from the driver group with mode 3, is put on the
                        // dialog params beside a second button whose label holds the group's
                        // formatted size.
                        DialogClickListener listener = new DialogClickListener(driverActivity, driverGroup, 3);
                        alertParams.g = string;
                        alertParams.h = listener;
                        dialogBuilder.g();
                    }
                } else {
                    int i2 = DriverActivity.DEFAULT_CODE;
                    driverActivity.pickDriverFile();
                }
                return;
            default:
                FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) target;
                File file = (File) T.j_2.e0(i, (List) fileBrowserActivity.entries);
                // If no file is found for this row, the tap is ignored.
                if (file != null) {
                    if (file.isDirectory()) {
                        fileBrowserActivity.currentDir = file;
                        AppPrefs appPrefs = fileBrowserActivity.prefs;
                        if (appPrefs == null) {
                            e0.f_2.g("prefs");
                            throw null;
                        }
                        String absolutePath = file.getAbsolutePath();
                        e0.f_2.e(absolutePath, "value");
                        // The new directory's absolute path is stored under lastBrowsed before
                        // refresh runs.
                        appPrefs.getPrefs().edit().putString("lastBrowsed", absolutePath).apply();
                        fileBrowserActivity.refresh();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("path", file.getAbsolutePath());
                        // -1 is Activity.RESULT_OK, and the chosen file's absolute path travels in
                        // the "path" extra.
                        fileBrowserActivity.setResult(-1, intent);
                        fileBrowserActivity.finish();
                    }
                }
                return;
        }
    }
}
