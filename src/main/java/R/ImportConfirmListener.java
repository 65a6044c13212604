package R;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.format.Formatter;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.R;

import java.io.File;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Starts the import once confirmed; if {@code freeBytes} is below {@code sizeBytes}, a
 * message is shown instead.
 */
public final class ImportConfirmListener implements DialogInterface.OnClickListener {
    public final long sizeBytes;
    public final long freeBytes;
    public final InstallActivity activity;
    public final Uri uri;
    public final File file;
    public final long expectedBytes;

    public ImportConfirmListener(long j, long j2, InstallActivity installActivity, Uri uri, File file, long j3) {
        this.sizeBytes = j;
        this.freeBytes = j2;
        this.activity = installActivity;
        this.uri = uri;
        this.file = file;
        this.expectedBytes = j3;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        long j = sizeBytes;
        long j2 = freeBytes;
        InstallActivity installActivity = activity;
        Uri uri = this.uri;
        File file = this.file;
        long j3 = expectedBytes;
        int i2 = InstallActivity.UNSET_CODE;
        // The check runs only when the total size is known (above 0). A document larger than the
        // free space (the second value) shows how much is free and returns without importing.
        if (j > 0 && j2 < j) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(installActivity);
            String string = installActivity.getString(
                2131689948,
                Formatter.formatFileSize(installActivity, j2)
            );
            dialogBuilder.setMessage(string);
            dialogBuilder.setPositiveButton(R.string.dialog_ok, null);
            dialogBuilder.show();
            return;
        }
        // The activity is marked alive and busy before the task starts.
        installActivity.alive = true;
        installActivity.setBusy(true);
        ProgressBar progressBar = installActivity.progress;
        if (progressBar != null) {
            // An expected size of 0 or less cannot show progress, so the bar runs indeterminate.
            progressBar.setIndeterminate(!(j3 > 0));
            ThreadsKt.thread(true, false, null, "import", -1, new ContentCopyTask(installActivity, uri, file, j3));
        } else {
            // Reached only if the progress bar was never set.
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
    }
}
