/*
 * Handles the install screen's taps by branching on the kind given at construction, so one class
 * serves several buttons. The two radios are kept exclusive by hand. The pickers go through
 * launchers the activity registered, and the activity handles their results. cancel stops every
 * kind of running work by changing the activity's shared fields directly.
 */
package core;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mw2.recomp.FileBrowserActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.NativeBridge;

/**
 * The install screen's buttons by kind: 0 the link radio, 1 the copy radio, 2 pick a source in
 * the app's file browser, 3 choose documents with the system picker, 4 begin, 5 cancel.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final InstallActivity activity;
    public final int kind;

    public ButtonClickListener(InstallActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        InstallActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Each radio is set explicitly, so exactly one stays checked after either tap.
                activity.copyMode.setChecked(false);
                activity.linkMode.setChecked(true);
                return;
            case 1:
                activity.linkMode.setChecked(false);
                activity.copyMode.setChecked(true);
                return;
            case 2:
                activity.filePicker.launch(new Intent(activity, FileBrowserActivity.class));
                return;
            case 3: {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                activity.folderPicker.launch(intent);
                return;
            }
            case 4:
                activity.startInstall();
                return;
            default:
                cancel(activity);
        }
    }

    /**
     * Stops whatever runs: the engine's install, a content copy, a patch download. Each closes
     * or reports on its own; the button stays off until the screen is idle again.
     */
    static void cancel(InstallActivity activity) {
        // installing is cleared before the engine is told, so the back handler already treats the
        // screen as idle. The native cancel is called only once the engine's library is loaded.
        if (activity.installing) {
            activity.installing = false;
            if (NativeBridge.INSTANCE.isLoaded()) {
                NativeBridge.INSTANCE.nativeCancelInstall();
            }
        }
        // Clearing alive and closing activeStream are both done, so a copy stops whether it is
        // between reads or inside one.
        activity.alive = false;
        try {
            if (activity.activeStream != null) {
                activity.activeStream.close();
            }
        } catch (Throwable ignored) {
            // The worker reading it fails either way and reports the cancel.
        }
        // -1 means no download is queued.
        if (activity.downloadId != -1L) {
            try {
                DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                manager.remove(activity.downloadId);
            } catch (Throwable ignored) {
                // The download may already be gone.
            }
            // Reset so a second cancel skips the removal. The progress bar leaves its
            // indeterminate spin and the screen leaves its busy state.
            activity.downloadId = -1L;
            activity.pendingFile = null;
            activity.progress.setIndeterminate(false);
            activity.setBusy(false);
        }
        activity.cancel.setEnabled(false);
    }
}
