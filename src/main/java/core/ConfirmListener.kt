/*
 * Maps a dialog button press to a screen action by kind. Only kind 2 is handled; any other kind
 * does nothing.
 */
package core

import android.content.DialogInterface
import com.mw2.recomp.MainActivity

/** The bots dialog's "play now" button (kind 2): starts a multiplayer match with those bots. */
class ConfirmListener(
    @JvmField val activity: MainActivity,
    @JvmField val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            2 -> activity.selectVariant(GameVariant.MULTIPLAYER)
        }
    }
}
