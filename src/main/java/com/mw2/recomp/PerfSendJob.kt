package com.mw2.recomp

import android.app.job.JobParameters
import android.app.job.JobService
import R.LogQueueStore
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Sends the queued performance statistics (LogQueueStore's queue.txt) when a network is up, and
 * empties the queue of what the server took. A failed send leaves the queue for the next try.
 */
class PerfSendJob : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val url = LogQueueStore.session ?: return false
        thread(isDaemon = true, name = "perf-send") {
            var retry = false
            try {
                val lines = synchronized(LogQueueStore.LOCK) { LogQueueStore.readQueue(applicationContext) }
                if (lines.isNotEmpty()) {
                    send(url, lines.joinToString("\n") { it.substringAfter('\t') })
                    LogQueueStore.removeFromQueue(applicationContext, lines)
                }
            } catch (e: IOException) {
                retry = true
            }
            jobFinished(params, retry)
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = true

    /** POSTs the reports, one JSON object a line; anything but a 2xx answer is a failure. */
    private fun send(url: String, body: String) {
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
}
