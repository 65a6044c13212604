/*
 * Handles a button of a main-screen dialog by its kind. The download kind opens the drivers
 * screen.
 */
package R

import android.content.DialogInterface
import android.content.Intent
import com.mw2.recomp.DriverActivity
import com.mw2.recomp.MainActivity

/** The driver update dialog's download button (kind 5): the drivers screen, where drivers are fetched. */
class DialogListener(
    @JvmField val activity: MainActivity,
    @JvmField val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            // Other kinds do nothing. The dialog is not closed here, so the dialog's own default
            // handling decides that.
            5 -> activity.startActivity(Intent(activity, DriverActivity::class.java))
        }
    }
}
