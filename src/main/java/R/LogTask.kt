/*
 * Runs one of two background jobs as a function object, chosen by the constructor that built it.
 * The camo-pack form reads all bytes from one content URI in a list. The MainActivity form with
 * mode 1 turns a finished session's current.txt stats into a queued report and makes sure a send
 * job is scheduled. Any other mode may post a UI task to the activity. The work blocks on I/O and
 * may sleep for three seconds, which would stall the UI if invoked on the main thread.
 */
package R

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.text.format.DateUtils
import com.mw2.recomp.CamoPacksActivity
import com.mw2.recomp.MainActivity
import com.mw2.recomp.PerfSendJob
import app.launcher.task.TaskRunnable
import R.LogQueueStore as PerfStats
import java.io.File

/**
 * kind records which constructor ran (0 for the URI read, 1 for the MainActivity work) and decides
 * how context and payload are cast in invoke; index is a list position for kind 0 and a mode for
 * kind 1.
 */
class LogTask : () -> Any {
    @JvmField
    val kind: Int

    @JvmField
    val index: Int

    @JvmField
    val context: Context

    @JvmField
    val payload: Any

    constructor(mode: Int, context: Context, activity: MainActivity) {
        kind = 1
        index = mode
        this.context = context
        payload = activity
    }

    constructor(context: CamoPacksActivity, uris: List<Uri>, index: Int) {
        kind = 0
        this.context = context
        payload = uris
        this.index = index
    }

    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                val localContext = context as CamoPacksActivity
                val localUris = payload as List<*>
                // Returns the file as a ByteArray; a null stream from the resolver throws here, as
                // does an index outside the list.
                localContext.contentResolver.openInputStream(localUris[index] as Uri)!!.use { input ->
                    input.readBytes()
                }
            }
            else -> {
                val activity = payload as MainActivity
                if (index == 1) {
                    // Give a still running session a moment to finish its stats file
                    if (File(PerfStats.dir(context), "current.txt").isFile && PerfStats.isSessionActive(context)) {
                        // This is a single wait, not a loop: if the session is still active
                        // afterwards, the file is left for a later run.
                        Thread.sleep(3000L)
                    }
                    val now = System.currentTimeMillis()
                    // Locking on the store object serializes the read, delete and re-queue with
                    // any other code that locks the same object, so one stats file cannot be
                    // turned into two reports.
                    synchronized(PerfStats) {
                        val currentFile = File(PerfStats.dir(context), "current.txt")
                        if (currentFile.isFile && !PerfStats.isSessionActive(context)) {
                            val currentEntries = try {
                                currentFile.readText(Charsets.UTF_8)
                                    .lineSequence()
                                    .map { LineMapper(12).invoke(it) as Pair<String, String> }
                                    .toMap()
                            } catch (e: Throwable) {
                                // An unreadable or malformed file yields an empty map, and the
                                // file is still deleted below, so its stats are discarded rather
                                // than retried.
                                emptyMap()
                            }
                            currentFile.delete()

                            if (PerfStats.isEnabled(context)) {
                                val pending = PerfReport.format(
                                    PerfStats.sessionInfo(context, now),
                                    PerfStats.buildInfo(),
                                    currentEntries,
                                )
                                if (pending != null) {
                                    // Queue lines are "<day number>\t<report>"
                                    val queue = (PerfStats.readQueue(context) + "${now / DateUtils.DAY_IN_MILLIS}\t${pending}").takeLast(
                                        20,
                                    )
                                    File(PerfStats.dir(context), "queue.txt").writeText(queue.joinToString("\n"))
                                }
                            }
                        }
                    }
                    // Scheduling happens whether or not a report was queued, as long as no send
                    // job is already pending; the job runs once any network connection is
                    // available.
                    if (!PerfStats.isJobPending(context)) {
                        val job = JobInfo.Builder(
                            20550,
                            ComponentName(context, PerfSendJob::class.java),
                        )
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .build()
                        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                        scheduler.schedule(job)
                    }
                } else if (PerfStats.shouldPrompt(6, context, false)) {
                    activity.runOnUiThread(TaskRunnable(activity, 7, context))
                }
                Unit
            }
        }
    }
}
