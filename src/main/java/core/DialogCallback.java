/*
 * Dispatches the install screen's dialog buttons by kind. Deleting the import copy also clears
 * both saved disc-image paths that lay inside it, then shows the result prompt again. Going on
 * hands control to DriverCatalog.ensureDriver, whose DriverCallback starts the game and closes the
 * screen. The settings kind opens the all-files access screen, with a fallback.
 */
package core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.mw2.recomp.InstallActivity;

import R.DriverCatalog;

import kotlin.io.FilesKt;

import java.io.File;

/**
 * Buttons of the install screen's dialogs by kind: 0 delete the imported copy, then the result
 * prompt; 1 leave the screen; 2 go on to the driver check and the game; 3 open the all-files
 * access settings.
 */
public final class DialogCallback implements DialogInterface.OnClickListener {
    public final InstallActivity activity;
    public final int kind;

    public DialogCallback(InstallActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        InstallActivity activity = this.activity;
        switch (kind) {
            case 0: {
                File ext = activity.getExternalFilesDir(null);
                // getExternalFilesDir returns null when shared storage is unavailable, and
                // internal files is used then.
                File importDir = new File(ext != null ? ext : activity.getFilesDir(), "import");
                FilesKt.deleteRecursively(importDir);
                // A saved disc image that named the copy names nothing now.
                String imported = importDir.getAbsolutePath();
                // A prefix match on the absolute path clears any image inside the deleted folder,
                // e.g. import/disc.iso or import/sub/disc.iso.
                if (activity.prefs.getDiscImage().startsWith(imported)) {
                    activity.prefs.setDiscImage("");
                }
                if (activity.prefs.getInstallDiscImage().startsWith(imported)) {
                    activity.prefs.setInstallDiscImage("");
                }
                activity.showInstallPrompt();
                return;
            }
            case 1:
                activity.finish();
                return;
            case 2:
                // DriverCallback kind 0 is what runs once the driver is settled: it starts the
                // game unless the screen is finishing, then closes the screen.
                DriverCatalog.ensureDriver(activity, activity.resolveGameVariant(), null, null,
                        new DriverCallback(activity, 0));
                return;
            default:
                // The app's own all-files access screen first, the general one where it is missing.
                try {
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName())));
                } catch (Throwable e) {
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                    } catch (Throwable ignored) {
                        // No settings screen for it on this device.
                    }
                }
        }
    }
}
