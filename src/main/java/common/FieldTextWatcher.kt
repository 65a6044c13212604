/*
 * Writes a settings text field into the preferences after every edit, and the kind picks the key.
 */
package common

import android.text.Editable
import android.text.TextWatcher
import com.mw2.recomp.SettingsActivity

/**
 * Stores a settings text field as it is typed: 0 the LAN interface, 1 the player name, 2 the
 * relay address. A blank interface or relay address removes the value, so the game uses its
 * default; a blank player name is stored blank, and GamePrefs then reads the default name.
 */
class FieldTextWatcher(val activity: SettingsActivity, val kind: Int) : TextWatcher {

    override fun afterTextChanged(text: Editable) {
        // Trimming first means a field holding only spaces counts as blank.
        val value = text.toString().trim()
        val prefs = activity.prefs
        when (kind) {
            0 -> putOrRemove("lanIface", value)
            // GamePrefs trims the name and keeps 15 characters.
            1 -> prefs.setPlayerName(value)
            else -> putOrRemove("relayAddress", value)
        }
    }

    private fun putOrRemove(key: String, value: String) {
        val editor = activity.prefs.prefs.edit()
        // Removing the key rather than storing an empty string lets readers fall back to their own
        // default.
        if (value.isEmpty()) editor.remove(key) else editor.putString(key, value)
        // apply writes asynchronously, so saving on every keystroke does not block the UI thread.
        editor.apply()
    }

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
}
