/*
 * Lists installed driver packages by scanning the drivers folder under the app's files directory,
 * and resolves the bundled driver from a stored preference. Both paths go through entryOf, which
 * turns a folder into an Entry only when DriverInstaller.readDriverMeta accepts it.
 */
package common

import R.GamePrefs
import android.content.Context
import app.backdrop.DriverInstaller
import java.io.File

/**
 * The driver packages installed in files/drivers, as the settings screen lists them: each
 * folder whose meta.json names an existing library.
 */
class DriverScanner(val context: Context) {

    /** One installed driver package: its folder, the name shown for it and its library file. */
    class Entry(val file: File, val displayName: String, val libraryName: String)

    fun list(): List<Entry> {
        /**
         * A missing or unreadable drivers folder makes listFiles return null, which gives an empty
         * list.
         */
        val folders = File(context.filesDir, "drivers").listFiles() ?: return emptyList()
        /**
         * Sorting by folder name keeps the order stable between calls, and mapNotNull drops
         * folders without usable metadata.
         */
        return folders.filter { it.isDirectory }.sortedBy { it.name }.mapNotNull { entryOf(it) }
    }

    companion object {
        private fun entryOf(folder: File): Entry? {
            val meta = DriverInstaller.readDriverMeta(folder) ?: return null
            // The entry's file is the directory the metadata reports.
            return Entry(meta.directory, meta.label, meta.libraryName)
        }

        /**
         * The driver the app installed from its own assets (DriverInstaller.installBundledDriver
         * records its folder as "bundledDriverDirectory"), or null when none is installed.
         */
        @JvmStatic
        fun findBundled(prefs: GamePrefs): Entry? {
            // A missing key and a stored null both become empty, which means no bundled driver.
            val folder = prefs.prefs.getString("bundledDriverDirectory", "") ?: ""
            return if (folder.isEmpty()) null else entryOf(File(folder))
        }
    }
}
