/*
 * Handles a choice in a dialog by its kind. The listener holds the activity and the payload that
 * the chosen row acts on.
 */
package R

import android.app.Activity
import android.content.DialogInterface

/**
 * Rows of a choice dialog. Kind 6 is the log share dialog (LogSharer.showShareDialog): row 0
 * shares [payload], the log text, row 1 copies it to the clipboard.
 */
class ChoiceListener(
    @JvmField val activity: Activity,
    @JvmField val payload: Any,
    @JvmField val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            // Row 0 shares the log; any other row copies it. Other kinds do nothing, and the
            // payload must be a String or the cast throws.
            6 -> if (which == 0) LogSharer.shareLog(activity, payload as String) else LogSharer.copyToClipboard(activity, payload as String)
        }
    }
}
