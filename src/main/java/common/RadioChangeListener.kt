/*
 * Handles radio group checks on the settings screen. Kind 0 turns the checked radio into a
 * graphics preset, and any other kind switches the driver between the system's and the bundled
 * one. The screen is refreshed afterwards.
 */
package common

import android.widget.RadioGroup
import com.mw2.recomp.R
import com.mw2.recomp.SettingsActivity

/**
 * The settings screen's radio groups: 0 the graphics preset (the checked radio's place in
 * radioIds is the preset number), 1 the driver (the system's or the app's bundled one). Checks
 * made while the screen loads its stored values are ignored.
 */
class RadioChangeListener(val activity: SettingsActivity, val kind: Int) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Returning here also skips refreshValues.
        if (activity.suppressListeners) return
        val prefs = activity.prefs
        when (kind) {
            0 -> {
                val preset = activity.radioIds.indexOf(checkedId)
                // An id missing from radioIds gives -1 and is ignored, so no preset is applied.
                if (preset < 0) return
                prefs.applyGraphicsPreset(preset)
            }
            else -> {
                val driver = when (checkedId) {
                    R.id.driverOptionDefault -> null
                    // With no bundled driver installed, the handler returns without storing
                    // anything or refreshing.
                    R.id.driverOptionBundled -> DriverScanner.findBundled(prefs) ?: return
                    else -> return
                }
                // An empty folder means the system's driver.
                prefs.setDriverDirectory(driver?.file?.absolutePath ?: "")
                prefs.setDriverLibrary(driver?.libraryName ?: "")
                // The choice counts as made whichever driver was picked, the system's included.
                prefs.setDriverChoiceMade(true)
            }
        }
        // The sliders and labels follow the new preset or driver.
        activity.refreshValues()
    }
}
