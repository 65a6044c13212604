/*
 * Runs one of thirteen numbered jobs, plus a fallback, on behalf of launcher screens and the build
 * service. Each instance holds a target, a kind and an argument, and run() picks the branch by
 * kind. Some branches do slow work: downloading camo packs, copying mod files, or summing folder
 * sizes. Those branches then post a second TaskRunnable (kind 9 or 10) or a LogDialogTask to the
 * UI thread to show the result. Other branches touch views directly, so they must already run on
 * the main thread.
 */
package app.launcher

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.mw2.recomp.BuildActivity
import com.mw2.recomp.CamoPacksActivity
import com.mw2.recomp.GameActivity
import com.mw2.recomp.GameBuildService
import com.mw2.recomp.SettingsActivity
import R.BuildPaused
import R.BuildState
import R.CamoPack
import R.Failure
import R.GameDialogListener
import R.GameDirectory
import R.GamePrefs
import R.LogDialogTask
import R.OptionMenu
import R.SettingsCallback
import R.SortKeyComparator
import R.Success
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale
import java.util.Random
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlin.jvm.internal.Ref

/**
 * Target and arg have no fixed type: each branch casts them to what it expects, so a mismatched
 * pair throws ClassCastException. Any kind outside 0 to 12 falls through to the Typeface branch.
 */
class TaskRunnable(val target: Any?, val kind: Int, val arg: Any?) : Runnable {
	override fun run() {
		when (kind) {
			// Post the profile write about five seconds later, with up to a second of jitter.
			0 -> {
				// From API 28 the handler comes from L.l_2.a, otherwise it is a plain Handler;
				// both are given the main looper, so ContextTask runs there.
				val handler: Handler = if (Build.VERSION.SDK_INT >= 28) L.l_2.a(Looper.getMainLooper())
				else Handler(Looper.getMainLooper())
				// nextInt(1000) yields 0 to 999, so the delay lands between 5000 and 5999 ms.
				val extra: Int = Random().nextInt(maxOf(1000, 1))
				handler.postDelayed(ContextTask(arg as Context, 0), (extra + 5000).toLong())
			}

			// Copies the captured flag into the activity's ready field.
			1 -> (target as BuildActivity).ready = (arg as Ref.BooleanRef).element

			// Download each enabled pack, verify its SHA-256, then extract it into <game dir>/camos/.
			2 -> {
				val a: CamoPacksActivity = target as CamoPacksActivity
				val log: StringBuilder = StringBuilder()
				for (e: CamoPack in a.enabledPacks()) {
					// Every pack reuses this one cache file, and the finally block deletes it
					// after each pack.
					val zip: File = File(a.cacheDir, "camo-fetch.zip")
					try {
						// Check the digest before opening anything in the archive, then
						// only ever unzip our own copy.
						val url: URL = URL((e.url))
						val connection: HttpURLConnection = (url.openConnection() as HttpURLConnection).apply {
							connectTimeout = 15_000
							readTimeout = 30_000
						}
						if (connection.responseCode != 200) connection.disconnect()
						check(connection.responseCode == 200) { "HTTP ${connection.responseCode}" }
						val sha: MessageDigest = MessageDigest.getInstance("SHA-256")
						connection.inputStream.use { inp: InputStream ->
							FileOutputStream(zip).use { out: FileOutputStream ->
								val buf: ByteArray = ByteArray(64 * 1024)
								var n: Int
								// Hashing the same bytes as they are written means the digest
								// covers exactly the file that is later unzipped.
								while (inp.read(buf).also { n = it } >= 0) { sha.update(buf, 0, n); out.write(buf, 0, n) }
							}
						}
						// Each byte becomes two lowercase hex digits, giving a 64-character string
						// that matches the lowercased expected value.
						val got: String = sha.digest().joinToString("") { "%02x".format(it) }
						check(got == e.sha256.lowercase()) { a.getString(2131689582) }

						val dir: File = File(a.gameDirectory, "camos")
						val slot: File = File(a.gameDirectory, "camos").resolve(e.id)
						slot.deleteRecursively() // update = replace wholesale

						// Each entry's canonical path must stay under the pack's directory; a
						// crafted ../ name is skipped, not written outside.
						ZipFile(zip).use { j: ZipFile ->
							for (entry: ZipEntry in Collections.list(j.entries()).sortedWith(SortKeyComparator(5))) {
								// Entry names are resolved against camos/, not the pack's own
								// folder, so a pack's files must sit under a top-level folder
								// named after its id.
								val o: File = File(dir, entry.name)
								if (entry.isDirectory) continue
								// With dir /g/camos and id red, the entry red/a.png maps to
								// /g/camos/red/a.png and is kept. The entry blue/x.png lands
								// outside /g/camos/red/ and is skipped.
								if (!o.canonicalPath.startsWith(File(dir, e.id).canonicalPath + File.separator)) continue
								o.parentFile?.mkdirs()
								j.getInputStream(entry).use { input: InputStream ->
									FileOutputStream(o).use { output: FileOutputStream -> input.copyTo(output) }
								}
							}
						}
						// Each pack adds exactly one line to the log, success or failure, so one
						// failing pack does not stop the others.
						log.append(a.getString(2131689587, e.name, e.version)).append('\n')
					} catch (th: Throwable) {
						log.append(a.getString(2131689585, e.name, th.message ?: th.javaClass.simpleName)).append('\n')
					} finally { zip.delete() }
				}
				// The collected log is shown from the UI thread once all packs are processed.
				a.runOnUiThread(LogDialogTask(arg as f.h_2, a, log, 1))
			}

			// Renderer failures get a dialog; any other line is shown as the stats overlay.
			3 -> {
				val a: GameActivity = target as GameActivity
				// Nothing is touched once the activity is finishing.
				if (!a.isFinishing) {
					val msg: String = arg as String
					// Only messages with these three prefixes count as renderer failures.
					if (msg.startsWith("GPU lacks") || msg.startsWith("Failed to") || msg.startsWith("No Vulkan")) {
						val builder: f.g = f.g(a)
						val params: f.c = builder.b as f.c
						params.d = "Renderer Notice"
						params.f = msg + "\n\nYour device GPU does not " +
							"provide Vulkan 1.3 or VK_KHR_dynamic_rendering. The game will run in headless mode without video output. " +
							"Check the log for details."
						params.g = "View Log"
						params.h = GameDialogListener(a, 0)
						params.i = "Continue Headless"
						params.j = null
						builder.g()
					} else if (msg.isNotEmpty() && a.prefs.preferences().getBoolean("showStats", true)) {
						a.statsText.text = msg
					}
				}
			}

			// The build finished: release the service's resources and post the outcome.
			4 -> {
				val service: GameBuildService = target as GameBuildService
				val l: SharedPreferences = service.getSharedPreferences("game-build", Context.MODE_PRIVATE)
				// These cleanup steps run before the outcome is examined, so they happen even when
				// a paused build is resumed below.
				service.activeBuild = null
				service.handler.removeCallbacks(service.progressUpdate)
				service.wakeLock?.takeIf { it.isHeld }?.release()
				service.wakeLock = null
				// Success and Failure both clear wanted, and Failure also records its message
				// under error.
				val notice: String? = when (val result: BuildState = arg as BuildState) {
					is Success -> { l.edit().putBoolean("wanted", false).apply(); service.getString(2131689522) }
					is Failure -> {
						l.edit().putBoolean("wanted", false).apply()
						l.edit().putString("error", result.message).apply()
						service.getString(2131689526)
					}
					is BuildPaused -> {
						// If the paused flag is unset, the build is resumed and the method returns
						// early, skipping stopForeground, the notification and stopSelf.
						if (!l.getBoolean("paused", false)) { BuildState.resume(service); return }
						null
					}
				}
				// The foreground notification is removed before the separate result notification
				// is posted.
				service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
				if (notice != null) {
					val m: NotificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
					// The fixed NOTIFICATION_ID makes each new result replace the previous one.
					// Tapping it opens BuildActivity.
					m.notify(NOTIFICATION_ID, Notification.Builder(service, "mw2-build")
						.setSmallIcon(android.R.drawable.stat_sys_download_done)
						.setContentTitle(service.getString(2131689562))
						.setContentText(notice)
						.setContentIntent(PendingIntent.getActivity(service, 0,
							Intent(service, BuildActivity::class.java),
							PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
						.setAutoCancel(true).build())
				}
				service.stopSelf()
			}

			// Keep the selected row inside the visible part of the scroll view.
			5 -> {
				val row: LinearLayout = target as LinearLayout
				val f: OptionMenu = arg as OptionMenu
				// With scrollY 200 and height 500, a row whose bottom is 800 is past 700, so the
				// view scrolls to 300.
				if (row.top < f.scrollView.scrollY) f.scrollView.smoothScrollTo(0, row.top)
				else if (row.bottom > f.scrollView.let { it.scrollY + it.height })
					f.scrollView.smoothScrollTo(0, row.bottom - f.scrollView.height)
			}

			// Copies the mod's data files into the game directory; anything else is listed as skipped.
			6 -> {
				val f: SettingsActivity = target as SettingsActivity
				val selected: File = arg as File
				val message: String = try {
					// An empty game-directory preference falls back to <external files dir, or
					// filesDir>/game.
					val target: File = File(f.prefs.getGameDirectory().ifEmpty {
						(f.getExternalFilesDir(null) ?: f.filesDir).absolutePath + "/game"
					})
					// A non-directory selection throws with its name as the message, which the
					// outer catch turns into the error string.
					check(selected.isDirectory) { selected.name }
					target.mkdirs()
					val seen: ArrayList<String> = ArrayList()
					val skippedThese: ArrayList<String> = ArrayList()
					for (mod: File in selected.listFiles()?.sortedWith(SortKeyComparator(11)).orEmpty()) {
						if (!mod.isFile) continue
						val lower: String = mod.name.lowercase(Locale.ROOT)
						// Only .ff, .pak and .bik files are copied, matched case-insensitively.
						// Anything else is listed with a reason.
						if (!(lower.endsWith(".ff") || lower.endsWith(".pak") || lower.endsWith(".bik"))) {
							skippedThese += "${mod.name} (${
								if (lower.endsWith(".xex") || lower.endsWith(".exe") ||
									lower.endsWith(".dll") || lower.endsWith(".so"))
									"executables are never taken from a mod"
								else
									"needs the CoD Xe plugin, which this port does not run"
							})"
							continue
						}
						val installed: File = File(target, mod.name)
						// A file of the same size already installed is skipped silently and
						// appears in neither list.
						if (installed.isFile && installed.length() == mod.length()) continue
						// Writing to a .part file and then renaming means a partly written copy
						// never carries the final name.
						val temporary: File = File(target, mod.name + ".part")
						try {
							FileInputStream(mod).use { input -> FileOutputStream(temporary).use { input.copyTo(it) } }
							// A failed rename throws, so the catch deletes the .part file and
							// lists the mod as not written.
							check(temporary.renameTo(installed)) { "write failed" }
							seen += mod.name
						} catch (th: Throwable) {
							try { temporary.delete() } catch (ignored: Throwable) {}
							skippedThese += "${mod.name} (could not be written)"
						}
					}
					// When nothing was copied or skipped, a separate message is shown. Otherwise
					// the count, the optional skipped block and the copied names are joined.
					if (seen.isEmpty() && skippedThese.isEmpty()) f.getString(2131689740)
					else f.getString(2131689739, seen.size,
						if (skippedThese.isEmpty()) "" else f.getString(2131689741, skippedThese.joinToString("\n"))) +
						if (seen.isEmpty()) "" else "\n\n" + seen.joinToString("\n")
				} catch (th: Throwable) { f.getString(2131689671, th.message ?: "") }
				// Kind 9 displays this message from the UI thread.
				f.runOnUiThread(TaskRunnable(f, 9, message))
			}

			// Slide the indicator so it sits centred under the button.
			7 -> {
				val button: Button = target as Button
				val indicator: View = arg as View
				// For a button with left 100 and width 200 and an indicator 50 wide, centre is
				// 175. The indicator then moves by 175 minus its own left.
				val centre: Float = (button.width - indicator.width) / 2.0f + button.left
				indicator.animate().translationX(centre - indicator.left).setDuration(150L).start()
			}

			// Sums up the sizes of the game directory, saves, stored files and logs.
			8 -> {
				val f: SettingsActivity = target as SettingsActivity
				val prefs: GamePrefs = f.prefs
				// An empty preference leaves launcherRoot null, so the game size counts as 0.
				val chosen: String? = prefs.getGameDirectory().takeIf { it.isNotEmpty() }
				val launcherRoot: File? = chosen?.let(::File)
				val trees: MutableList<File> = mutableListOf()
				// Each GameDirectory adds its saves folder. distinct() below keeps shared folders
				// from being counted twice.
				for (game: GameDirectory in GameDirectory.all) {
					val saves: File = File(game.gameDir(launcherRoot ?: File(f.getExternalFilesDir(null)
						?: f.filesDir, "game")), "saves")
					trees += saves
				}
				val gameSize: Pair<String, Long> = Pair(f.getString(2131689841),
					launcherRoot?.let { SettingsActivity.treeSize(it) } ?: 0L)
				val saves: Pair<String, Long> = Pair(f.getString(2131689794),
					trees.distinct().sumOf { SettingsActivity.treeSize(it) })
				val storage: Pair<String, Long> = Pair(f.getString(2131689843),
					f.cachedFiles().sumOf { file: File ->
						try { file.length() } catch (th: Throwable) { 0L }
					})
				val logs: Pair<String, Long> = Pair(f.getString(2131689882),
					listOf("game.log", "launcher.log", "last-crash-game.txt", "last-crash-launcher.txt")
						.sumOf { name: String ->
							try { File(f.filesDir, name).length() } catch (th: Throwable) { 0L }
						})
				val text: String = listOf(gameSize, saves, storage, logs)
					.joinToString("\n", transform = SettingsCallback(f, 25))
				// Kind 10 writes the summary into the TextView on the UI thread.
				f.runOnUiThread(TaskRunnable(arg as TextView, 10, text))
			}

			// Shows the message string built by kind 6.
			9 -> {
				val f: SettingsActivity = target as SettingsActivity
				val builder: f.g = f.g(f)
				builder.f(2131689678)
				(builder.b as f.c).f = arg as String
				builder.e(2131689612, null)
				builder.g()
			}

			10 -> (target as TextView).text = arg as String

			11 -> {
				val host: f.j_2 = target as f.j_2
				host.a.a(androidx.activity.h_2(arg as androidx.activity.z_2, host))
			}

			// Run the task, then always hand control back to the executor.
			12 -> {
				val executor: f.n_2 = target as f.n_2
				try {
					(arg as Runnable).run()
				} finally {
					// This call runs even if the task throws, and the exception still propagates
					// afterwards.
					executor.a()
				}
			}

			else -> (target as k.U_2).b(arg as Typeface)
		}
	}
}

private const val NOTIFICATION_ID: Int = 19801
