/*
 * Runs on the UI thread after the download check and clears lastCheckMillis. On failure it shows
 * the confirm dialog; on success it opens the downloaded file with the package installer.
 */
package R

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import com.mw2.recomp.BuildActivity
import java.io.IOException

/**
 * Posted to the UI thread once the download completion has been
 * verified, with a flag indicating whether the download was
 * successful.
 */
class InstallDownloadRunnable(
    private val activity: BuildActivity,
    private val success: Boolean,
    private val downloadId: Long,
) : Runnable {

    override fun run() {
        activity.lastCheckMillis = -1L
        if (!success) {
            activity.showConfirmDialog()
            return
        }
        try {
            val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // A null URI is turned into an exception so that it takes the same catch path, which
            // falls back to the confirm dialog just as a failed check does.
            val uri = dm.getUriForDownloadedFile(downloadId) ?: throw IOException("the download failed")
            activity.startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION),
            )
        } catch (e: Exception) {
            activity.showConfirmDialog()
        }
    }
}
