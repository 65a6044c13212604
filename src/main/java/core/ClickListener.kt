/*
 * Dispatches the add-ons screen's buttons by kind. The pickers' results go to launchers the
 * activity registered, and the build button records a request before the list redraws.
 */
package core

import android.content.Intent
import android.view.View
import com.mw2.recomp.DlcActivity
import com.mw2.recomp.FileBrowserActivity

/**
 * The add-ons screen's buttons, picked by [kind]: 0 asks for a build of the game libraries (which
 * reads no add-on package); 1 adds the packages of a folder (the app's file browser); 2 adds
 * package files picked with the system's document picker.
 */
class ClickListener(@JvmField val activity: DlcActivity, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // refreshList runs right after start, so the screen redraws with the request
                // already written to prefs.
                BuildOutcome.start(activity, false)
                activity.refreshList()
            }
            1 -> activity.pickFolderLauncher.launch(Intent(activity, FileBrowserActivity::class.java))
            else -> activity.pickFilesLauncher.launch(
                Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true))
        }
    }
}
