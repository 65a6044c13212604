/*
 * Each instance carries one fixed snapshot of copy progress. When run on the install screen's
 * thread, it formats both byte counts with the platform's file-size formatter and updates that
 * screen's bar and text.
 */
package R;

import android.text.format.Formatter;

import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.R;

/** Shows how much of a content copy (ContentCopyTask) has arrived, on the install screen's thread. */
public final class ProgressUpdateTask implements Runnable {
    public final long expectedBytes;
    public final InstallActivity activity;
    public final long copiedBytes;

    public ProgressUpdateTask(long expectedBytes, InstallActivity activity, long copiedBytes) {
        this.expectedBytes = expectedBytes;
        this.activity = activity;
        this.copiedBytes = copiedBytes;
    }

    @Override
    public final void run() {
        InstallActivity activity = this.activity;
        String copied = Formatter.formatFileSize(activity, copiedBytes);
        // Without a known size the bar stays indeterminate and the text shows the amount alone.
        if (expectedBytes > 0) {
            // The bar is set in thousandths, and copied is capped at expected so an overrun never
            // passes full: 300 MB of 1200 MB gives 250. The expectedBytes > 0 test also keeps this
            // divide off zero.
            activity.progress.setProgress((int) (Math.min(copiedBytes, expectedBytes) * 1000 / expectedBytes));
            activity.progressText.setText(activity.getString(R.string.import_progress, copied,
                    Formatter.formatFileSize(activity, expectedBytes)));
        } else {
            activity.progressText.setText(activity.getString(R.string.import_progress_unknown, copied));
        }
    }
}
