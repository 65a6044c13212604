/*
 * Maps a seek bar's position to a value from choices, refreshes the label through
 * SettingsActivity.setFormattedValue, and stores only the moves the player makes.
 */
package common

import android.widget.SeekBar
import android.widget.TextView
import com.mw2.recomp.SettingsActivity

/**
 * A slider over a list of [choices]: the position indexes the list, the label shows the chosen
 * value with [titleRes] (marked when it is [defaultValue]), and [store] gets the value itself
 * when the player moved the bar.
 */
class IndexedSeekListener(
    val choices: IntArray,
    val store: (Int) -> Unit,
    val activity: SettingsActivity,
    val titleRes: Int,
    val label: TextView,
    val defaultValue: Int,
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // A progress outside the indices of choices throws, so the bar's range must match the
        // array.
        val value = choices[progress]
        SettingsActivity.setFormattedValue(activity, titleRes, label, defaultValue, value)
        // Positions set from the stored values update the label but skip store, so loading the
        // screen writes nothing.
        if (fromUser) {
            store(value)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
