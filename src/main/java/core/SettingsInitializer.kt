/*
 * Clamps the stored bot count and bot skill at start. migrate writes a key back only when its
 * stored value is outside its range, and all writes go through one editor.
 */
package core

import android.content.Context
import R.GamePrefs

/**
 * Brings stored settings into the ranges this version accepts, at start, so that what is stored
 * is what the screens show: a bot count from a build that allowed more bots, a skill out of range.
 */
class SettingsInitializer(@JvmField val context: Context) {
    fun migrate(prefs: GamePrefs) {
        val stored = prefs.prefs
        val editor = stored.edit()
        var changed = false
        if (stored.getInt("botCount", 0) !in 0..GamePrefs.MAX_BOT_COUNT) {
            editor.putInt("botCount", stored.getInt("botCount", 0).coerceIn(0, GamePrefs.MAX_BOT_COUNT))
            changed = true
        }
        if (stored.getInt("botSkill", 0) !in 0..3) {
            editor.putInt("botSkill", stored.getInt("botSkill", 0).coerceIn(0, 3))
            changed = true
        }
        // apply runs only when something changed. A missing key reads as 0, which is in range, so
        // nothing is written for it.
        if (changed) editor.apply()
    }
}
