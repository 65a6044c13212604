/*
 * Handles a DownloadManager completion broadcast for one of two screens, chosen by kind. With kind
 * 0, target is an InstallActivity and the downloaded patch archive is handed to it. With kind 1,
 * target is a MainActivity and the package installer is launched for the downloaded file. Both
 * branches ignore broadcasts whose download ID differs from the one the activity recorded, then
 * reset that ID to -1 so a repeated broadcast for the same download is dropped.
 */
package R

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.mw2.recomp.InstallActivity
import com.mw2.recomp.MainActivity
import com.mw2.recomp.R
import java.io.File
import java.io.IOException
import core.MainDialogListener

/**
 * kind picks the branch in onReceive and must match target's type, because each branch casts
 * target without checking; a kind other than 0 or 1 makes the receiver do nothing.
 */
class DownloadReceiver(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> {
                val completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                val activity = target as InstallActivity
                if (completedId != activity.downloadId) {
                    return
                }

                activity.downloadId = -1L
                // If nothing is pending, the broadcast ends here after the ID reset; clearing
                // pendingFile before use means the patch is applied at most once per recorded
                // download.
                val pendingFile = activity.pendingFile ?: return
                activity.pendingFile = null
                activity.progress.isIndeterminate = false
                activity.setBusy(false)
                val archive = File(activity.getExternalFilesDir(null) ?: activity.filesDir, "tu6.pkg")
                // A missing archive, or one of 100,000 bytes or less, is reported as a failed
                // patch download instead of being applied.
                if (archive.exists() && archive.length() > 100_000L) {
                    activity.applyPatch(archive, pendingFile)
                } else {
                    activity.progressText.text = activity.getString(R.string.err_msg, activity.getString(R.string.err_download_patch))
                }
            }
            1 -> {
                val completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                val activity = target as MainActivity
                if (completedId != activity.downloadId) {
                    return
                }

                activity.downloadId = -1L
                try {
                    val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    val file = manager.getUriForDownloadedFile(completedId)
                        ?: throw IOException("the download failed")
                    val installIntent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(file, "application/vnd.android.package-archive")
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    }
                    activity.startActivity(installIntent)
                } catch (error: Throwable) {
                    val dialog = androidx.appcompat.app.AlertDialog.Builder(activity)
                    dialog.setMessage(R.string.dt_download_mod_failed)
                    dialog.setPositiveButton(R.string.dm_download_fallback, MainDialogListener(activity, 0))
                    dialog.setNegativeButton(R.string.dm_cancel, null)
                    dialog.show()
                }
            }
        }
    }
}
