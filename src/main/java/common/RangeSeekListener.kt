/*
 * One listener type serves two modes, chosen by constructor: a general formatted slider and the
 * battery threshold slider. The private constructor leaves the fields of the unused mode null.
 */
package common

import android.widget.SeekBar
import android.widget.TextView
import com.mw2.recomp.SettingsActivity

/**
 * A settings slider. With a label and two functions: the label shows [format] of the position
 * on every change, and [store] gets the position when the player moved the bar. With thresholds:
 * the bar picks the battery level above which the game code updates in the background, stored
 * as "updateCodeBattery".
 */
class RangeSeekListener private constructor(
    val label: TextView,
    val format: ((Int) -> Any?)?,
    val store: ((Int) -> Any?)?,
    val thresholds: IntArray?,
    val activity: SettingsActivity?,
) : SeekBar.OnSeekBarChangeListener {

    /**
     * General mode: thresholds and activity are null, so onProgressChanged takes the format path.
     */
    constructor(label: TextView, format: (Int) -> Any?, store: (Int) -> Any?) : this(label, format, store, null, null)

    /**
     * Battery mode: the title serves as the label, and format and store stay null.
     */
    constructor(thresholds: IntArray, activity: SettingsActivity, title: TextView) : this(title, null, null, thresholds, activity)

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only the threshold constructor sets both of these fields.
        if (thresholds != null && activity != null) {
            // Progress indexes thresholds, so the bar's max must be thresholds.size - 1. With
            // thresholds 20, 50 and 80, progress 1 stores 50.
            val threshold = thresholds[progress]
            SettingsActivity.setBatteryLabel(label, activity, threshold)
            if (fromUser) {
                activity.prefs.prefs.edit().putInt("updateCodeBattery", threshold).apply()
            }
            return
        }
        // The format function must return a CharSequence, or the cast throws.
        label.text = format!!(progress) as CharSequence
        // Positions set from the stored values are shown but not written back.
        if (fromUser) {
            store!!(progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
