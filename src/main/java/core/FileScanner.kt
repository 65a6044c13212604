/*
 * Standalone helpers the home screen calls, with no state shared between them. They pick a display
 * mode for the frame limit, turn a stored disc-image path or content URI into one that can be read
 * now or shown, and read back the variant the last game start asked for. They also read the end of
 * a log, and check the downloaded title update and whether the game folder can take it. Content
 * URIs are tested by opening or querying them through the content resolver, and every failure
 * there becomes null rather than an exception.
 */
package core

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.text.format.Formatter
import android.view.Display
import android.view.Window
import R.GameInstaller
import R.GamePrefs
import java.io.File
import java.io.RandomAccessFile

/** Files and folders the home screen looks at: disc images, logs, the title update, the display. */
object FileScanner {
    /**
     * Asks the window for the display mode that runs at the frame limit: the slowest mode of the
     * current resolution that reaches it, or the fastest one when none does.
     */
    @JvmStatic
    fun applyDisplay(window: Window, display: Display?, fps: Int) {
        if (display == null) return
        // No frame limit (0, automatic): the system picks the mode again.
        if (fps <= 0) {
            // A preferredDisplayModeId of 0 means no preference. The attributes are assigned back
            // to the window because that assignment is what makes the window apply them, and the
            // early return skips it when the preference is already cleared.
            val attributes = window.attributes
            if (attributes.preferredDisplayModeId == 0) return
            attributes.preferredDisplayModeId = 0
            window.attributes = attributes
            return
        }
        val current = display.mode
        // Only modes of the current resolution are candidates, so a frame limit never changes the
        // resolution.
        val modes = display.supportedModes.filter {
            it.physicalWidth == current.physicalWidth && it.physicalHeight == current.physicalHeight
        }
        // The 3% slack lets a 59.94 Hz mode count for a limit of 60, since 60 × 0.97 = 58.2.
        val needed = fps * 0.97f
        // Example: with modes of 60, 90 and 120 Hz and a limit of 30 (needed 29.1), all three
        // qualify and 60, the slowest, is picked. With a limit of 144 (needed 139.68), none
        // qualify and 120, the fastest, is picked. An empty list returns with no change.
        val mode = modes.filter { it.refreshRate >= needed }.minByOrNull { it.refreshRate }
            ?: modes.maxByOrNull { it.refreshRate } ?: return
        val attributes = window.attributes
        // An unchanged mode is not written again, so the window attributes are not re-applied for
        // nothing.
        if (attributes.preferredDisplayModeId == mode.modeId) return
        attributes.preferredDisplayModeId = mode.modeId
        window.attributes = attributes
    }

    /**
     * The stored image as something that can be read now: a file or folder the app can read, or a
     * content URI the app may still open (as the install reads it). Null when it is gone or the
     * permission lapsed. GameInstaller.filePath is the file path behind a content URI instead.
     */
    @JvmStatic
    fun resolvePath(context: Context, path: String): String? {
        if (path.startsWith("content://")) {
            return try {
                // Opening a stream is the test that the grant still holds: use closes it at once
                // and yields the path itself. A null stream or any exception gives null.
                context.contentResolver.openInputStream(Uri.parse(path))?.use { path }
            } catch (e: Exception) {
                null
            }
        }
        // A plain path is kept only when GameInstaller.validatePath accepts it.
        return if (GameInstaller.validatePath(path)) path else null
    }

    /** A path as the player knows it: a content URI shows the document's name. */
    @JvmStatic
    fun displayPath(context: Context, path: String): String {
        if (!path.startsWith("content://")) return path
        // When the provider gives no name, the raw URI is shown instead.
        return documentName(context, Uri.parse(path)) ?: path
    }

    /** The name the provider gives a document (its display name); null when it gives none or refuses. */
    @JvmStatic
    fun documentName(context: Context, uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            // An empty cursor or a null name gives null, and use closes the cursor either way.
            if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }

    /**
     * The variant the last game start asked for (files/run_request.txt, its first line) and when;
     * the default variant and 0 when there was none.
     */
    @JvmStatic
    fun resolveVariant(context: Context): Pair<GameVariant, Long> {
        val request = File(context.filesDir, "run_request.txt")
        val name = try {
            // A missing or unreadable file gives a null name, which matches no variant and so
            // leads to the default.
            request.readLines().firstOrNull()?.trim()
        } catch (e: Exception) {
            null
        }
        // The 0 time lets a caller tell "no request" apart from a real one, which always carries
        // the file's modification time.
        val variant = GameVariant.variants.firstOrNull { it.name == name } ?: return Pair(GameVariant.variants.first(), 0L)
        // The time is File.lastModified of the request file, in milliseconds.
        return Pair(variant, request.lastModified())
    }

    /** The last maxBytes of a text file, "" when it does not exist or cannot be read. */
    @JvmStatic
    fun readTail(file: File, maxBytes: Int): String {
        if (!file.isFile) return ""
        return try {
            RandomAccessFile(file, "r").use { input ->
                val start = maxOf(0L, input.length() - maxBytes)
                val bytes = ByteArray((input.length() - start).toInt())
                input.seek(start)
                input.readFully(bytes)
                // The cut can fall inside a multi-byte character; decoding replaces the broken
                // bytes instead of failing.
                String(bytes, Charsets.UTF_8)
            }
        } catch (e: Exception) {
            ""
        }
    }

    /** The downloaded title update, tu6.pkg beside the game folder's default place. */
    private fun updateFile(context: Context): File = File(context.getExternalFilesDir(null) ?: context.filesDir, "tu6.pkg")

    /** Whether the title update is downloaded (a file of more than 100000 bytes). */
    @JvmStatic
    fun isAvailable(context: Context): Boolean = updateFile(context).let { it.isFile && it.length() > 100_000L }

    /** Whether the update cannot go in now: the game folder cannot be written. */
    @JvmStatic
    fun isLocked(context: Context): Boolean {
        val dir = GamePrefs(context).gameDirectory
        // An unset folder (empty string) counts as locked before any file test is made.
        return dir.isEmpty() || !File(dir).canWrite()
    }

    /** The update's size, as shown and in bytes. */
    @JvmStatic
    fun updateSize(context: Context): Pair<String, Long> {
        // A missing update file has length 0, so this reports a zero size rather than failing.
        val size = updateFile(context).length()
        return Pair(Formatter.formatShortFileSize(context, size), size)
    }
}
