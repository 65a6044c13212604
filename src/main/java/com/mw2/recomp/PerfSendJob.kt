package com.mw2.recomp

import android.app.job.JobParameters
import android.app.job.JobService
import R.LogQueueStore
import kotlin.concurrent.thread

/**
 * Sends the queued performance statistics (LogQueueStore's queue.txt) when a network is up, and
 * empties the queue of what the server took. A failed send leaves the queue for the next try.
 */
class PerfSendJob : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val url = LogQueueStore.reportUrl ?: return false
        thread(isDaemon = true, name = "perf-send") {
            var retry = false
            try {
                val lines = synchronized(LogQueueStore.LOCK) { LogQueueStore.readQueue(applicationContext) }
                if (lines.isNotEmpty()) {
                    LogQueueStore.post(url, lines.joinToString("\n") { it.substringAfter('\t') })
                    LogQueueStore.removeFromQueue(applicationContext, lines)
                }
            } catch (e: Exception) {
                // Any failure still finishes the job below; the queue stays for the next try.
                retry = true
            }
            jobFinished(params, retry)
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = true
}
