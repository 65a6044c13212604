/*
 * Bundles several unrelated deferred UI jobs into one Runnable: the integer kind picks the job,
 * and target is the object that job acts on. Four kinds are polling loops. They cover installer
 * progress, the build service notification, the in-game stats HUD and the build screen. Each
 * refreshes its views and then posts this same instance back to the owner's handler, so a single
 * post starts a loop that ends only when a branch returns without reposting. The fling branch
 * instead reposts itself on every animation frame through the view until its scroll ramp ends. The
 * remaining kinds are one-shot callbacks.
 */
package app.data

import app.backdrop.DriverInstaller
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.BatteryManager
import android.os.Debug
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView.SearchAutoComplete
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.o_2
import com.mw2.recomp.BuildActivity
import com.mw2.recomp.GameActivity
import com.mw2.recomp.GameBuildService
import com.mw2.recomp.InstallActivity
import com.mw2.recomp.NativeBridge
import com.mw2.recomp.R
import dialog.AlertBuilder
import dialog.AlertParams
import R.BuildDialogClickListener
import R.BuildStage
import R.GameBuilder
import core.phaseText
import ui.ButtonView
import java.io.File
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Each branch casts target to the type its kind expects, so constructing an instance with a
 * mismatched pair fails with a ClassCastException when run() executes, not at construction.
 */
class ViewTask(val kind: Int, val target: Any) : Runnable {
    /**
     * Always builds a kind 9 task; the integer argument is accepted but not stored or read
     * anywhere in this class.
     */
    constructor(t: DriverInstaller, _tag: Int) : this(9, t)

    override fun run() {
        when (kind) {
            // One-shot: returns early when t.a is null, and otherwise calls showOverflowMenu on
            // its t field only if that is non-null.
            8 -> {
                val t = target as Toolbar
                val tv = t.a ?: return
                val menu = tv.t
                menu?.showOverflowMenu()
                return
            }
            // Reads the property only for the side effect of evaluating its getter; the result is
            // discarded.
            9 -> {
                (target as DriverInstaller).value
                return
            }
            // The flag is consumed here, so the soft keyboard is requested at most once for each
            // time the flag is set.
            7 -> {
                val autoComplete = target as SearchAutoComplete
                if (autoComplete.f) {
                    val imm = autoComplete.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(autoComplete, 0)
                    autoComplete.f = false
                }
                return
            }
            // Clears the pending reference before refreshing drawable state, so the view no longer
            // treats this runnable as outstanding while it recomputes its state.
            6 -> {
                val view = target as ButtonView
                view.pendingRunnable = null
                view.drawableStateChanged()
                return
            }
            5 -> { (target as o_2).e(true); return }
            // Polls every 250 ms only while installing is true; once it turns false the branch
            // returns without reposting, which ends the loop.
            4 -> {
                val act = target as InstallActivity
                if (act.installing) {
                    // The native call fills progressCounts with current and total, and returns the
                    // value shown as the first format argument.
                    val fraction = NativeBridge.nativeInstallProgress(act.progressCounts)
                    val cur = act.progressCounts[0]
                    val tot = act.progressCounts[1]
                    // Multiplying by a Long first keeps large counts from overflowing Int. For
                    // example, cur 3 and tot 8 give pct 37 and a bar value of 375 on a 0 to 1000
                    // scale; a total of 0 shows 0 rather than dividing by zero.
                    val pct = if (tot > 0) (100L * cur / tot).toInt() else 0
                    act.progress.progress = if (tot > 0) (1000L * cur / tot).toInt() else 0
                    act.progressText.text = act.getString(R.string.installer_progress_pct, fraction, pct)
                    act.handler.postDelayed(this, 250)
                }
                return
            }
            // Re-issues the notification under one fixed id, so each post replaces the previous
            // one instead of stacking, and repeats every 2 seconds with no stop condition in this
            // branch.
            3 -> { val s=target as GameBuildService; s.getSystemService(Context.NOTIFICATION_SERVICE).let{(it as NotificationManager).notify(19800, s.buildNotification())}; s.handler.postDelayed(this, 2000); return }
            // The stats HUD refreshes every 500 ms. The repost at the end runs even when showStats
            // is off or the native library is not loaded, so the loop keeps polling and resumes
            // drawing once those conditions change.
            2 -> {
                val activity = target as GameActivity
                if (activity.prefs.preferences().getBoolean("showStats", true)) {
                    if (NativeBridge.isLoaded()) {
                        val stats = activity.statsBuffer
                        NativeBridge.nativeStats(stats)

                        // Renderer info is fetched once and cached on the activity. If the native
                        // call throws, a fixed pipe-separated fallback string is stored, so the
                        // HUD never asks again.
                        if (activity.rendererInfo.isEmpty()) {
                            val detected = try { NativeBridge.nativeRendererInfo() } catch (_: Throwable) { "Vulkan | Mali Fallback | Native" }
                            activity.rendererInfo = detected
                        }

                        val fps = stats[0].roundToInt(); val nativeTex = stats[1].roundToInt(); val w = stats[2].roundToInt(); val h = stats[3].roundToInt()
                        val nativeMs = stats[4]
                        // Prefers the native frame time when it is above 0.01 ms, and otherwise
                        // derives it from fps; for example, 60 fps gives 16.7 ms. With both at
                        // zero the frame label is omitted.
                        val frameMs = if (nativeMs > 0.01f) nativeMs else if (fps > 0) (1000f / fps) else 0f
                        val frames = stats[5].toLong()
                        // The trailing stats slots are optional; a shorter buffer reports zero
                        // shaders and zero swapchain time instead of indexing past the end.
                        val shadersTotal = if (stats.size >= 7) stats[6].toInt() else 0
                        val shadersDone = if (stats.size >= 8) stats[7].toInt() else 0
                        val swapchainMs = if (stats.size >= 9) stats[8].toInt() else 0

                        var soc: Float = 0f
                        // Scans up to 20 thermal zones. A zone whose type looks CPU- or
                        // SoC-related wins immediately. Otherwise the first reading in the
                        // plausible 20 to 105 °C band is kept as a fallback. Unreadable zones or
                        // non-numeric contents are skipped.
                        for (i in 0..19) {
                            val typeFile = File("/sys/class/thermal/thermal_zone$i/type")
                            val tempFile = File("/sys/class/thermal/thermal_zone$i/temp")
                            if (tempFile.exists()) {
                                try {
                                    val tstr = tempFile.readText().trim()
                                    val tval = tstr.toLongOrNull() ?: continue
                                    // Zones report either millidegrees or whole degrees
                                    val celsius = if (tval > 1000L) tval / 1000.0f else tval.toFloat()
                                    if (celsius in 20.0f..105.0f) {
                                        val type = if (typeFile.exists()) typeFile.readText().trim().lowercase() else ""
                                        if (type.contains("cpu") || type.contains("soc") || type.contains("ap") || 
                                            type.contains("tsens") || type.contains("mtktscpu")) {
                                            soc = celsius
                                            break
                                        }
                                        if (soc == 0.0f) soc = celsius
                                    }
                                } catch (_: Exception) {}
                            }
                        }
                        // Falls back to battery temperature when no thermal zone gave a usable
                        // reading. The battery extra is in tenths of a degree, so 312 becomes 31.2
                        // °C.
                        if (soc <= 0.0f) {
                            val bstat = try {
                                val bFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                                // Registering a null receiver for this sticky broadcast just
                                // returns the last battery intent without subscribing to future
                                // updates.
                                val bIntent = activity.registerReceiver(null, bFilter)
                                val temp = bIntent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0
                                if (temp > 0) temp / 10.0f else 0.0f
                            } catch (_: Exception) { 0.0f }
                            soc = bstat
                        }

                        val mem = try {
                            val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                            val hmm = ActivityManager.MemoryInfo()
                            am?.getMemoryInfo(hmm)
                            // Total device RAM and app usage are both converted from bytes to
                            // megabytes. App usage is JVM heap in use plus native heap allocated.
                            // Any exception yields 0 to 0, which the labels treat as unknown.
                            val totalMB = (hmm.totalMem / 1048576L).toInt()
                            val jvm = Runtime.getRuntime()
                            val jvmTotalMB = jvm.totalMemory()
                            val jvmFreeMB = jvm.freeMemory()
                            val jvmUsedMB = jvmTotalMB - jvmFreeMB
                            val nativeUsedMB = Debug.getNativeHeapAllocatedSize()
                            val usedMB = ((jvmUsedMB + nativeUsedMB) / 1048576L).toInt()
                            usedMB to totalMB
                        } catch (_: Exception) { 0 to 0 }
                        val used = mem.first; val total = mem.second

                        val battery = try {
                            val bFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                            val bIntent = activity.registerReceiver(null, bFilter)
                            val temp = bIntent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0
                            val tempC = if (temp > 0) temp / 10.0f else 0.0f
                            val status = bIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
                            // Full is counted as charging, so a plugged-in device at 100% still
                            // gets the charging suffix in the expanded HUD.
                            val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                            val level = bIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
                            Triple(tempC, isCharging, level)
                        } catch (_: Exception) { Triple(0.0f, false, -1) }
                        val batC = battery.first
                        val isCharging = battery.second
                        val battLevel = battery.third

                        // A negative cpuLoad is shown as N/A rather than a percentage.
                        val loadPct = if (activity.cpuLoad >= 0) String.format(Locale.US, "%.0f%%", activity.cpuLoad) else "N/A"

                        val socLabel = if (soc > 0.0f) String.format(Locale.US, " · %.0f°C", soc) else ""
                        val ramLabel = if (used > 0) String.format(Locale.US, " · RAM %dM", used) else ""
                        val frameLabel = if (frameMs > 0.0f) String.format(Locale.US, " · %.1fms", frameMs) else ""
                        // The shader label appears only while prewarm is incomplete; 150 of 600
                        // done shows 25%, and it disappears once done reaches the total.
                        val shaderLabel = if (shadersTotal > 0 && shadersDone < shadersTotal) {
                            val pct = (shadersDone * 100) / shadersTotal
                            "  •  ⚡ Shaders $pct% ($shadersDone/$shadersTotal)"
                        } else ""
                        
                        val lanActive = GameActivity.isLanActive()
                        val driverLabel = "tu0".uppercase()
                        // The peer count is queried only while LAN is active, and a failing native
                        // call shows 0 peers instead of breaking the HUD update.
                        val lanPeers = if (lanActive) {
                            try { NativeBridge.nativeLanPeers() } catch (_: Throwable) { 0 }
                        } else 0
                        val driverTag = if (lanActive) {
                            "  •  LAN: $lanPeers · $driverLabel"
                        } else {
                            "  •  $driverLabel"
                        }
                        activity.statsText.text = String.format(Locale.US, "%d FPS%s  •  CPU %s%s%s  •  Tex %dMB%s%s  [▼ HUD]", fps, frameLabel, loadPct, socLabel, ramLabel, nativeTex, shaderLabel, driverTag)
                        if (activity.hudExpanded) {
                            // The cached renderer info is split on the pipe character into device,
                            // backend and texture path. Missing or empty parts fall back to fixed
                            // defaults, so a string with no separators still fills all three
                            // lines.
                            val infoParts = activity.rendererInfo.split("|")
                            val vkDevice = if (infoParts.isNotEmpty() && infoParts[0].isNotEmpty()) infoParts[0] else "Vulkan Device"
                            val vkPath = if (infoParts.size > 1) infoParts[1] else "Vulkan 1.1 Legacy RenderPass"
                            val texApi = if (infoParts.size > 2) infoParts[2] else "CPU Decompress Fallback"

                            val batteryStr = if (batC > 0.0f) {
                                // The level is shown only when it is known: a charging device
                                // shows it with a Chg prefix, and a level of -1 while not charging
                                // shows no suffix.
                                val chargingSuffix = if (isCharging) " (Chg $battLevel%)" else if (battLevel < 0) "" else " ($battLevel%)"
                                String.format(Locale.US, "%.1f°C%s", batC, chargingSuffix)
                            } else "N/A"
                            // Shows both figures when total RAM is known, only app usage when just
                            // that is positive, and N/A otherwise.
                            val memStr = if (total > 0) String.format(Locale.US, "%d MB (App) / %d MB (Total)", used, total) else if (used > 0) "$used MB" else "N/A"
                            val socStr = if (soc > 0.0f) String.format(Locale.US, "%.0f°C", soc) else "N/A"

                            val sb = StringBuilder()
                            sb.append("FPS / FRAME TIME\n")
                            sb.append(String.format(Locale.US, "  ▶ %d FPS   (%.1f ms)\n", fps, frameMs))
                            sb.append(String.format(Locale.US, "  Presented: %,d frames\n\n", frames))
                            sb.append("CPU & SYSTEM\n")
                            sb.append("  Utilization: $loadPct (${Runtime.getRuntime().availableProcessors()} Cores)\n")
                            sb.append("  SoC/Thermal: $socStr  ·  Battery: $batteryStr\n\n")
                            sb.append("GPU & VULKAN\n")
                            sb.append("  Device: $vkDevice\n")
                            sb.append("  Backend: $vkPath\n")
                            sb.append("  Textures: $nativeTex MB  ·  $texApi\n")
                            if (shadersTotal > 0) {
                                // The prewarm line appears only when a shader total was reported,
                                // which also guards the percentage against dividing by zero.
                                sb.append("  Prewarm: $shadersDone / $shadersTotal (${(shadersDone * 100) / shadersTotal}%)  ·  Last: ${swapchainMs}ms\n\n")
                            } else sb.append("\n")
                            sb.append("MEMORY & VIEWPORT\n")
                            sb.append("  App / System Total RAM: $memStr\n")
                            sb.append("  Internal Render: ${w}×${h}  •  Refresh: ${GameActivity.refreshRateOf(activity).roundToInt()} Hz\n")
                            if (GameActivity.isLanActive()) {
                                sb.append("\nNETWORK\n")
                                sb.append("  Players heard on LAN: $lanPeers\n")
                            }
                            
                            activity.hudExpandedText.text = sb.toString()
                        }
                    }
                }
                activity.handler.postDelayed(this, 500)
                return
            }
            1 -> {
                val activity = target as BuildActivity
                // Build screen refresh every 500 ms, driven by the shared GameBuilder state and
                // the activity's own flags.
                val buildState = GameBuilder.state
                // Detects the running-to-stopped transition before wasBuilding is overwritten
                // further down. The same comparison is repeated before the update so the finish
                // dialog below sees it too.
                if (activity.wasBuilding && !buildState.running) { activity.onBuildFinished() }
                val outcomeNote = activity.toolchain
                val title = activity.getString(when { activity.built -> R.string.build_status_ok; activity.busy -> R.string.build_status_fail; else -> R.string.build_status_not_built })
                val detail = when {
                    // Detail priority runs in this order: a toolchain note, an active download id,
                    // a block reason, and finally the automatic status.
                    outcomeNote != null -> activity.getString(R.string.build_status_newer, outcomeNote.version)
                    activity.downloadId != -1L -> activity.getString(R.string.build_status_cooldown)
                    activity.blocked -> {
                        val diag = activity.blockInfo()
                        activity.getString(R.string.build_status_blocked, diag.reason)
                    }
                    else -> activity.getString(R.string.build_status_auto)
                }
                val lines = arrayListOf(title, detail)
                if (activity.pendingItems.isEmpty()) lines.add(activity.getString(R.string.build_warn_none))
                activity.status.text = lines.joinToString("\n")
                // While a build is running it counts as wanted regardless of the stored
                // preference, so the pick and toolchain controls stay hidden during the build.
                val wanted = if (buildState.running) true else (activity.state.value as SharedPreferences).getBoolean("wanted", false)

                activity.pick.visibility = if (activity.built || wanted) View.GONE else View.VISIBLE
                // Browse always mirrors pick's visibility, and both are disabled while busy.
                activity.browse.visibility = activity.pick.visibility
                activity.pick.isEnabled = !activity.busy
                activity.browse.isEnabled = !activity.busy
                activity.toolchainButton.visibility = if (outcomeNote != null || wanted) View.GONE else View.VISIBLE
                activity.toolchainButton.isEnabled = activity.downloadId == -1L
                activity.begin.visibility = if (activity.pendingItems.isEmpty() && !wanted) View.GONE else View.VISIBLE
                activity.begin.isEnabled = wanted || (activity.built && outcomeNote != null)
                activity.begin.text = if (buildState.running) activity.getString(R.string.build_status_running) else if (wanted) activity.getString(R.string.build_status_starting) else if (activity.builtBefore) activity.getString(R.string.build_action_rebuild) else activity.getString(R.string.build_action_build)
                
                activity.progress.visibility = if (wanted) android.view.View.VISIBLE else android.view.View.GONE
                if (buildState.running) {
                    val bar = activity.progress
                    // An unknown total of 0 makes the bar indeterminate, and max is clamped to at
                    // least 1 so the bar never gets a zero maximum.
                    bar.isIndeterminate = buildState.total == 0
                    bar.max = max(1, buildState.total)
                    bar.progress = buildState.progress
                    val base = phaseText(activity, buildState)
                    // During compilation the phase text gets a second line explaining throttling.
                    // Memory and heat have their own strings, any other reason uses the generic
                    // slow string, and the job count and temperature are filled in.
                    val detail = if (buildState.stage == BuildStage.COMPILE) {
                        val thermalKey = when (buildState.throttleReason) {
                            "memory" -> R.string.build_thermal_memory
                            "heat" -> R.string.build_thermal_heat
                            else -> R.string.build_thermal_slow
                        }
                        "$base\n" + activity.getString(thermalKey, buildState.jobs, buildState.temperature)
                    } else base
                    activity.progressText.text = detail
                } else {
                    activity.progressText.text = if (wanted) activity.getString(R.string.build_status_starting_body) else ""
                }
                // Warn while a build is wanted and the device is not plugged in
                activity.warning.visibility = if (wanted) {
                    val batteryIntent = activity.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                    // A missing battery intent counts as unplugged, so the warning shows.
                    if ((batteryIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) == 0) View.VISIBLE else View.GONE
                } else View.GONE

                // Must be computed before wasBuilding is updated on the next line; afterwards the
                // transition is no longer visible.
                val justFinished = activity.wasBuilding && !buildState.running
                activity.wasBuilding = buildState.running
                val pendingError = (activity.state.value as SharedPreferences).getString("error", "") ?: ""
                // A stored error is cleared before the dialog is shown, so the next 500 ms tick
                // does not open it again. The report path uses external files when available, and
                // app-private files otherwise.
                if (!buildState.running && pendingError.isNotEmpty()) {
                    (activity.state.value as SharedPreferences).edit().putString("error", "").apply()
                    val builder = AlertBuilder(activity)
                    builder.setTitle(R.string.build_failed_title)
                    val reportDir = activity.getExternalFilesDir(null) ?: activity.filesDir
                    (builder.params as AlertParams).message = pendingError + "\n\n" + activity.getString(R.string.build_failed_hint, File(reportDir, "game-build-report.txt").path)
                    builder.setPositiveButton(R.string.build_copy, null)
                    builder.show()
                } else if (justFinished && !(activity.state.value as SharedPreferences).getBoolean("wanted", false) && activity.pendingItems.isEmpty()) {
                    val builder = AlertBuilder(activity)
                    builder.setTitle(R.string.build_ok_title)
                    builder.setMessage(R.string.build_ok_body)
                    builder.setPositiveButton(R.string.build_copy, BuildDialogClickListener(activity, 0))
                    (builder.params as AlertParams).cancelable = false
                    builder.show()
                }
                activity.handler.postDelayed(this, 500)
                return
            }
            // One step of an auto-scroll fling. needsReset starts a fresh ramp on the next frame.
            // The loop stops when the ramp-down after stopTime has elapsed or shouldAnimate()
            // turns false; otherwise it reposts itself on the view's next animation frame.
            0 -> {
                    val holder = target as FlingTask
                    if (!holder.animating) return
                    val scroller = holder.scroller
                    val view = holder.target
                    if (holder.needsReset) {
                        holder.needsReset = false
                        scroller.startTime = AnimationUtils.currentAnimationTimeMillis()
                        scroller.stopTime = -1L
                        scroller.deltaTime = scroller.startTime
                        scroller.stopValue = 0.5f
                    }

                    if (scroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !holder.shouldAnimate()) {
                        holder.animating = false
                        return
                    }

                    // Sends a single synthetic cancel so the view drops any in-progress touch
                    // gesture before programmatic scrolling begins, then recycles the pooled
                    // event.
                    if (holder.needsCancel) {
                        holder.needsCancel = false
                        val now = SystemClock.uptimeMillis()
                        val cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                        view.onTouchEvent(cancel)
                        cancel.recycle()
                    }

                    // deltaTime is seeded from startTime on reset, so zero means the ramp was
                    // never started.
                    if (scroller.deltaTime == 0L) {
                        throw RuntimeException("Cannot compute scroll delta before calling start()")
                    }
                    val now = AnimationUtils.currentAnimationTimeMillis()
                    val t = scroller.rampValueAt(now)
                    val dt = now - scroller.deltaTime
                    scroller.deltaTime = now
                    // The factor -4t²+4t is 0 at t of 0 and 1 and peaks at 1 when t is 0.5. For
                    // example, t 0.5, dt 16 ms and velocity 10 scroll 160 pixels, truncated toward
                    // zero.
                    val delta = (dt * (-4f * t * t + 4f * t) * scroller.targetVelocity).toInt()
                    holder.listView.scrollListBy(delta)
                    view.postOnAnimation(this)
            }
        }
    }
}
