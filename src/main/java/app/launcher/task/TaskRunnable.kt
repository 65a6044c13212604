/*
 * Runs one of fourteen launcher jobs chosen by an integer id, casting the untyped target and
 * payload to whatever that job needs. Some jobs do blocking file or network work and then post a
 * new TaskRunnable back through runOnUiThread. The archive import (8) ends by posting id 12 to
 * show its result, and the storage scan (10) posts id 11 to put its summary into a TextView. The
 * camo fetch (1) hands its log and dialog to LogDialogTask instead. The remaining ids change
 * views, activity fields, service state or preferences directly.
 */
package app.launcher.task

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mw2.recomp.CamoPacksActivity
import com.mw2.recomp.DlcActivity
import com.mw2.recomp.GameActivity
import com.mw2.recomp.GameBuildService
import com.mw2.recomp.MainActivity
import com.mw2.recomp.R
import com.mw2.recomp.SettingsActivity
import com.mw2.recomp.SetupActivity
import core.ActivityFunction
import core.BuildFailed
import core.BuildHalted
import core.BuildInterrupted
import core.BuildOutcome
import core.BuildSucceeded
import androidx.appcompat.app.AlertDialog
import core.SetupStage
import core.GameVariant
import R.SortKeyComparator
import core.PerfPrompt
import R.OptionMenu
import R.GameStatus
import R.LogDialogTask
import H.PayloadHolder
import java.io.File
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.zip.ZipFile

/**
 * target and payload carry no type, and each task casts them to the class it expects, so pairing
 * an id with the wrong objects fails with ClassCastException when it runs.
 */
class TaskRunnable(
    val target: Any?,
    val taskId: Int,
    val payload: Any?
) : java.lang.Runnable {

    /**
     * Any id outside 1 to 14 does nothing, so a new task needs its own branch.
     */
    override fun run() {
        when (taskId) {
            1 -> runCamoFetchTask()
            2 -> showDlcResultTask()
            3 -> displayStatsTask()
            4 -> finishGameBuildTask()
            5 -> scrollSelectedRowTask()
            6 -> finishSetupTask()
            7 -> showHighRefreshPromptTask()
            8 -> importFilesTask()
            9 -> centerButtonOverlayTask()
            10 -> calculateStoragePartTwoTask()
            11 -> applyStorageSummaryTask()
            12 -> showProgressDialogTask()
            13 -> selectInstallFileTask()
            14 -> applyBuildProgressTask()
        }
    }

    /**
     * Downloads each selected camo pack in turn, checks its SHA-256 and unpacks it under the game
     * directory's camos folder. A failing pack does not stop the loop: the catch turns the error
     * into a log line, and finally deletes the temporary zip either way. After the loop, the
     * collected log and the payload dialog are passed to LogDialogTask on the UI thread.
     */
    private fun runCamoFetchTask() {
        val act = target as CamoPacksActivity
        val sb = StringBuilder()
        for (pack in act.selectedPacks()) {
            // The same cache file name is reused for every pack, which works because the finally
            // block deletes it before the next iteration.
            val zipOut = File(act.cacheDir, "camo-fetch.zip")
            try {
                val conn = URL(pack.url).openConnection() as HttpURLConnection
                // Timeouts are in milliseconds: 15 seconds to connect and 30 seconds between
                // reads.
                conn.connectTimeout = 15000
                conn.readTimeout = 30000
                // Any status other than 200, redirects included, is treated as a failure for this
                // pack.
                if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IllegalStateException("HTTP ${conn.responseCode}")
                }
                val digest = MessageDigest.getInstance("SHA-256")
                // The digest is fed the same bytes that are written to disk, so the file never has
                // to be read a second time to hash it.
                conn.inputStream.use { inp ->
                    java.io.FileOutputStream(zipOut).use { fos ->
                        val buf = ByteArray(65536)
                        while (true) {
                            val n = inp.read(buf)
                            if (n < 0) break
                            digest.update(buf, 0, n)
                            fos.write(buf, 0, n)
                        }
                    }
                }
                // Each digest byte becomes two lowercase hex digits, giving a 64-character string.
                // The expected value is lowercased, so an uppercase hash in the pack data still
                // matches.
                val got = digest.digest().joinToString("") { "%02x".format(it) }
                if (got != pack.sha256.lowercase()) {
                    throw IllegalStateException(act.getString(R.string.camo_packs_checksum_fail))
                }
                val camosDir = File(act.gameDirectory, "camos")
                val dest = File(File(act.gameDirectory, "camos"), pack.id)
                // Deleting the old pack folder first means files dropped in a newer version do not
                // linger.
                dest.deleteRecursively()
                ZipFile(zipOut).use { zipFile ->
                    for (entry in zipFile.entries().toList().sortedWith(SortKeyComparator(5))) {
                        // Entry names resolve against camosDir rather than dest, so an entry must
                        // begin with the pack id folder to be kept. For pack id "x", "x/a.png"
                        // passes the test below, while "y/a.png" or "../a.png" is skipped.
                        val out = File(camosDir, entry.name)
                        if (entry.isDirectory) { continue }
                        val canon = out.canonicalPath
                        // Only entries that stay inside this pack's folder are extracted.
                        val prefix = dest.canonicalPath + java.io.File.separator
                        if (!canon.startsWith(prefix)) { continue }
                        // Parent folders are created for each file because directory entries are
                        // skipped and may not be in the archive at all.
                        out.parentFile?.mkdirs()
                        zipFile.getInputStream(entry).use { inp ->
                            java.io.FileOutputStream(out).use { fos ->
                                inp.copyTo(fos, 8192)
                            }
                        }
                    }
                }
                sb.append(act.getString(R.string.camo_packs_installed, pack.name, pack.version))
                    .append('\n')
            } catch (e: Throwable) {
                // Some exceptions carry no message, so the class name is used instead and the log
                // line is never blank.
                val msg = e.message ?: e.javaClass.simpleName
                sb.append(act.getString(R.string.camo_packs_failed, pack.name, msg)).append('\n')
            } finally {
                zipOut.delete()
            }
        }
        val dialog = payload as AlertDialog
        act.runOnUiThread(
            LogDialogTask(dialog, act, sb, 1)
        )
    }

    /**
     * Runs after a DLC install. It re-enables the buttons, reloads the list and shows the payload
     * text in a dialog, and it does nothing once the activity is finishing or destroyed, since a
     * dialog cannot be shown on a window that is going away.
     */
    private fun showDlcResultTask() {
        val act = target as DlcActivity
        if (!act.isFinishing && !act.isDestroyed) {
            act.progressBar.visibility = View.GONE
            act.addFolderButton.isEnabled = true
            act.addFilesButton.isEnabled = true
            act.refreshList()
            val builder = AlertDialog.Builder(act)
            builder.setTitle(R.string.dlc_install_title)
            builder.setMessage(payload as String)
            builder.setPositiveButton(R.string.ok, null)
            builder.show()
        }
    }

    /**
     * An empty string leaves the previous stats text in place, and the showStats preference, which
     * defaults to true, can turn updates off.
     */
    private fun displayStatsTask() {
        val act = target as GameActivity
        if (act.isFinishing) return
        val text = payload as String
        if (text.isEmpty()) return
        if (!act.prefs.prefs.getBoolean("showStats", true)) return
        act.statsText.text = text
    }

    /**
     * Ends a build run. It clears the current build, stops the notification refresh and releases
     * the wake lock, records the outcome in the game-build preferences, posts a final notification
     * and stops the service. An interrupted build that is not paused is started again instead.
     */
    private fun finishGameBuildTask() {
        val actSvc = target as GameBuildService
        val prefs = actSvc.getSharedPreferences("game-build", Context.MODE_PRIVATE)
        actSvc.currentBuild = null
        // Removing the refresh callback first keeps a queued refresh from touching the
        // notification after the service stops.
        actSvc.handler.removeCallbacks(actSvc.notificationRefresh)
        // The isHeld check guards release(), which throws when the lock is not held.
        actSvc.wakeLock?.let { if (it.isHeld) it.release() }
        actSvc.wakeLock = null
        val st = payload as BuildOutcome
        var endMsg: String? = null
        when (st) {
            is BuildSucceeded -> {
                // On success both wanted and stopped are cleared, and the message depends on
                // whether the run was automatic.
                prefs.edit().putBoolean("wanted", false).apply()
                prefs.edit().putBoolean("stopped", false).apply()
                val auto = prefs.getBoolean("automatic", false)
                endMsg = actSvc.getString(if (auto) R.string.gamebuild_no_updates_auto else R.string.gamebuild_no_updates)
            }
            is BuildFailed -> {
                prefs.edit().putBoolean("wanted", false).apply()
                prefs.edit().putString("error", st.message).apply()
                // After a failure, only automatic runs are marked stopped, while the error text is
                // stored in every case.
                if (prefs.getBoolean("automatic", false)) {
                    prefs.edit().putBoolean("stopped", true).apply()
                }
                endMsg = actSvc.getString(R.string.gamebuild_finished_err)
            }
            is BuildHalted -> when (st.reason.ordinal) {
                0 -> {
                    endMsg = actSvc.getString(R.string.gamebuild_not_wifi)
                    core.PerfHealthAction.waitForCharger(actSvc)
                }
                1 -> {
                    prefs.edit().putBoolean("wanted", false).apply()
                    prefs.edit().putBoolean("stopped", true).apply()
                    endMsg = actSvc.getString(R.string.gamebuild_finished_builds_yml_failed)
                }
                2 -> {
                    prefs.edit().putBoolean("wanted", false).apply()
                    // Pending state is cleared before the message is built, and the message's
                    // number comes from the first element of targetBuild.
                    BuildOutcome.clearPending(actSvc)
                    endMsg = actSvc.getString(R.string.gamebuild_finished_missing,
                        (BuildOutcome.targetBuild(actSvc).first as Number).toInt())
                }
                else -> throw NoWhenBranchMatchedException()
            }
            is BuildInterrupted -> {
                // With paused unset, the build restarts with the same automatic flag, and the
                // early return skips stopForeground and stopSelf.
                if (!prefs.getBoolean("paused", false)) {
                    val auto = prefs.getBoolean("automatic", false)
                    BuildOutcome.start(actSvc, auto)
                    return
                }
            }
        }
        // An interrupted build that is paused also reaches this point, and because endMsg stays
        // null, it stops without a final notification.
        actSvc.stopForeground(android.app.Service.STOP_FOREGROUND_REMOVE)
        if (endMsg != null) {
            BuildOutcome.notifyDone(actSvc, endMsg)
        }
        actSvc.stopSelf()
    }

    /**
     * Scrolls only as far as needed to show the whole row. Example: with scrollY 100 and height
     * 400, a row spanning 450 to 520 scrolls to 120, while a row from 200 to 300 causes no scroll.
     */
    private fun scrollSelectedRowTask() {
        val rowView = target as android.widget.LinearLayout
        val top = rowView.top
        val menu = payload as OptionMenu
        val st = menu.scrollView
        if (top < st.scrollY) {
            st.smoothScrollTo(0, rowView.top)
        } else if (rowView.bottom > st.scrollY + st.height) {
            st.smoothScrollTo(0, rowView.bottom - st.height)
        }
    }

    /**
     * The search result and flag are stored even when the activity is gone; only the UI refresh is
     * skipped.
     */
    private fun finishSetupTask() {
        val act = target as MainActivity
        act.discSearchStarted = false
        act.discFiles = payload as PayloadHolder
        if (!act.isFinishing && !act.isDestroyed) {
            act.refreshUi()
        }
    }

    /**
     * The prompt is shown at most once per activity instance, and only while the saved choice is
     * still 0. The weak reference records which activity showed it without keeping that activity
     * alive.
     */
    private fun showHighRefreshPromptTask() {
        val act = target as MainActivity
        if (act.isFinishing || act.isDestroyed) return
        if (PerfPrompt.activityRef.get() === act) return
        val ctx = payload as android.content.Context
        val choice = ctx.getSharedPreferences("perf", Context.MODE_PRIVATE).getInt("choice", 0)
        if (choice != 0) return
        PerfPrompt.activityRef = WeakReference(act)
        PerfPrompt.show(act)
    }

    /**
     * Copies .ff, .pak and .bik files from the chosen folder into the game directory and skips
     * subfolders. Other files are listed with a reason, and the summary goes to task 12. Any error
     * outside the per-file copy, including a payload that is not a directory, becomes the
     * archive_import_failed message.
     */
    private fun importFilesTask() {
        val act = target as SettingsActivity
        val folder = payload as File
        var result: String
        try {
            val prefs = act.prefs
            var custom = prefs.getGameDirectory()
            // An empty setting falls back to a game folder under external app storage, or under
            // internal files when external storage is unavailable.
            if (custom.isEmpty()) {
                var externalDir = act.getExternalFilesDir(null)
                if (externalDir == null) {
                    externalDir = act.filesDir
                }
                val defaultDir = "${externalDir.absolutePath}/game"
                custom = defaultDir
            }
            val destDirectory = File(custom)
            if (folder.isDirectory) {
                destDirectory.mkdirs()
                val added = mutableListOf<String>()
                val skipped = mutableListOf<String>()
                // listFiles returns null when the folder cannot be read, which ends in the
                // nothing-imported message.
                val contents = folder.listFiles()
                if (contents != null) {
                    for (pushSource in contents.sortedWith(SortKeyComparator(15))) {
                        if (!pushSource.isFile) continue
                        val lowerCase = pushSource.name.lowercase()
                        val isAllowed = lowerCase.endsWith(".ff") ||
                            lowerCase.endsWith(".pak") ||
                            lowerCase.endsWith(".bik")
                        if (isAllowed) {
                            val fileToCopy = File(destDirectory, pushSource.name)
                            // A file already present with the same length is treated as done and
                            // appears in neither list, so running the import again skips it
                            // silently.
                            if (!fileToCopy.isFile || fileToCopy.length() != pushSource.length()) {
                                // Copy to a .part file first so a failed copy never replaces a good file.
                                val partialFile = File(destDirectory, pushSource.name + ".part")
                                try {
                                    pushSource.inputStream().use { input ->
                                        partialFile.outputStream().use { output ->
                                            input.copyTo(output)
                                        }
                                    }
                                    // renameTo reports failure by returning false, so this check
                                    // turns that into an exception for the catch below.
                                    if (!partialFile.renameTo(fileToCopy)) throw IllegalStateException("write failed")
                                    added.add(pushSource.name)
                                } catch (secondaryErr: Throwable) {
                                    try { partialFile.delete() } catch (ignored: Throwable) {}
                                    skipped.add("${pushSource.name} (could not be written)")
                                }
                            }
                        } else {
                            // Executable and library extensions get the binary reason, and every
                            // other extension gets the unsupported-archive reason.
                            val reason = if (lowerCase.endsWith(".xex") ||
                                lowerCase.endsWith(".exe") ||
                                lowerCase.endsWith(".dll") ||
                                lowerCase.endsWith(".so")
                            ) act.getString(R.string.dlc_skip_binary) else act.getString(R.string.archive_ff_unsupported)
                            skipped.add("${pushSource.name} ($reason)")
                        }
                    }
                }
                // Example: two copies and one skip give a count of 2, the skipped block, a blank
                // line and then the two copied names.
                result = when {
                    added.isEmpty() && skipped.isEmpty() -> act.getString(R.string.archive_import_nothing)
                    else -> {
                        val skippedLine = if (skipped.isEmpty()) "" else act.getString(R.string.archive_import_skipped, skipped.joinToString("\n"))
                        act.getString(R.string.archive_import_done, added.size, skippedLine) +
                            if (added.isNotEmpty()) "\n\n" + added.joinToString("\n") else ""
                    }
                }
            } else {
                throw IllegalStateException(folder.name)
            }
        } catch (exc: Throwable) {
            result = act.getString(R.string.archive_import_failed, exc.message ?: "")
        }
        // The result dialog is built by task 12 on the UI thread, where AlertDialog must be
        // created.
        act.runOnUiThread(TaskRunnable(act, 12, result))
    }

    /**
     * Slides the payload view so its centre lines up with the button's. Example: a button at left
     * 100 with width 200 and an overlay of width 80 at left 0 give targetX 160 and a translation
     * of 160.
     */
    private fun centerButtonOverlayTask() {
        val button = target as Button
        val startX = button.left.toFloat()
        val targetX = startX + (button.width - (payload as View).width) / 2f
        payload.animate().translationX(targetX - payload.left).setDuration(150L).start()
    }

    private fun calculateStoragePartTwoTask() {
        val act = target as SettingsActivity
        val st = act.prefs
        // An empty directory setting counts as unset, so the Xenia size is reported as 0.
        val custom = st.getGameDirectory().ifEmpty { null }
        val customDir = custom?.let { File(it) }

        val allFlavors = GameVariant.variants
        // Each variant's saves folder is resolved under the same base, and distinct drops
        // duplicate paths so a shared folder is counted only once.
        val savesRoots = allFlavors.map { flavor ->
            val baseTmp = customDir ?: File(act.getExternalFilesDir(null) ?: act.filesDir, "game")
            File(flavor.directoryIn(baseTmp), "saves")
        }.distinct()

        val xeniaSize = customDir?.let { SettingsActivity.directorySize(it) } ?: 0L
        val savesSize = savesRoots.sumOf { SettingsActivity.directorySize(it) }
        // runCatching turns a failing length() into 0, so a single bad file cannot abort the
        // total.
        val camoSize = act.camoFiles().sumOf { runCatching { it.length() }.getOrDefault(0L) }
        val logNames = listOf("game.log", "launcher.log", "last-crash-game.txt", "last-crash-launcher.txt")
        val logSize = logNames.sumOf { name ->
            runCatching { File(act.filesDir, name).length() }.getOrDefault(0L)
        }

        val lines = listOf(
            Pair(act.getString(R.string.settings_storage_xenia), xeniaSize),
            Pair(act.getString(R.string.settings_storage_saves), savesSize),
            Pair(act.getString(R.string.settings_storage_camos), camoSize),
            Pair(act.getString(R.string.settings_storage_logs), logSize),
        )
        // ActivityFunction turns each label and byte count pair into one line, and the summary
        // goes to the payload TextView through task 11.
        val summary = lines.joinToString("\n", transform = ActivityFunction(act, 9))
        act.runOnUiThread(TaskRunnable(payload as TextView, 11, summary))
    }

    private fun applyStorageSummaryTask() {
        (target as TextView).text = payload as String
    }

    /**
     * Shows the import summary from task 8 in a dialog with a single OK button.
     */
    private fun showProgressDialogTask() {
        val act = target as SettingsActivity
        val builder = AlertDialog.Builder(act)
        builder.setTitle(R.string.archive_import_title)
        builder.setMessage(payload as String)
        builder.setPositiveButton(R.string.ok, null)
        builder.show()
    }

    /**
     * Picks the first file found for the disc the current stage needs: the second-disc list at
     * SECOND_DISC, otherwise the first-disc list. An empty list leaves pendingFile null.
     */
    private fun selectInstallFileTask() {
        val act = target as SetupActivity
        act.discSearchStarted = false
        val stage = GameStatus.getStatus(act)
        val found = payload as PayloadHolder
        val chosen = (
            if (stage == SetupStage.SECOND_DISC) found.secondDisc as ArrayList<*>
            else found.firstDisc as ArrayList<*>
        ).firstOrNull()
        act.pendingFile = chosen as java.io.File?
    }

    /**
     * The running flag and pending file are cleared before the refresh calls, so updateStatus and
     * updateActions see the new message with no file selected.
     */
    private fun applyBuildProgressTask() {
        val act = target as SetupActivity
        act.checkRunning = false
        act.statusMessage = payload as String
        act.pendingFile = null
        act.updateStatus()
        act.updateActions()
    }
}
