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
                m0.j_2.x0(logText, 30_000),
            )
        )
        Toast.makeText(context, R.string.logs_copied_prompt, Toast.LENGTH_SHORT).show()
    }

    fun showShareDialog(activity: Activity, logText: String) {
        val builder = DialogBuilder(activity)
        builder.setTitle(R.string.dt_view_logs)
        val actions = arrayOf(
            activity.getString(R.string.share_logs),
            activity.getString(R.string.copy_clipboard),
        )
        val listener = ChoiceListener(activity, logText, 6)
        // Items list of the dialog and its click listener
        val params = builder.params as f.c_2
        params.q = actions
        params.s = listener
        builder.setNegativeButton(R.string.dm_cancel, null)
        builder.show()
    }

    fun writeLogUri(activity: Activity, logText: String): Uri {
        // Wiping the folder keeps only the newest shared log in the cache; a URI handed out
        // earlier stops working.
        val shareDir = File(activity.cacheDir, "shared-logs").apply {
            deleteRecursively()
            mkdirs()
        }
        // Locale.US keeps the digits ASCII on any device locale.
        val timestamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())
        val versionName = getVersionName(activity)
        // An empty version name still yields a name, as "mw2-log--<timestamp>.txt".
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
        // The ClipData carries the URI so the read grant applies to it when the chooser forwards
        // the intent.
        shareIntent.clipData = ClipData.newRawUri(uri.lastPathSegment, uri)
        activity.startActivity(
            Intent.createChooser(shareIntent, activity.getString(R.string.share_logs)),
        )
    }


    /**
     * Builds a content URI on the "<package>.logs" authority for a file under one of its
     * configured roots.
     */
    private fun getLogUriForProcess(context: Context, logFile: File): Uri {
        val pathStrategy: s.a_2 =
            FileProvider.c(context, "${context.packageName}.logs")
        val canonicalPath = try {
            logFile.canonicalPath
        } catch (e: IOException) {
            throw IllegalArgumentException(
                "Failed to resolve canonical path for $logFile"
            )
        }

        // Find the most-specific root path
        var mostSpecific: MutableMap.MutableEntry<String, File>? = null
        for (i in pathStrategy.b) {
            val rootPath: File = i.value
            val path: String = rootPath.path
            if (s.a_2.a(canonicalPath, path)) {
                // The longest matching root wins, so a root on "/cache/shared-logs" beats one on
                // "/cache".
                if (mostSpecific == null || path.length > mostSpecific.value.path.length) {
                    mostSpecific = i
                }
            }
        }
        if (mostSpecific == null) {
            throw IllegalArgumentException(
                "Failed to find configured root that contains $canonicalPath"
            )
        }

        // Start the encodedPath off with the 'name' of the path
        var encodedPath = Uri.encode(mostSpecific.key)

        // Strip the root from canonicalPath if it ends with '/', otherwise
        // strip the root plus one extra character
        val root = mostSpecific.value.path
        // With root "/cache" (length 6), "/cache/shared-logs/a.txt" loses 7 characters and becomes
        // "shared-logs/a.txt".
        val rootLen = root.length
        val subPath: String =
            if (root.endsWith("/")) canonicalPath.substring(rootLen) else canonicalPath.substring(
                rootLen + 1
            )
        // Slashes stay unencoded, so a root named "logs" gives "logs/shared-logs/a.txt".
        encodedPath += ('/'.toString() + Uri.encode(subPath, "/"))

        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(pathStrategy.a)
            .encodedPath(encodedPath)
            .build()
    }

    fun getVersionName(context: Context): String {
        // Gives an empty string when the version name is null or cannot be read.
        return try {
            val versionName = context.packageManager.getPackageInfo(
                context.packageName,
                0,
            )
                .versionName
            m0.j_2.u0(versionName ?: "", ' ')
        } catch (e: Exception) {
            ""
        }
    }
}
