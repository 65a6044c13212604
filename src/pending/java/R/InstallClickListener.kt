/*
 * Routes a tap in InstallActivity by action code: 0 and 1 open a document picker or
 * FileBrowserActivity through the activity's launchers, 2 calls install(), and any other code
 * cancels. Cancelling stops a native install, removes a queued download, stops copying and closes
 * the input stream, then disables the cancel button.
 */
package R

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.mw2.recomp.FileBrowserActivity
import com.mw2.recomp.InstallActivity
import com.mw2.recomp.NativeBridge

class InstallClickListener(
    val activity: InstallActivity,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                }
                activity.openDocumentLauncher.launch(intent)
            }
            1 -> {
                activity.browseLauncher.launch(Intent(activity, FileBrowserActivity::class.java))
            }
            2 -> {
                activity.install()
            }
            else -> {
                // cancel
                if (activity.nativeInstalling) {
                    // The native cancel runs only when the native library reports it is loaded.
                    if (NativeBridge.isLoaded()) NativeBridge.nativeCancelInstall()
                }
                // A downloadId of -1 means no download is queued; errors from remove are
                // swallowed, and the download state is reset either way.
                if (activity.downloadId != -1L) {
                    try {
                        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        dm.remove(activity.downloadId)
                    } catch (_: Throwable) {}
                    activity.downloadId = -1L
                    activity.pendingDownload = null
                    activity.progress.isIndeterminate = false
                }
                activity.copying = false
                // Closing is best effort: a null stream is skipped and close errors are ignored.
                try { activity.inputStream?.close() } catch (_: Throwable) {}
                activity.cancel.isEnabled = false
            }
        }
    }
}
