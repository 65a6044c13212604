/*
 * Serves as both an activity-result callback and a plain function for the settings screen, with
 * kind choosing the branch on each side. onActivityResult handles the file browser's picks and the
 * microphone permission answer. invoke hands value to handle, which stores a preference or returns
 * a display name. A kind that belongs to one side does nothing when called through the other.
 */
package common

import R.GameInstaller
import android.app.Activity
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.SwitchCompat
import app.backdrop.DriverInstaller
import app.launcher.task.TaskRunnable
import com.mw2.recomp.R
import com.mw2.recomp.SettingsActivity
import java.io.File

/**
 * The settings screen's other callbacks, one [kind] each. As an activity result: 3 a folder
 * picked in the file browser to import mods from, 4 a driver folder picked in the file browser,
 * 5 the microphone permission answer. As a function: 0, 7, 8, 10, 11, 12 store a switch, 1 and 2
 * store a host tuning value, 6 turns a disc image path into the name shown for it. [T] is the
 * function's result type, and the result type of the activity result.
 */
class SettingsCallback<T>(val activity: SettingsActivity, val kind: Int) : (Any?) -> T, ActivityResultCallback<T> {

    override fun onActivityResult(result: T) {
        when (kind) {
            // A cancelled pick yields null, so no thread starts.
            3 -> pickedPath(result as ActivityResult)?.let { path ->
                // The copy runs off the UI thread; TaskRunnable 8 posts its result dialog back.
                Thread(TaskRunnable(activity, 8, File(path))).start()
            }
            4 -> pickedPath(result as ActivityResult)?.let { path ->
                val prefs = activity.prefs
                // The picked path is stored even when the folder holds no driver package.
                prefs.setDriverDirectory(path)
                // A folder with a driver package's meta.json names its library; any other
                // folder leaves the library to the game's own search.
                prefs.setDriverLibrary(DriverInstaller.readDriverMeta(File(path))?.libraryName ?: "")
                // As with the radio choice, a picked folder counts as the player's driver choice.
                prefs.setDriverChoiceMade(true)
                // refreshValues redraws the screen from the new driver settings.
                activity.refreshValues()
            }
            // Only an explicit false turns the switch off; a granted permission leaves it as it
            // is.
            5 -> if (result == false) {
                // The stored flag stays; the switch shows off because the game cannot use the
                // microphone without the permission.
                activity.findViewById<SwitchCompat>(R.id.voiceChatSwitch).isChecked = false
                Toast.makeText(activity, R.string.voice_permission_denied, Toast.LENGTH_LONG).show()
            }
        }
    }

    /** The "path" extra the file browser returns with RESULT_OK, or null when it was cancelled. */
    private fun pickedPath(result: ActivityResult): String? =
        if (result.resultCode == Activity.RESULT_OK) result.data?.getStringExtra("path") else null

    /**
     * T must match the kind: the display name's type for kind 6, and Unit for the storing kinds.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): T = handle(value) as T

    private fun handle(value: Any?): Any {
        val prefs = activity.prefs.prefs
        when (kind) {
            0 -> prefs.edit().putBoolean("mapVote", value as Boolean).apply()
            // The host tuning bars hand over the chosen value itself, not its position.
            1 -> prefs.edit().putInt("matchGravity", value as Int).apply()
            2 -> prefs.edit().putInt("matchSpeed", value as Int).apply()
            // Kind 6 is the only branch that returns a value; the others fall through to Unit.
            6 -> return GameInstaller.displayName(activity, value as String)
            7 -> prefs.edit().putBoolean("showStats", value as Boolean).apply()
            8 -> prefs.edit().putBoolean("fillScreen", value as Boolean).apply()
            10 -> prefs.edit().putBoolean("audio", value as Boolean).apply()
            11 -> prefs.edit().putBoolean("touchControls", value as Boolean).apply()
            12 -> prefs.edit().putBoolean("gamepad", value as Boolean).apply()
        }
        // Unknown kinds and result-only kinds reach this point without writing anything.
        return Unit
    }
}
