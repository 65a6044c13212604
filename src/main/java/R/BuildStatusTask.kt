/*
 * Runs one of three jobs picked by mode. Mode 0 runs a game library build, writes a timed text
 * report and posts the outcome. Mode 1 answers whether a build may keep going. Any other mode
 * looks for a newer release on GitHub and may show a changelog dialog. In mode 0 the task makes a
 * second instance in mode 1 and hands it to every FileStore.build pass as the continue check. It
 * also shares one ProgressCounters and one ordered map of step times across passes, and these feed
 * the report.
 */
package R

import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity
import android.os.Build
import android.os.SystemClock
import com.mw2.recomp.GameBuildService
import com.mw2.recomp.MainActivity
import org.json.JSONArray
import app.launcher.task.TaskRunnable
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.jvm.internal.Ref
import core.GameVariant as BuildFlavor
import core.BuildOutcome as GameBuildResult
import core.BuildSucceeded as BuildDone
import core.BuildInterrupted as BuildPaused
import core.BuildHalted as BuildWaiting
import core.BuildFailed
import R.GameBuilder as FileStore
import R.LapTracker as StepTimer

/**
 * Work for the build service and the main activity, picked by [mode]:
 * 0 runs the game build and writes its report, 1 tells whether the build may go on,
 * any other value looks for a newer release.
 */
class BuildStatusTask(val context: ContextWrapper, val byApp: Boolean, val mode: Int) : Function0<Any> {

    /**
     * Fixes mode to 1, so the object built here only answers the may-continue question.
     */
    constructor(byApp: Boolean, context: GameBuildService) : this(context, byApp, 1)

    companion object {
        /** Whether the home screen offers the build: this device and app can build the game libraries. */
        @JvmStatic
        fun canBuild(host: AppCompatActivity): Boolean = FileStore.isSupported(host)
    }

    /**
     * Returns a Boolean in mode 1 and Unit otherwise. The context must be a GameBuildService for
     * modes 0 and 1 and a MainActivity for any other mode, or the cast throws ClassCastException.
     */
    override fun invoke(): Any {
        return when (mode) {
            0 -> {
                val buildService = context as GameBuildService

                val appContext = buildService.applicationContext
                // Passed to each build pass so the builder can ask, through mode 1, whether to go
                // on.
                val mayContinue = BuildStatusTask(byApp, buildService)

                // LinkedHashMap keeps step names in the order they were first recorded, so the
                // report lists them in that order.
                val finishedItems = LinkedHashMap<String, Long>()

                val acc = ProgressCounters()
                // A running minimum has to start above any real reading so that the first sample
                // replaces it.
                acc.leastFreeMemoryMb = Long.MAX_VALUE

                val startTime = SystemClock.elapsedRealtime()
                val stopwatch = Ref.LongRef()
                // The same LongRef goes to every StepTimer, so its mark carries across build
                // passes instead of restarting with each one.
                stopwatch.element = startTime

                // Cleared first so that a reason left by an earlier run cannot turn this run's
                // stop into a waiting result.
                FileStore.waitReason = null

                val result: GameBuildResult = try {
                    val collectedAssets = HashSet<Any?>()

                    // Build again until a pass brings up no asset that was not handled yet
                    while (true) {
                        // Example: the first pass sees pending keys {a, b}, which the empty set
                        // does not contain, so it builds and records them. If the next pass still
                        // sees {a, b}, the loop breaks. If it also sees c, one more build runs. An
                        // empty pending list breaks at once and still yields BuildDone.
                        val keys = FileStore.pendingPackages(appContext).map { it.library }

                        if (collectedAssets.containsAll(keys)) {
                            break
                        }

                        FileStore.build(
                            appContext,
                            byApp,
                            mayContinue,
                            acc,
                            StepTimer(finishedItems, stopwatch),
                        )

                        collectedAssets.addAll(keys)
                    }
                    BuildDone
                } catch (err: BuildStoppedException) {
                    // A stop counts as waiting when the builder left a reason, and as paused when
                    // it did not.
                    val partial = FileStore.waitReason
                    if (partial != null) BuildWaiting(partial) else BuildPaused
                } catch (err: BuildWaitException) {
                    BuildWaiting(err.reason)
                } catch (err: BuildFailedException) {
                    // A null message becomes an empty failure text.
                    BuildFailed(err.message ?: "")
                } catch (err: Exception) {
                    // The catch order matters: the specific build exceptions are matched first,
                    // and anything else falls back to toString so the failure text is not blank.
                    val message = err.message ?: (err.toString())
                    BuildFailed(message)
                }

                // An IOException while writing the report is swallowed, so the status reset and
                // the result post below still run.
                try {
                    val reportFile = FileStore.reportFile(appContext)
                    var report = ""
                    report += "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}: "
                    report += when (result) {
                        is BuildDone -> "done"
                        is BuildPaused -> "paused"
                        is BuildWaiting -> "waiting (${result.reason.name.lowercase(Locale.ROOT)})"
                        is BuildFailed -> "failed: ${result.message}"
                    }
                    report += if (byApp) {
                        ", started by the app"
                    } else {
                        ", started by the player"
                    }
                    // Example: 83456 ms gives 83.456, which is printed as "83.5 s".
                    val elapsedSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000.0
                    report += ", ${"%.1f".format(elapsedSeconds)} s\n"

                    for ((taskName, taskMs) in finishedItems) {
                        // The step name is left-aligned in 28 columns and the time is
                        // right-aligned in 6. For example, 1234 ms prints as "   1.2 s".
                        report += "  ${"%-28s".format(taskName)} ${"%6.1f".format(taskMs / 1000.0)} s\n"
                    }
                    report += "  files compiled: ${acc.filesCompiled}; kept from the build before: ${acc.filesKept}\n"
                    // The compiler, memory, battery and thermal line appears only when
                    // maxCompilers is above zero.
                    if (acc.maxCompilers > 0) {
                        report += "  most compilers at once: ${acc.maxCompilers}; least free memory: ${acc.leastFreeMemoryMb} MB; "
                        report += "hottest battery: ${acc.hottestBattery} C; worst thermal status: ${acc.worstThermalStatus}\n"
                    }

                    // writeText replaces any report from an earlier run.
                    reportFile.writeText(report)
                } catch (ignored: IOException) {
                }

                // Status is reset after the report is written and before the result is posted.
                FileStore.status = StatusInfo()

                // Hands the outcome to the service's handler as a TaskRunnable with code 4.
                buildService.handler.post(
                    TaskRunnable(
                        buildService,
                        4,
                        result
                    )
                )
                Unit
            }
            1 -> {
                // Only builds started by the app consult isBuildAllowed. Builds started by the
                // player always go on.
                if (byApp) {
                    GameBuildResult.isBuildAllowed((context as GameBuildService).applicationContext)
                } else {
                    true
                }
            }
            else -> {
                val mainActivity = context as MainActivity
                var success = false
                // Any Throwable from the network, the JSON parsing or the package lookup is
                // swallowed, and success then stays false.
                try {
                    val url =
                        URL("https://api.github.com/repos/example-user/aw-recomp/releases?per_page=10")
                    (url.openConnection() as HttpURLConnection).apply {
                        // Connecting and reading each give up after 15 seconds.
                        connectTimeout = 15000
                        readTimeout = 15000
                        setRequestProperty("Accept", "application/vnd.github+json")
                    }.apply {
                        // A non-200 reply skips parsing, but disconnect still runs because it is
                        // chained after apply.
                        if (responseCode != 200) return@apply

                        val body = inputStream.bufferedReader().use { it.readText() }
                        val releases = JSONArray(body)
                        val isMw3 = BuildFlavor.isMw3
                        val isCod4 = BuildFlavor.isCod4
                        val isAw = BuildFlavor.isAw
                        val isMw2 = BuildFlavor.isMw2
                        val isMultiplayer =
                            mainActivity.defaultVariant == BuildFlavor.MULTIPLAYER
                        // The first true flag wins. For example, if both isMw3 and isAw are set,
                        // the slug is "mw3".
                        val targetApkSlug = when {
                            isMw3 -> "mw3"
                            isCod4 -> "cod4-recomp"
                            isAw -> "aw-recomp"
                            isMw2 -> "mw2-recomp"
                            isMultiplayer -> "multiplayer"
                            else -> "campaign"
                        }
                        val targetApkName = if (mainActivity.isTu6Build()) "tu6" else "tu0"

                        // Releases are checked in the order the API returns them. The first
                        // non-draft release with a matching asset decides the outcome, and the
                        // loop breaks after it whether or not that release is newer.
                        for (i in 0 until releases.length()) {
                            val rel = releases.getJSONObject(i)
                            if (rel.optBoolean("draft")) continue
                            val assets = rel.optJSONArray("assets") ?: continue

                            // The tu6 track takes assets naming tu6, the tu0 track those that don't
                            val hasBuild = (0 until assets.length()).any { j ->
                                val assetName = assets.getJSONObject(j).optString("name")
                                assetName.contains(targetApkSlug, ignoreCase = true) &&
                                    assetName.contains("tu6", ignoreCase = true) == (targetApkName == "tu6")
                            }
                            if (!hasBuild) continue

                            val tag = rel.optString("tag_name")
                            // The version code is read from a body line such as "APK versionCode:
                            // 1234", giving 1234. Without such a line, it comes from the tag
                            // through ReleaseVersions.
                            val prevVC =
                                Regex("APK versionCode:\\s*(\\d+)")
                                    .find(rel.optString("body"))
                                    ?.groupValues?.get(1)?.toIntOrNull()
                                    ?: ReleaseVersions.versionCodeFromTag(tag)

                            // The installed version code uses longVersionCode on API 28 and later
                            // and the deprecated versionCode below that.
                            val curVCInt = mainActivity.packageManager.getPackageInfo(
                                mainActivity.packageName,
                                0
                            ).let { pi ->
                                if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode.toInt() else @Suppress(
                                    "DEPRECATION"
                                ) pi.versionCode
                            }

                            // The dialog is offered only for a newer version code, a non-empty
                            // tag, and a tag that differs from the one stored as seenUpdateTag.
                            if (prevVC > curVCInt
                                && tag.isNotEmpty()
                                && tag != (mainActivity.prefs.prefs.getString("seenUpdateTag", "") ?: "")
                            ) {
                                val assetUrl = rel.optString("html_url")
                                // The download needs an asset ending in .apk that has the same
                                // slug and follows the same tu6 rule. If there is none,
                                // downloadUrl is an empty string.
                                val apk = (0 until assets.length())
                                    .map { assets.getJSONObject(it) }
                                    .firstOrNull { asset ->
                                        val buildName = asset.optString("name")
                                        buildName.endsWith(".apk", ignoreCase = true) &&
                                            buildName.contains(targetApkSlug, ignoreCase = true) &&
                                            buildName.contains("tu6", ignoreCase = true) == (targetApkName == "tu6")
                                    }
                                val downloadUrl = apk?.optString("browser_download_url") ?: ""
                                val releaseNotes = rel.optString("body")
                                try {
                                    // A Throwable from posting the dialog is swallowed, and
                                    // success is still set.
                                    mainActivity.runOnUiThread(
                                        ChangelogDialogRunner(
                                            mainActivity,
                                            tag,
                                            assetUrl,
                                            downloadUrl,
                                            releaseNotes,
                                            curVCInt,
                                            prevVC
                                        )
                                    )
                                } catch (_: Throwable) {
                                }
                                success = true
                            }
                            break
                        }
                    }.disconnect()
                } catch (_: Throwable) {
                }
                // When the app started the check and no dialog was offered, the main activity gets
                // a MainActivityRunnable with code 1 instead.
                if (byApp && !success) {
                    mainActivity.runOnUiThread(MainActivityRunnable(mainActivity, 1))
                }
                Unit
            }
        }
    }
}
