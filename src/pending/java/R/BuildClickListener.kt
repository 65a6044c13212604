/*
 * Routes a tap in BuildActivity to one of four actions chosen by the action code given at
 * construction: picking a document, opening FileBrowserActivity, downloading a file through
 * DownloadManager, or starting or pausing GameBuilder. Picker results come back through launchers
 * owned by the activity, and the download id is stored on the activity as downloadId.
 */
package R

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import com.mw2.recomp.BuildActivity
import com.mw2.recomp.FileBrowserActivity
import java.io.File

/**
 * Each instance is bound to one action code; 0, 1 and 2 select fixed actions, and any other value,
 * such as 3 or -1, falls through to start or pause.
 */
class BuildClickListener(
    val activity: BuildActivity,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // select file
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                activity.openDocumentLauncher.launch(intent)
            }
            1 -> {
                // browse files
                activity.browseLauncher.launch(Intent(activity, FileBrowserActivity::class.java))
            }
            2 -> {
                // download
                if (!activity.packageManager.canRequestPackageInstalls()) {
                    try {
                        activity.startActivity(
                            Intent(
                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:${activity.packageName}")
                            )
                        )
                    } catch (_: Exception) {}
                } else {
                    try {
                        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        // Removes any earlier file of the same name from the app's external files
                        // directory before a new download is queued to that same path.
                        File(activity.getExternalFilesDir(null), activity.downloadInfo().fileName).delete()
                        val uri = Uri.parse(activity.downloadInfo().url)
                        // The id returned by enqueue is kept on the activity as downloadId.
                        activity.downloadId = dm.enqueue(
                            DownloadManager.Request(uri)
                                .setTitle(activity.getString(2131689567))
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                                .setDestinationInExternalFilesDir(activity, null, activity.downloadInfo().fileName)
                                .setAllowedOverMetered(true)
                        )
                    } catch (_: Exception) {
                        // Any exception while deleting, parsing the url or enqueuing is reported
                        // through the activity instead of propagating.
                        activity.onDownloadFailed()
                    }
                }
            }
            else -> {
                // start or pause the build
                if (GameBuilder.status.running) {
                    // The user's pause is recorded in the game-build preferences before the
                    // builder is stopped.
                    activity.getSharedPreferences("game-build", Context.MODE_PRIVATE)
                        .edit().putBoolean("paused", true).apply()
                    GameBuilder.stop()
                } else {
                    // On API 33 and later without notification permission, the permission request
                    // is shown and the build does not start until the "wanted" preference is true,
                    // after which it starts even if permission stays denied.
                    if (Build.VERSION.SDK_INT >= 33 &&
                        activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        if (!(activity.state.prefs as SharedPreferences).getBoolean("wanted", false)) {
                            activity.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            return
                        }
                    }
                    GameBuildLauncher.start(activity)
                }
            }
        }
    }
}
