/*
 * Routes every settings switch, slider and label callback through one function type: invoke calls
 * handle, which branches on kind to write a preference or build a label. Storing kinds write with
 * apply and return Unit, while label kinds return the formatted text early. Two helpers turn
 * progress into values, lookPercent for the look sensitivities and gyroFactor for the gyro
 * sensitivity. Because a label kind and its storing kind call the same helper, the shown value and
 * the stored value always agree.
 */
package common

import android.Manifest
import android.content.pm.PackageManager
import com.mw2.recomp.R
import com.mw2.recomp.SettingsActivity
import kotlin.math.roundToInt

/**
 * The settings screen's switch, slider and label callbacks, one [kind] each. Switch kinds take a
 * Boolean and store it, slider kinds take the bar's progress and store the value it stands for,
 * label kinds turn a progress into the text shown beside the bar. [T] is the callback's result
 * type: Unit for the storing kinds, CharSequence for the label kinds (11, 13, 18, 24).
 */
class SettingValueListener<T>(val activity: SettingsActivity, val kind: Int) : (Any?) -> T {

    /**
     * The cast is not checked at runtime, so the caller's T must match the kind: CharSequence for
     * the label kinds and Unit for the rest.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): T = handle(value) as T

    private fun handle(value: Any?): Any {
        val prefs = activity.prefs.prefs
        when (kind) {
            // Each branch casts value to the type its control hands over, and a wrong type throws
            // ClassCastException.
            0 -> prefs.edit().putBoolean("lanAccept", value as Boolean).apply()
            1 -> prefs.edit().putBoolean("multisampling", value as Boolean).apply()
            2 -> prefs.edit().putBoolean("liveSignIn", value as Boolean).apply()
            3 -> {
                prefs.edit().putBoolean("voiceChat", value as Boolean).apply()
                // The flag is stored first; the microphone is asked for only when it is not
                // granted yet, and a refusal turns the switch back off (SettingsCallback 5).
                if (value && activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    activity.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
            4 -> prefs.edit().putBoolean("voicePushToTalk", value as Boolean).apply()
            5 -> prefs.edit().putBoolean("vibration", value as Boolean).apply()
            // The host tuning bar hands over the chosen value itself, not its position.
            6 -> prefs.edit().putInt("matchJump", value as Int).apply()
            7 -> prefs.edit().putBoolean("lookInvertX", value as Boolean).apply()
            8 -> prefs.edit().putBoolean("lookInvertY", value as Boolean).apply()
            9 -> prefs.edit().putBoolean("prewarmAllShaders", value as Boolean).apply()
            10 -> prefs.edit().putBoolean("padInvertX", value as Boolean).apply()
            // Kinds 11 and 13 label the bars that kinds 12 and 14 store, using the same percent.
            11 -> return activity.getString(R.string.settings_look_vertical, lookPercent(value as Int))
            13 -> return activity.getString(R.string.settings_look_aiming, lookPercent(value as Int))
            // 5 percent steps from 25: progress 15 is 1.0, the top step 35 is 2.0.
            12 -> prefs.edit().putFloat("touchLookVertical", lookPercent(value as Int) / 100.0f).apply()
            14 -> prefs.edit().putFloat("touchLookAiming", lookPercent(value as Int) / 100.0f).apply()
            15 -> prefs.edit().putBoolean("matchUnlimitedSprint", value as Boolean).apply()
            16 -> prefs.edit().putBoolean("tapToFire", value as Boolean).apply()
            17 -> prefs.edit().putBoolean("aimWhenFiring", value as Boolean).apply()
            // Labels the aim delay with the same 50 ms step that kind 20 stores: progress 4 shows
            // 200 ms.
            18 -> return activity.getString(R.string.settings_value_ms, (value as Int) * 50)
            19 -> prefs.edit().putBoolean("asyncPipelines", value as Boolean).apply()
            // 50 ms per step; GamePrefs reads the delay back within 0..500.
            20 -> prefs.edit().putInt("aimWhenFiringDelay", ((value as Int) * 50).coerceIn(0, 500)).apply()
            21 -> prefs.edit().putBoolean("floatingStick", value as Boolean).apply()
            22 -> prefs.edit().putBoolean("autoSprint", value as Boolean).apply()
            // Modes outside 0..2 are clamped, so 5 stores 2.
            23 -> prefs.edit().putInt("gyroMode", (value as Int).coerceIn(0, 2)).apply()
            // Quarter steps: progress 0 is 0.25, 3 is 1.0 and 15 is 4.0.
            24 -> return activity.getString(R.string.settings_value_factor, gyroFactor(value as Int))
            25 -> prefs.edit().putBoolean("matchFallDamage", value as Boolean).apply()
            // Stores the same rounded factor that kind 24 shows.
            26 -> prefs.edit().putFloat("gyroSensitivity", gyroFactor(value as Int)).apply()
            27 -> prefs.edit().putBoolean("persistPipelineCache", value as Boolean).apply()
            28 -> prefs.edit().putBoolean("botsAgainstPlayers", value as Boolean).apply()
            29 -> prefs.edit().putBoolean("unlockAllItems", value as Boolean).apply()
        }
        // Unknown kinds also reach this point and write nothing.
        return Unit
    }

    /**
     * Progress 0 gives 25 percent and each step adds 5, so progress 15 shows 100 percent.
     */
    private fun lookPercent(progress: Int): Int = progress * 5 + 25

    /**
     * Rounds to two decimals: progress 4 gives 5 / 4 = 1.25, and progress 1 gives 0.5.
     */
    private fun gyroFactor(progress: Int): Float = ((progress + 1) / 4.0f * 100.0f).roundToInt() / 100.0f
}
