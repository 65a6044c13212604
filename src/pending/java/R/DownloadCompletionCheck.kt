/*
 * Runs off the UI thread to confirm a finished DownloadManager download by checking its status and
 * comparing the archive's SHA-256 with activity.driverInfo.sha256. It deletes the file unless both
 * checks pass, then posts the outcome to the activity's handler as an InstallDownloadRunnable.
 */
package R

import android.app.DownloadManager
import android.content.Context
import com.mw2.recomp.BuildActivity
import java.io.File

/**
 * Called on a background thread to verify download integrity.
 */
class DownloadCompletionCheck(
    private val activity: BuildActivity,
    private val downloadId: Long,
) : () -> Unit {

    override fun invoke() {
        val archive = File(activity.getExternalFilesDir(null), activity.driverInfo.fileName)
        var succeeded = false
        try {
            val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.query(DownloadManager.Query().setFilterById(downloadId)).use { c ->
                if (c.moveToFirst()) {
                    if (c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        succeeded = BuildActivity.Companion.computeSha256(archive) == activity.driverInfo.sha256
                    }
                }
            }
        } catch (e: Exception) {}
        // A missing row, a status other than successful, or any exception leaves succeeded false,
        // so a partial or mismatched archive never stays on disk.
        if (!succeeded) {
            archive.delete()
        }
        activity.handler.post(InstallDownloadRunnable(activity, succeeded, downloadId))
    }
}
