/*
 * Shared preferences named game-build carry a build request between the screens that ask for one
 * and the service that runs it. start writes the flags before launching the service, so the
 * service finds the new request. clearPending resets the automatic and paused marks, so later
 * builds count as the player's. The battery gate, the target list and the end notice each need
 * only a Context, and any caller can use them.
 */
package core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.mw2.recomp.BuildActivity
import com.mw2.recomp.GameBuildService
import com.mw2.recomp.R
import R.GameBuilder
import R.GamePrefs

/**
 * How a run of the game build ended (R.BuildStatusTask mode 0 posts it to the service's finish,
 * app.launcher.task.TaskRunnable kind 4), and the build's start, end notice and background policy.
 */
sealed class BuildOutcome {
    companion object {
        /** The "game-build" prefs: wanted, paused, stopped, automatic and error. */
        private const val PREFS = "game-build"

        /** The channel of the build's notifications. */
        const val CHANNEL = "mw2-build"

        /** The id of the notice posted when a build ends. */
        const val DONE_ID = 19801

        /**
         * Asks for a build and starts the service that runs it. [automatic] marks a build the app
         * started by itself, which then keeps to the player's background-build setting.
         */
        @JvmStatic
        fun start(context: Context, automatic: Boolean) {
            // apply updates the in-memory prefs at once and writes to disk later, so a reader in
            // this process already sees the new flags. error is cleared so a message from an
            // earlier run does not carry over.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("wanted", true)
                .putBoolean("automatic", automatic)
                .putBoolean("paused", false)
                .putString("error", "")
                .apply()
            // startForegroundService requires the started service to call startForeground soon
            // after; that step is the service's own.
            context.startForegroundService(Intent(context, GameBuildService::class.java))
        }

        /**
         * Whether a build the app started may go on now: the "updateCodeBattery" setting is 1000
         * for always, 0 for never, 101 for only while charging, else the battery percent below
         * which it waits for the charger.
         */
        @JvmStatic
        fun isBuildAllowed(context: Context): Boolean {
            // Default 30: with no setting saved, an unplugged device builds only from 30 percent
            // battery up.
            val threshold = GamePrefs(context).prefs.getInt("updateCodeBattery", 30)
            if (threshold >= 1000) return true
            if (threshold <= 0) return false
            // A null receiver only reads the last battery broadcast.
            val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                ?: return false
            // Any nonzero plugged value counts as charging. So the 101 setting passes here, and
            // fails below because it is over 100.
            if (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) return true
            val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            // Example: level 45 of scale 100 with threshold 30 gives 45 >= 30, allowed; level 20
            // of scale 50 is 40 percent. Integer division rounds down, so 29.9 percent reads as
            // 29. A missing level (-1) or a zero scale refuses the build.
            return threshold <= 100 && level >= 0 && scale > 0 && level * 100 / scale >= threshold
        }

        /**
         * The libraries the next build would make: how many, and their names (each with no
         * library built against the kit's statement).
         */
        @JvmStatic
        fun targetBuild(context: Context): Pair<Int, List<String>> {
            // Each pending package gives its library name. The count is the list's size, returned
            // alongside it for callers that want both.
            val names = GameBuilder.pendingPackages(context).map { it.library }
            return Pair(names.size, names)
        }

        /** Forgets the app's own pending build: the next one is the player's. */
        @JvmStatic
        fun clearPending(context: Context) {
            // wanted is left untouched, so a requested build stays requested; only the automatic
            // and paused marks are dropped.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("automatic", false)
                .putBoolean("paused", false)
                .apply()
        }

        /** Posts the notice that the build ended with [message]; tapping it opens the build screen. */
        @JvmStatic
        fun notifyDone(context: Context, message: String) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not reset settings the user changed,
            // so this runs safely on every notice.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.build_title), NotificationManager.IMPORTANCE_LOW))
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the build
            // screen. Recent Android versions require a mutability flag, and FLAG_IMMUTABLE fills
            // that need.
            val open = PendingIntent.getActivity(context, 0, Intent(context, BuildActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            // Posting with the same DONE_ID replaces an earlier end notice instead of adding a
            // second one. Auto-cancel removes it once tapped.
            manager.notify(DONE_ID, Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.build_title))
                .setContentText(message)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build())
        }
    }
}

/** Every library the kit lists is built and in place. */
object BuildSucceeded : BuildOutcome()

/** A step failed with [message], which the build screen shows with the report's path. */
class BuildFailed(@JvmField val message: String) : BuildOutcome()

/** A build the app started stopped early, for [reason]. */
class BuildHalted(@JvmField val reason: HaltReason) : BuildOutcome()

/** The build was cancelled: paused by the player, or ended by the system. */
object BuildInterrupted : BuildOutcome()

/**
 * Why a build the app started stopped early. The order is the one the service's finish reads:
 * the first waits for the player's background-build setting to allow it again, the other two end
 * the app's builds until the player or an app update asks again.
 */
enum class HaltReason {
    /** The battery is below the level the player allows background builds at. */
    NOT_ALLOWED,

    /** The build tools are not installed, or are not the ones the build kit was made for. */
    NO_TOOLCHAIN,

    /** The game's executables are not in the build folder: no disc was picked. */
    NO_EXECUTABLES,
}
