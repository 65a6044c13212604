/*
 * Background jobs, run by invoking an instance that carries a context, a kind and an argument; the
 * context is cast to the screen or service the kind belongs to. Results that touch the UI are
 * posted back through the add-ons screen's handler or runOnUiThread. The build kind reads the
 * "game-build" preferences (stopped, wanted, paused, automatic) to choose between resuming a
 * build, starting one, or scheduling a charger job.
 */
package core

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.mw2.recomp.ChargerJob
import com.mw2.recomp.BackdropView
import com.mw2.recomp.DlcActivity
import com.mw2.recomp.MainActivity
import R.ContentManager
import R.GameBuilder
import app.launcher.task.TaskRunnable
import R.LogQueueStore
import R.SettingsToggleTask
import androidx.appcompat.widget.SwitchCompat
import com.mw2.recomp.SettingsActivity
import java.io.File
import java.io.IOException

/**
 * Work run on a background thread, picked by [kind]:
 * 3 tells the job scheduler that ChargerJob's work ([arg], its JobParameters) is done;
 * 6 runs the add-ons screen's copy ([arg], giving the message to show) and posts the message to it;
 * 9 is the automatic game build: it resumes a build that was asked for, or starts one by itself
 * when the kit has libraries to (re)build and everything for it is in place, then runs [arg];
 * 11 loads the disc art of the game folder [arg] into the home screen's backdrop;
 * 14 checks that the statistics server answers before the settings screen's switch ([arg]) turns on.
 */
class PerfHealthAction(
    @JvmField val context: Context,
    @JvmField val kind: Int,
    @JvmField val arg: Any?,
) : () -> Unit {
    /** A kind that needs nothing but the context. */
    constructor(context: Context, kind: Int) : this(context, kind, null)

    override fun invoke() {
        when (kind) {
            // wantsReschedule is false, so the scheduler does not run this job again.
            3 -> (context as JobService).jobFinished(arg as JobParameters, false)
            6 -> {
                val activity = context as DlcActivity
                @Suppress("UNCHECKED_CAST")
                val message = try {
                    (arg as () -> Any?).invoke().toString()
                } catch (e: Exception) {
                    e.message ?: e.toString()
                }
                activity.handler.post(TaskRunnable(activity, 2, message))
            }
            9 -> {
                try {
                    startAutomaticBuild()
                } finally {
                    @Suppress("UNCHECKED_CAST")
                    (arg as () -> Any?).invoke()
                }
            }
            11 -> BackdropView.loadArt(context as MainActivity, arg as File)
            14 -> {
                // The statistics switch turned on (R.ActionCallback 1): it stays on only when the
                // statistics server answers; SettingsToggleTask stores or undoes the choice.
                val activity = context as SettingsActivity
                activity.runOnUiThread(SettingsToggleTask(statsServerAnswers(), activity, arg as SwitchCompat))
            }
            else -> throw IllegalArgumentException("no background action of kind $kind")
        }
    }

    /**
     * A build asked for, not paused and not running (the process ended under it, or it halted) goes
     * on: the player's at once, the app's as below. Else, when the kit has libraries without a
     * current build and a build can start, the app starts one if the player's background-build
     * setting allows it now, or waits for the charger.
     */
    private fun startAutomaticBuild() {
        // Traces: wanted with automatic false starts the player's build at once. Wanted with
        // automatic true, or nothing wanted but libraries pending and a build possible, starts one
        // when allowed and otherwise waits for the charger.
        val prefs = context.getSharedPreferences("game-build", Context.MODE_PRIVATE)
        // Stopped after an automatic build failed or halted: only the player or an app update
        // clears it.
        if (prefs.getBoolean("stopped", false) || GameBuilder.status.running) return
        if (prefs.getBoolean("wanted", false)) {
            // A build the player paused waits for the player; one the player asked for goes on, one
            // the app started keeps to the background-build setting below.
            if (prefs.getBoolean("paused", false)) return
            // The player's own build starts with false and does not consult the background-build
            // setting.
            if (!prefs.getBoolean("automatic", false)) return BuildOutcome.start(context, false)
        } else if (GameBuilder.pendingPackages(context).isEmpty() || !ContentManager.canBuild(context)) return
        // A resumed automatic build and a new one both reach here; when not allowed now, a charger
        // job makes the check later.
        if (BuildOutcome.isBuildAllowed(context)) {
            BuildOutcome.start(context, true)
        } else {
            waitForCharger(context)
        }
    }

    /** Whether LogQueueStore's server takes an empty upload, as PerfSendJob sends them (a 2xx answer). */
    private fun statsServerAnswers(): Boolean {
        // No report URL means no answer.
        val url = LogQueueStore.reportUrl ?: return false
        return try {
            LogQueueStore.post(url, "")
            true
        } catch (e: IOException) {
            false
        }
    }

    companion object {
        /** The job that looks again once the device is on the charger. */
        const val CHARGER_JOB = 19802

        /** Schedules [CHARGER_JOB]: ChargerJob runs the automatic build's check once the device charges. */
        @JvmStatic
        fun waitForCharger(context: Context) {
            // Scheduling under a fixed id replaces any pending job with that id, so repeated calls
            // leave one waiting job.
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            scheduler.schedule(JobInfo.Builder(CHARGER_JOB, ComponentName(context, ChargerJob::class.java))
                .setRequiresCharging(true)
                .build())
        }
    }
}
