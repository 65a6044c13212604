package R

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.text.format.DateUtils
import com.mw2.recomp.PerfSendJob
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The performance statistics of finished game sessions: the game writes current.txt in [dir]
 * while it records, LogTask turns a finished session into a line of queue.txt, and PerfSendJob
 * sends the queue to [reportUrl]. The player's choice is the "choice" int of the "perf" prefs:
 * 0 not asked yet, 1 send, 2 never.
 */
object LogQueueStore {
    /** Guards queue.txt and current.txt. */
    @JvmField
    val LOCK: Any = this

    /** The job that sends the queue. */
    const val JOB_ID = 20550

    /**
     * Where the statistics are sent. Null in a build that sends none, and then the home screen
     * neither prompts nor queues.
     */
    @JvmStatic
    val reportUrl: String? = "https://stats.example/perf/reports"

    /** The server's host, as the settings screen names where the statistics go. */
    @JvmStatic
    val sourceName: String
        get() = reportUrl?.let { java.net.URI(it).host } ?: ""

    /**
     * POSTs [body] (the reports, one JSON object a line) to [url]; anything but a 2xx answer is a
     * failure.
     */
    @Throws(IOException::class)
    fun post(url: String, body: String) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-ndjson; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("the statistics server answered $code")
        } finally {
            connection.disconnect()
        }
    }

    @JvmStatic
    fun dir(context: Context): File = File(context.filesDir, "perf").apply { mkdirs() }

    private fun prefs(context: Context) = context.getSharedPreferences("perf", Context.MODE_PRIVATE)

    /** Whether the player agreed to send statistics. */
    @JvmStatic
    fun isEnabled(context: Context): Boolean = prefs(context).getInt("choice", 0) == 1

    /** Stores the player's answer; saying no also drops what is queued. */
    @JvmStatic
    fun setEnabled(context: Context, enabled: Boolean) {
        synchronized(LOCK) {
            prefs(context).edit().putInt("choice", if (enabled) 1 else 2).apply()
            if (!enabled) File(dir(context), "queue.txt").delete()
        }
    }

    /**
     * Whether a game session is still recording: the game rewrites current.txt every 10 s, so a
     * file older than 15 s belongs to a session that has ended.
     */
    @JvmStatic
    fun isSessionActive(context: Context): Boolean {
        val current = File(dir(context), "current.txt")
        return current.isFile && System.currentTimeMillis() - current.lastModified() < 15_000L
    }

    /** What a report tells about the device and the app, taken at [now]. */
    @JvmStatic
    fun sessionInfo(context: Context, now: Long): Map<String, String> {
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        return linkedMapOf(
            "day" to (now / DateUtils.DAY_IN_MILLIS).toString(),
            "device" to "${Build.MANUFACTURER} ${Build.MODEL}",
            "soc" to if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else Build.HARDWARE,
            "android" to Build.VERSION.RELEASE,
            "app_version" to version,
        )
    }

    /** The build of the launcher and game libraries, as the home screen's footer shows it. */
    @JvmStatic
    fun buildInfo(): Map<String, String> = linkedMapOf("build" to "e1068a5", "build_date" to "2026-11-29")

    /** The queued lines, "<day number>\t<report>", oldest first. */
    @JvmStatic
    fun readQueue(context: Context): List<String> {
        val queue = File(dir(context), "queue.txt")
        if (!queue.isFile) return emptyList()
        return queue.readLines().filter { it.isNotBlank() }
    }

    /** Drops the given lines from the queue, once they have been sent. */
    @JvmStatic
    fun removeFromQueue(context: Context, sent: Collection<String>) {
        synchronized(LOCK) {
            val rest = readQueue(context) - sent.toSet()
            val queue = File(dir(context), "queue.txt")
            if (rest.isEmpty()) queue.delete() else queue.writeText(rest.joinToString("\n"))
        }
    }

    @JvmStatic
    fun isJobPending(context: Context): Boolean =
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(JOB_ID) != null

    /**
     * Whether to ask the player about sending statistics: not while an answer is stored, and
     * only after a game was played for a while (the "played" marker). An answered prompt of
     * [version] is not asked again unless [again].
     */
    @JvmStatic
    fun shouldPrompt(version: Int, context: Context, again: Boolean): Boolean {
        if (reportUrl == null || prefs(context).getInt("choice", 0) != 0) return false
        if (!File(dir(context), "played").isFile) return false
        return again || prefs(context).getInt("prompted", 0) < version
    }

    /** Records that the prompt of [version] was answered (Send or Never). */
    @JvmStatic
    fun markPrompted(context: Context, version: Int) {
        prefs(context).edit().putInt("prompted", version).apply()
    }

    /** Sends the queue now, through the send job, when there is something to send. */
    @JvmStatic
    fun flush(context: Context) {
        if (reportUrl == null || readQueue(context).isEmpty() || isJobPending(context)) return
        val job = JobInfo.Builder(JOB_ID, ComponentName(context, PerfSendJob::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
    }
}
