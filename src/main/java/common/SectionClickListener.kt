/*
 * Runs a settings-screen button click by kind: it checks a switch, shares logs, resets settings,
 * applies the automatic preset or opens the file browser. Kinds not listed fall through the when
 * and have no effect. The companion's two lists feed the log and reset actions.
 */
package common

import R.LogSharer
import android.content.Intent
import androidx.appcompat.widget.SwitchCompat
import com.mw2.recomp.FileBrowserActivity
import com.mw2.recomp.R
import com.mw2.recomp.SettingsActivity
import core.DebugLog
import android.view.View

/**
 * The settings screen's buttons, one [kind] each: 0 ask for log access (the same request as
 * turning its switch on), 1 show the logs with the share and copy choices, 5 put the screen's
 * settings back to their defaults, 7 take the automatic graphics preset, 9 pick a folder to
 * import mods from, 10 pick a driver folder. Kinds 2 (import entitlements), 3 (pick save),
 * 4 (open background), 6 (apply host tuning) and 8 (benchmark) hold no work: those buttons do
 * nothing.
 */
class SectionClickListener(val activity: SettingsActivity, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            // Setting isChecked fires the switch's change listener only when the state actually
            // changes, so a switch that is already on asks nothing.
            0 -> activity.findViewById<SwitchCompat>(R.id.logAccessSwitch).isChecked = true
            1 -> {
                // Each log is paired with its name and empty logs are dropped. When all of them
                // are empty, the dialog gets an empty string.
                val logs = LOG_NAMES.map { it to DebugLog.readLog(activity, it) }.filter { it.second.isNotEmpty() }
                // Logs are separated by blank lines, each under a header, for example "== game.log
                // ==" followed by its text.
                LogSharer.showShareDialog(activity, logs.joinToString("\n\n") { "== ${it.first} ==\n${it.second}" })
            }
            5 -> {
                val editor = activity.prefs.prefs.edit()
                for (key in SETTINGS_KEYS) editor.remove(key)
                editor.apply()
                // Started afresh on the same tab, every control shows its default again. A
                // recreated screen would restore its controls' old states, and their listeners
                // would store those again.
                val tab = activity.tabPanels.indexOfFirst { it.visibility == View.VISIBLE }
                // Copying the current intent keeps its other extras, and mw2.tab carries the tab
                // index to the new instance.
                activity.startActivity(Intent(activity.intent).putExtra("mw2.tab", tab))
                // finish closes the old instance, so only the fresh one remains.
                activity.finish()
            }
            7 -> {
                // Preset 0 is the automatic one, which follows what the device manages.
                activity.prefs.applyGraphicsPreset(0)
                // refreshValues redraws the sliders and labels from the preset just stored.
                activity.refreshValues()
            }
            // The file browser answers with the picked path (SettingsCallback 3 and 4).
            9 -> activity.modFolderLauncher.launch(Intent(activity, FileBrowserActivity::class.java))
            // Both kinds open the same browser; the launcher that receives the result decides what
            // the path is used for.
            10 -> activity.driverFolderLauncher.launch(Intent(activity, FileBrowserActivity::class.java))
        }
    }

    companion object {
        /** The logs the app and the game write in the files folder. */
        val LOG_NAMES = listOf("launcher.log", "game.log", "last-crash-launcher.txt", "last-crash-game.txt")

        /**
         * The preferences this screen edits. The game folder, the disc images and the driver
         * are setup, not settings, and stay.
         */
        val SETTINGS_KEYS = listOf(
            "resolutionScale", "renderScale", "scene", "sunShadows", "fpsLimit", "fpsCapFollowsScreen",
            "graphicsPreset", "graphicsCustom", "sharpening", "detailBias", "fov", "textureBudgetMB",
            "multisampling", "fillScreen", "showStats", "prewarmAllShaders", "asyncPipelines",
            "persistPipelineCache", "audio", "touchControls", "gamepad", "vibration", "lookInvert",
            "lookInvertX", "lookInvertY", "padInvertX", "touchLookDegreesPerCm", "touchLookVertical",
            "touchLookAiming", "tapToFire", "aimWhenFiring", "aimWhenFiringDelay", "floatingStick",
            "autoSprint", "gyroMode", "gyroSensitivity", "networkMode", "relayAddress", "lanAccept",
            "lanIface", "playerName", "liveSignIn", "voiceChat", "voicePushToTalk", "botCount",
            "botSkill", "botsAgainstPlayers", "unlockAllItems", "matchGravity", "matchSpeed",
            "matchJump", "matchUnlimitedSprint", "matchFallDamage", "mapVote", "updateCodeBattery",
        )
    }
}
