/*
 * Keeps the crash text taken when the dialog was built, so the share dialog gets that same text
 * when the button is pressed. Other kinds do nothing.
 */
package core

import android.content.DialogInterface
import com.mw2.recomp.MainActivity
import R.LogSharer

/** The start-up crash dialog's buttons: kind 0 offers to share or copy the crash text. */
class CrashDialogListener(
    @JvmField val activity: MainActivity,
    @JvmField val crash: String,
    @JvmField val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> LogSharer.showShareDialog(activity, crash)
        }
    }
}
