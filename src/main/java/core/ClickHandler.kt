/*
 * Dispatches the build screen's three buttons by kind. The first two hand a picker intent to
 * launchers whose results the activity receives. The third toggles the build through the
 * game-build prefs and GameBuilder.
 */
package core

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import com.mw2.recomp.BuildActivity
import com.mw2.recomp.FileBrowserActivity
import R.GameBuilder

/**
 * The build screen's buttons, picked by [kind]: 0 picks the disc image or executable with the
 * system's document picker, 1 with the app's file browser, 2 starts the build, or pauses the one
 * that runs.
 */
class ClickHandler(@JvmField val activity: BuildActivity, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> activity.pickLauncher.launch(
                Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"))
            1 -> activity.browseLauncher.launch(Intent(activity, FileBrowserActivity::class.java))
            else -> {
                val prefs = activity.getSharedPreferences("game-build", Context.MODE_PRIVATE)
                // One button both pauses and starts; GameBuilder's running status picks which.
                if (GameBuilder.status.running) {
                    // Saved before the tools are stopped, so the stop is taken as a pause.
                    prefs.edit().putBoolean("paused", true).apply()
                    GameBuilder.cancelBuilds()
                } else if (Build.VERSION.SDK_INT >= 33 && !prefs.getBoolean("wanted", false) &&
                    activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The build starts once the question is answered (R.BuildState.refresh).
                    activity.beginLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    // false marks the build as the player's own, so the background-build battery
                    // setting does not hold it back.
                    BuildOutcome.start(activity, false)
                }
            }
        }
    }
}
