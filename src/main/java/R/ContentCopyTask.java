/*
 * Copies the content behind a Uri into a local file when invoked, and hands the outcome to the UI
 * thread. While the copy runs, the open input stream is exposed on the activity's activeStream
 * field, and the activity's alive flag is checked before each chunk. Progress goes to the
 * activity's mainHandler as ProgressUpdateTask posts. A single result string stays null on success
 * and otherwise holds a cancel, short-copy or error message; that string and the file are then
 * posted in a UiTask.
 */
package R;

import android.net.Uri;

import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class ContentCopyTask implements Function0 {
    public final InstallActivity activity;
    public final Uri sourceUri;
    public final File targetFile;
    public final long expectedBytes;

    public ContentCopyTask(InstallActivity installActivity, Uri uri, File file, long expectedBytes) {
        this.activity = installActivity;
        this.sourceUri = uri;
        this.targetFile = file;
        this.expectedBytes = expectedBytes;
    }

    @Override
    public final Object invoke() {
        final InstallActivity activity = this.activity;
        Uri sourceUri = this.sourceUri;
        final File targetFile = this.targetFile;
        final long expected = this.expectedBytes;
        int marker = InstallActivity.classInitMarker;
        // Stays null on success and is read by the UiTask posted at the end.
        final Ref.ObjectRef result = new Ref.ObjectRef();
        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(sourceUri);
            long copied = 0;
            try {
                if (inputStream == null) {
                    // A null stream becomes an exception, so the outer catch deletes the target
                    // and reports "no stream".
                    throw new IllegalStateException("no stream");
                }
                activity.activeStream = inputStream;
                FileOutputStream outputStream = new FileOutputStream(targetFile);
                try {
                    byte[] buffer = new byte[1048576];
                    long lastReported = 0;
                    // Copy until the end of the stream or until the copy is cancelled
                    while (activity.alive) {
                        int read = inputStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                        copied += read;
                        // Reports only after more than 8388608 bytes since the last report: with 1
                        // MiB reads, copied reaching exactly 8 MiB is not enough, so the first
                        // post comes at 9 MiB and the next at 18 MiB.
                        if (copied - lastReported > 8388608L) {
                            activity.mainHandler.post(new ProgressUpdateTask(expected, activity, copied));
                            lastReported = copied;
                        }
                    }
                } catch (Throwable writeError) {
                    // closeFinally closes the output stream and attaches any close failure to
                    // writeError as suppressed before it is rethrown.
                    CloseableKt.closeFinally(outputStream, writeError);
                    throw writeError;
                }
                CloseableKt.closeFinally(outputStream, null);
            } catch (Throwable readError) {
                CloseableKt.closeFinally(inputStream, readError);
                throw readError;
            }
            CloseableKt.closeFinally(inputStream, null);
            // Checked again after both streams are closed, because a loop ended by cancellation
            // leaves a partial file behind.
            if (!activity.alive) {
                targetFile.delete();
                result.element = activity.getString(R.string.install_cancelled);
            } else if (expected > 0 && copied < expected) {
                targetFile.delete();
                result.element = "Incomplete copy: expected " + expected + " bytes, got " + copied + " bytes";
            }
        } catch (Throwable e) {
            targetFile.delete();
            String message;
            // Any failure that happens once alive is false is reported as a cancellation, not as
            // the raw exception.
            if (!activity.alive) {
                message = activity.getString(R.string.install_cancelled);
            } else {
                message = e.getMessage();
                if (message == null) {
                    message = "copy failed";
                }
            }
            result.element = message;
        } finally {
            // Runs on every path, so activeStream is cleared before the result is posted.
            activity.activeStream = null;
        }
        // Posted exactly once, whether the copy succeeded, was cancelled or failed.
        activity.mainHandler.post(new UiTask(activity, result, targetFile, 3));
        return Unit.INSTANCE;
    }
}
