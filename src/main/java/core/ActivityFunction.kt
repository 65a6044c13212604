/*
 * Turns a label and a byte count into one localized summary line; the platform's Formatter renders
 * the size in a readable unit for the activity's locale.
 */
package core

import android.text.format.Formatter
import com.mw2.recomp.R
import com.mw2.recomp.SettingsActivity

/**
 * Formats one line of the settings screen's storage summary (kind 9): a label and a byte count,
 * e.g. "Saves: 1.2 MB".
 */
class ActivityFunction(val activity: SettingsActivity, val kind: Int) : (Pair<String, Long>) -> CharSequence {

    override fun invoke(line: Pair<String, Long>): CharSequence =
        activity.getString(R.string.settings_storage_line, line.first, Formatter.formatFileSize(activity, line.second))
}
