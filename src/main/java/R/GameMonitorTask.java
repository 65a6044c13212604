/*
 * Runs one of three jobs for a GameActivity, chosen by kind. Kind 0 is a loop that writes a CPU
 * load percentage into activity.cpuUsage about once a second for as long as statsRunning stays
 * true. Kind 1 checks whether the display runs below the FPS limit even though a fast enough mode
 * exists, and if so logs it and shows a toast. Any other kind calls refreshState when the activity
 * is active. The sampler keeps its previous counters in fields of the activity (lastCpuTotal,
 * lastCpuIdle, lastProcessTicks, lastSampleTime). Each reading is therefore a difference from the
 * pass before, and the first pass only primes those fields.
 */
package R;

import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.mw2.recomp.GameActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class GameMonitorTask implements Runnable {
    public final int kind;
    public final GameActivity activity;

    public GameMonitorTask(GameActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                GameActivity activity = this.activity;
                // samples the CPU load once a second while the stats overlay runs
                while (activity.statsRunning) {
                    // Reset on every pass, so a processor count below 1 falls back to dividing by
                    // a single core.
                    int cores = 1;
                    // Breaking out of this block skips both the fallback source and the -1 store
                    // at its end, so only a successful sample avoids them.
                    sampled:
                    {
                        // system-wide load from the first line of /proc/stat
                        try {
                            File file = new File("/proc/stat");
                            if (file.exists()) {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charsets.UTF_8), 8192);
                                String line;
                                try {
                                    line = reader.readLine();
                                } catch (Throwable th) {
                                    try {
                                        throw th;
                                    } finally {
                                        CloseableKt.closeFinally(reader, th);
                                    }
                                }
                                CloseableKt.closeFinally(reader, null);
                                // The trailing space selects the aggregate line rather than a
                                // per-core "cpu0" line. A missing or different first line falls
                                // through to the per-process source.
                                if (line != null && StringsKt.startsWith(line, "cpu ", false)) {
                                    // Splitting on runs of whitespace treats the double space
                                    // after "cpu" as one separator, so fields[1] is user time.
                                    Pattern pattern = Pattern.compile("\\s+");
                                    int start = 0;
                                    Matcher matcher = pattern.matcher(line);
                                    List fields;
                                    if (!matcher.find()) {
                                        fields = CollectionsKt.listOf(line);
                                    } else {
                                        ArrayList<String> parts = new ArrayList<>(10);
                                        do {
                                            parts.add(line.subSequence(start, matcher.start()).toString());
                                            start = matcher.end();
                                        } while (matcher.find());
                                        parts.add(line.subSequence(start, line.length()).toString());
                                        fields = parts;
                                    }
                                    // At least the label and four counters are needed; iowait
                                    // counts as 0 when absent. A counter that fails to parse
                                    // throws, is caught below, and falls through to
                                    // /proc/self/stat.
                                    if (fields.size() >= 5) {
                                        long user = Long.parseLong((String) fields.get(1));
                                        long nice = Long.parseLong((String) fields.get(2));
                                        long system = Long.parseLong((String) fields.get(3));
                                        long idle = Long.parseLong((String) fields.get(4));
                                        long iowait;
                                        if (fields.size() > 5) {
                                            iowait = Long.parseLong((String) fields.get(5));
                                        } else {
                                            iowait = 0L;
                                        }
                                        long total = user + nice + system + idle + iowait;
                                        long idleTotal = iowait + idle;
                                        long lastTotal = activity.lastCpuTotal;
                                        // Worked example: previous total 1000 with idle 800, now
                                        // total 1100 with idle 870. The delta is 100 and the idle
                                        // delta is 70, giving 30%. On the first pass (lastTotal
                                        // 0), or when the total has not grown, cpuUsage keeps its
                                        // old value, but the new counters are still stored.
                                        if (lastTotal > 0L && total > lastTotal) {
                                            long delta = total - lastTotal;
                                            activity.cpuUsage = (float) (delta - (idleTotal - activity.lastCpuIdle)) / delta * 100.0F;
                                        }
                                        activity.lastCpuTotal = total;
                                        activity.lastCpuIdle = idleTotal;
                                        break sampled;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        // otherwise this process's own load from /proc/self/stat
                        try {
                            File file = new File("/proc/self/stat");
                            if (file.exists()) {
                                String stat = StringsKt.trim(FilesKt.readText(file, Charsets.UTF_8)).toString();
                                // The last ')' is used because the command name inside the
                                // parentheses can itself contain spaces or ')'.
                                int end = StringsKt.lastIndexOf(stat, ')', StringsKt.getLastIndex(stat), false);
                                if (end > 0) {
                                    // Skipping ") " makes fields[0] the state field, the third
                                    // field of the stat line. Indices 11 and 12 are then utime and
                                    // stime, the fourteenth and fifteenth fields. Too few fields
                                    // makes get throw, which is caught below.
                                    String rest = stat.substring(end + 2);
                                    List fields = StringsKt.split(rest, new String[]{" "}, false, 0);
                                    long ticks = Long.parseLong((String) fields.get(11))
                                            + Long.parseLong((String) fields.get(12));
                                    long now = SystemClock.elapsedRealtime();
                                    long lastTime = activity.lastSampleTime;
                                    if (lastTime > 0L && now > lastTime) {
                                        long elapsed = now - lastTime;
                                        // user and system time, counted as 10 ms ticks
                                        long busy = (ticks - activity.lastProcessTicks) * 10L;
                                        int processors = Runtime.getRuntime().availableProcessors();
                                        if (processors >= 1) {
                                            cores = processors;
                                        }
                                        // Worked example: 150 new ticks over 1000 ms on 8 cores is
                                        // 1500 ms of busy time over 8000 ms, which is 18.75%. The
                                        // result is clamped to 0 through 100.
                                        activity.cpuUsage = RangesKt.coerceIn((float) busy / (elapsed * cores) * 100.0F, 0.0F, 100.0F);
                                    }
                                    activity.lastProcessTicks = ticks;
                                    activity.lastSampleTime = now;
                                    break sampled;
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Reached only when neither file produced a sample. -1 lies outside the 0
                        // to 100 range the samplers write.
                        activity.cpuUsage = -1.0F;
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the loop even while statsRunning is
                        // still true.
                        break;
                    }
                }
                return;
            }
            case 1: {
                GameActivity activity = this.activity;
                GamePrefs prefs = activity.prefs;
                Float heldRate = null;
                int fpsLimit = prefs.getFpsLimit();
                Display display = activity.currentDisplay();
                if (display != null) {
                    float refreshRate = display.getMode().getRefreshRate();
                    // A mode counts as fast enough at 97% of the limit. For a limit of 60 the
                    // threshold is 58.2, so a 59.94 Hz mode qualifies.
                    float threshold = fpsLimit * 0.97F;
                    // the display runs below the limit although a fast enough mode exists
                    if (!(refreshRate >= threshold)) {
                        Display.Mode[] supportedModes = display.getSupportedModes();
                        for (Display.Mode mode : supportedModes) {
                            if (mode.getRefreshRate() >= threshold) {
                                // heldRate records the current, slower rate, not the faster mode's
                                // rate; it is non-null only when such a mode was found.
                                heldRate = refreshRate;
                                break;
                            }
                        }
                    }
                }
                if (heldRate != null) {
                    float rate = heldRate;
                    Log.i("MW2", "display: held at " + rate + " Hz by the system under an FPS limit of " + fpsLimit);
                    // The rate is rounded to an int for the message string, while the log line
                    // keeps the float value.
                    Toast.makeText(activity, activity.getString(com.mw2.recomp.R.string.refresh_held, MathKt.roundToInt(rate), fpsLimit), Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                GameActivity activity = this.activity;
                // Does nothing when the activity is not active.
                if (activity.active) {
                    activity.refreshState();
                }
                return;
            }
        }
    }
}
