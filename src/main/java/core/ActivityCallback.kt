/*
 * Imports add-on packages from a picker result. onActivityResult checks the result and collects
 * FileInfo entries, either from a folder or from picked files. It then hands the copy to the
 * activity's startAddDlc, with addPackages building the result message. A folder pick comes either
 * as a path from the app's file browser or as a document tree from the system picker, and a file
 * pick comes as clip data or as a single URI. Progress reaches the screen's handler in permille,
 * and the copy stops once the screen reports it is destroyed. Kind 0 works instead as a function
 * that turns a slot number into a marker file name.
 */
package core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.mw2.recomp.DlcActivity
import com.mw2.recomp.R
import R.CancelToken
import R.FileInfo
import R.PackageLister
import R.ProgressSink
import java.io.File

/**
 * The add-ons screen's pickers and labels, picked by [kind]: 2 takes the packages of the picked
 * folder and 3 the picked package files, and copies them in on the screen's copy thread; 0 names a
 * compatibility slot no package fills by its marker file.
 */
class ActivityCallback(@JvmField val activity: DlcActivity, @JvmField val kind: Int) :
    ActivityResultCallback<ActivityResult>, (Any?) -> CharSequence {

    /** Kind 0: slot 2 is "dlccompat2.id". */
    override fun invoke(slot: Any?): CharSequence = "dlccompat$slot.id"

    override fun onActivityResult(result: ActivityResult) {
        val data = result.data
        // A cancelled pick, or one with no intent data, ends here without a copy.
        if (result.resultCode != Activity.RESULT_OK || data == null) return
        // Any kind other than 2 reads the picked files.
        val sources = if (kind == 2) folderSources(data) else fileSources(data)
        // An empty folder, or a pick with no URIs, starts no copy.
        if (sources.isEmpty()) return
        // The lambda runs on the copy thread, which is why addPackages posts its view updates
        // through the handler.
        activity.startAddDlc { addPackages(sources) }
    }

    /**
     * The files of the folder the file browser returned ("path"), or of the document tree the
     * system's picker returned; folders inside are left out.
     */
    private fun folderSources(data: Intent): List<FileInfo> {
        val path = data.getStringExtra("path")
        if (path != null) {
            // A path that is not a readable folder makes listFiles return null, so there are no
            // sources. Sorting by name fixes the copy order.
            return (File(path).listFiles() ?: emptyArray()).filter { it.isFile }.sortedBy { it.name }
                .map { FileInfo(Uri.fromFile(it), it.name, it.length()) }
        }
        val tree = data.data ?: return emptyList()
        // Lists only the tree's top level; subfolders are not searched.
        val children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
        val sources = ArrayList<FileInfo>()
        activity.contentResolver.query(children, arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_MIME_TYPE), null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                // Column 3 is the MIME type, and directories are skipped.
                if (cursor.getString(3) == DocumentsContract.Document.MIME_TYPE_DIR) continue
                // Column 0 is the document id, which builds a URI that the tree grant covers. A
                // null size becomes 0.
                sources.add(FileInfo(DocumentsContract.buildDocumentUriUsingTree(tree, cursor.getString(0)),
                    cursor.getString(1), if (cursor.isNull(2)) 0L else cursor.getLong(2)))
            }
        }
        return sources
    }

    /** The picked documents, one or several, with the name and size their provider gives. */
    private fun fileSources(data: Intent): List<FileInfo> {
        val uris = ArrayList<Uri>()
        val clip = data.clipData
        if (clip != null) {
            // A multiple selection comes back as clipData, and items without a URI are skipped.
            for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let(uris::add)
        } else {
            // A single pick comes in data instead.
            data.data?.let(uris::add)
        }
        return uris.map { uri ->
            var name = uri.lastPathSegment ?: "package"
            var size = 0L
            activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
                null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    if (!cursor.isNull(0)) name = cursor.getString(0)
                    // The size stays 0 when the provider does not report it.
                    if (!cursor.isNull(1)) size = cursor.getLong(1)
                }
            }
            FileInfo(uri, name, size)
        }
    }

    /** Copies the packages in, showing the progress, and gives the message of the result. */
    private fun addPackages(sources: List<FileInfo>): String {
        val result = PackageLister.installFromSources(activity, sources,
            ProgressSink { done, total ->
                val permille = if (total > 0) (done * 1000 / total).toInt() else 0
                // The sink is called from the copy thread, so the bar is changed through the
                // handler.
                activity.handler.post {
                    activity.progressBar.max = 1000
                    activity.progressBar.progress = permille
                }
            },
            // Leaving the screen stops the copy after the current chunk.
            CancelToken { activity.destroyed })
        val lines = ArrayList<String>()
        // Builds one line per outcome: the installed names, then the skipped count, then each
        // error.
        if (result.installed.isNotEmpty()) {
            lines.add(activity.getString(R.string.dlc_added, result.installed.size, result.installed.joinToString(", ")))
        }
        if (result.skipped > 0) {
            lines.add(activity.getString(R.string.dlc_already_added, result.skipped))
        }
        lines.addAll(result.errors)
        if (lines.isEmpty()) {
            // When nothing was installed, skipped or failed, the message is the single
            // nothing-added line.
            lines.add(activity.getString(R.string.dlc_nothing_added))
        }
        return lines.joinToString("\n")
    }
}
