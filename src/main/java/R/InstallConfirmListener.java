/*
 * Dialog click handler that starts installing the stored file through the activity's
 * launchInstall, passing the stored overwrite flag.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.InstallActivity;

import java.io.File;

/**
 * Dialog callback that starts the pending install once confirmed.
 */
public final class InstallConfirmListener implements DialogInterface.OnClickListener {
    public final InstallActivity activity;
    public final File file;
    /**
     * Passed unchanged to launchInstall.
     */
    public final boolean overwrite;

    public InstallConfirmListener(InstallActivity installActivity, File file, boolean z) {
        this.activity = installActivity;
        this.file = file;
        this.overwrite = z;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int unsetCode = InstallActivity.UNSET_CODE;
        // The button index is ignored, so any button this listener is attached to starts the
        // install.
        activity.launchInstall(file, overwrite);
    }
}
