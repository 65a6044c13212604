/*
 * Routes the back gesture to one of two screens. The private constructor keeps a single untyped
 * activity reference. The two public constructors differ only in argument order and activity type.
 * The kind passed must match that activity, because handleOnBackPressed casts by kind.
 */
package core

import androidx.activity.OnBackPressedCallback
import com.mw2.recomp.InstallActivity
import com.mw2.recomp.SettingsActivity

/**
 * Back handling of two screens, picked by [kind]: 1 the install screen, which stays open while
 * an install runs (its cancel button stops the install) and closes otherwise; 2 the settings
 * screen, whose callback is enabled only while the driver picker shows and closes the picker.
 */
class BackPressCallback private constructor(val kind: Int, val activity: Any) : OnBackPressedCallback(true) {

    constructor(activity: InstallActivity, kind: Int) : this(kind, activity as Any)

    constructor(kind: Int, activity: SettingsActivity) : this(kind, activity as Any)

    override fun handleOnBackPressed() {
        when (kind) {
            1 -> {
                val install = activity as InstallActivity
                // While an install runs, the press is taken and nothing happens, so the screen's
                // cancel button is the only way out.
                if (!install.installing) {
                    install.finish()
                }
            }
            else -> (activity as SettingsActivity).setPanelVisible(false)
        }
    }
}
