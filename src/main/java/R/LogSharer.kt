/*
 * Hands log text to the user either as a clipboard entry or as a shared file. showShareDialog
 * offers both choices through ChoiceListener. Sharing writes the text into a freshly emptied cache
 * folder, exposes it through a FileProvider content URI and opens a chooser. When writing or the
 * URI lookup throws, it falls back to the clipboard. The file name combines a game tag, the app
 * version and a minute-level timestamp.
 */
package R

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import com.mw2.recomp.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import core.GameVariant as FeatureFlags

object LogSharer {
    @JvmField
    val gameInfo = when {
        FeatureFlags.isAw -> Pair("aw", "AW (Advanced Warfare)")
        FeatureFlags.isCod4 -> Pair("cod4", "CoD4 (Call of Duty 4)")
        FeatureFlags.isMw3 -> Pair("mw3", "MW3 (Modern Warfare 3)")
        else -> Pair("mw2", "MW2 (Modern Warfare 2)")
    }

    fun copyToClipboard(context: Context, logText: String) {
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(
            ClipData.newPlainText(
                context.getString(R.string.logs),
                logText.takeLast(30_000),
            )
        )
        Toast.makeText(context, R.string.logs_copied_prompt, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showShareDialog(activity: Activity, logText: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
        builder.setTitle(R.string.dt_view_logs)
        val actions = arrayOf(
            activity.getString(R.string.share_logs),
            activity.getString(R.string.copy_clipboard),
        )
        val listener = ChoiceListener(activity, logText, 6)
        // Items list of the dialog and its click listener
        builder.setItems(actions, listener)
        builder.setNegativeButton(R.string.dm_cancel, null)
        builder.show()
    }

    fun writeLogUri(activity: Activity, logText: String): Uri {
        // Emptying the folder on every share keeps only the latest shared log in the cache.
        val shareDir = File(activity.cacheDir, "shared-logs").apply {
            deleteRecursively()
            mkdirs()
        }
        val timestamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
        val versionName = getVersionName(activity)
        // For example, tag mw2 and version 1.2 give mw2-log-1.2-<timestamp>.txt; an empty version
        // name leaves two dashes in a row.
        val fileName = "${gameInfo.first}-log-$versionName-$timestamp.txt"
        val file = File(shareDir, fileName).apply {
            writeText(logText)
        }

        return getLogUriForProcess(activity, file)
    }

    fun shareLog(activity: Activity, logText: String) {
        val uri = try {
            writeLogUri(activity, logText)
        } catch (e: Exception) {
            copyToClipboard(activity, logText)
            return
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, uri.lastPathSegment)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The read-URI grant flag applies to URIs in clipData, so the URI is placed there as well
        // as in EXTRA_STREAM.
        shareIntent.clipData = ClipData.newRawUri(uri.lastPathSegment, uri)
        activity.startActivity(
            Intent.createChooser(shareIntent, activity.getString(R.string.share_logs)),
        )
    }


    private fun getLogUriForProcess(context: Context, logFile: File): Uri {
        // The authority is the package name plus ".logs"; FileProvider throws unless a provider
        // with that authority covers the shared-logs cache folder.
        return FileProvider.getUriForFile(
            context, "${context.packageName}.logs", logFile)
    }

    fun getVersionName(context: Context): String {
        return try {
            val versionName = context.packageManager.getPackageInfo(
                context.packageName,
                0,
            )
                .versionName
            (versionName ?: "").substringBefore(' ')
        } catch (e: Exception) {
            ""
        }
    }
}
