/*
 * Decides whether to offer the player a different GPU driver after runs of the game end badly.
 * checkRuns reads files/game.log and cuts out each recorded run's section with parseCrashLog. It
 * turns that section into a Verdict with classifyVerdict and folds the verdict into the driver
 * streak kept in prefs. buildOffer first calls checkRuns. It then offers a switch when the streak
 * holds two or more hits for the current driver, or when the catalog has a bad report matching
 * this device. No offer is made when the stored keep key matches the current driver.
 */
package R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class DriverRescue {
    /**
     * Startup steps in which a crash that names no driver library still counts as NO_PICTURE
     * rather than OTHER.
     */
    public static final Set<String> rescueSubsystems = kotlin.collections.SetsKt.setOf(new String[]{"gpu", "vulkan-library", "surface", "vulkan-instance",
            "vulkan-surface", "vulkan-device", "swapchain", "pipeline-layout", "textures"});
    /**
     * A run's lines are split at the first line containing either text; what follows is treated as
     * the crash report.
     */
    public static final List<String> crashMarkers = kotlin.collections.CollectionsKt.listOf(new String[]{"---- guest fault", "---- the process is ending"});
    /**
     * Captures the step name from a logged step line, e.g. "swapchain" from "step: swapchain (".
     */
    public static final kotlin.text.Regex stepPattern = new kotlin.text.Regex("\\bstep: ([a-z0-9-]+) \\(");
    /**
     * Captures the step the crash report names, e.g. "surface" from "last step: surface".
     */
    public static final kotlin.text.Regex lastStepPattern = new kotlin.text.Regex("last step: ([a-z0-9-]+)");

    /**
     * Rules, in order. A run that was not playing and did not crash ends as OTHER. A library found
     * by DriverMatcher in the hit text, or else in the crash backtrace, gives DRIVER_CRASH with
     * that library. Otherwise, when grantsExposed is not TRUE and the crash step is in
     * rescueSubsystems, the end is NO_PICTURE. Everything else is OTHER. Only DRIVER_CRASH carries
     * a non-empty library.
     */
    public static Verdict classifyVerdict(boolean playing, String hit, CrashRecord crash, Boolean grantsExposed, String echo) {
        EndKind other = EndKind.OTHER;
        if (!playing && (crash == null || !crash.crashed)) {
            return new Verdict(other, "");
        }
        String library;
        if (hit == null || (library = DriverMatcher.match(hit, echo)) == null) {
            if (crash != null) {
                library = DriverMatcher.match(crash.backtrace, echo);
            } else {
                library = null;
            }
        }
        if (library != null) {
            return new Verdict(EndKind.DRIVER_CRASH, library);
        }
        // This also applies when playing is true but no crash marker was seen, so a run that
        // stopped inside a rescue step still counts as NO_PICTURE.
        if (!grantsExposed.equals(Boolean.TRUE) && crash != null) {
            if (rescueSubsystems.contains(crash.step)) {
                return new Verdict(EndKind.NO_PICTURE, "");
            }
        }
        return new Verdict(other, "");
    }

    /**
     * Returns null when there is nothing to offer: no driver choice made, a keep key matching the
     * one the player kept, no catalog entry for the driver, or neither a two-hit streak nor a
     * matching bad report. Otherwise the offer carries the message, a detail line, and the label
     * of the first recommended alternative (null when there is none). It also carries the keep key
     * that the keep choice stores.
     */
    public static DriverOffer buildOffer(Context context, GamePrefs prefs) {
        // The runs that ended since the last check count into the streak first.
        checkRuns(context, prefs);
        if (!prefs.isDriverChoiceMade()) {
            return null;
        }
        CatalogData catalog = DriverCatalog.load(context);
        String soc = DriverCatalog.socName(context);
        DeviceKey deviceKey = GameInstaller.parseDeviceKey(soc);
        kotlin.Pair picked = DriverCatalog.pickDriver(context, prefs, catalog);
        InstalledDriver installed = (InstalledDriver) picked.getFirst();
        String id = (String) picked.getSecond();
        String keepKey;
        // For example, id "abc", version "2" and checksum "f00" give "abc|2|f00", so a new version
        // or build of the same driver gets asked about again. Without an installed package, the
        // key is built from the id, "|" and the SoC name.
        if (installed != null) {
            keepKey = id + "|" + installed.version + "|" + installed.checksum;
        } else {
            keepKey = app.launcher.task.ProcPaths.concat(id, "|", soc);
        }
        SharedPreferences preferences = prefs.getPrefs();
        String kept = preferences.getString("driverRescueKept", "");
        if ((kept == null ? "" : kept).equals(keepKey)) {
            return null;
        }
        String streakText = prefs.getPrefs().getString("driverStreak", "");
        DriverStreak streak = GameInstaller.parseStreak(streakText != null ? streakText : "");
        String message;
        String detail;
        // Two or more hits on the current driver are enough on their own. The message changes once
        // attempts reach the streak's limit, and the detail is the streak summary.
        if (kotlin.jvm.internal.Intrinsics.areEqual(streak.driverId, id) && streak.hits() >= 2) {
            if (streak.attempts >= streak.limit) {
                message = context.getString(2131689727, streak.driverName, Integer.valueOf(streak.hits()));
            } else {
                message = context.getString(2131689730, Integer.valueOf(streak.hits()));
            }
            detail = streak.summary();
        } else {
            String game = CatalogData.game;
            List issues;
            List matchers;
            // The "system" driver is matched to the first systemEntries entry whose GPU rules
            // match this device; other drivers are matched by catalog group id. A missing entry
            // means no offer.
            if (id.equals("system")) {
                SystemRule found = null;
                for (Object candidate : (Iterable) catalog.systemEntries) {
                    SystemRule entry = (SystemRule) candidate;
                    boolean matched = false;
                    for (Object matcher : entry.gpus) {
                        if (((RuleMatch) matcher).matches(deviceKey)) {
                            matched = true;
                            break;
                        }
                    }
                    if (matched) {
                        found = entry;
                        break;
                    }
                }
                if (found == null) {
                    return null;
                }
                issues = found.reports;
                matchers = found.gpus;
            } else {
                DriverGroup found = null;
                for (Object candidate : (Iterable) catalog.groups) {
                    if (((DriverGroup) candidate).id.equals(id)) {
                        found = (DriverGroup) candidate;
                        break;
                    }
                }
                if (found == null) {
                    return null;
                }
                issues = (List) found.reports;
                matchers = (List) found.matchers;
            }
            GpuReport issue = null;
            for (Object candidate : issues) {
                GpuReport each = (GpuReport) candidate;
                // Only a report not marked good that matches this device, game and SoC triggers an
                // offer; the first such report supplies the detail.
                if (!each.good && each.matches(deviceKey, game, matchers, soc)) {
                    issue = each;
                    break;
                }
            }
            if (issue == null) {
                return null;
            }
            message = context.getString(2131689726);
            detail = "the catalog reports it broken for " + deviceKey.soc + " in " + CatalogData.game;
        }
        int sdk = Build.VERSION.SDK_INT;
        String game = CatalogData.game;
        Map verdicts = prefs.getDriverVerdicts();
        // Drivers whose stored verdict starts with "fail" are passed with the current id to
        // candidates, so a driver that already failed is not recommended again.
        LinkedHashMap failed = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) verdicts.entrySet()) {
            if (kotlin.text.StringsKt.startsWith((String) entry.getValue(), "fail", false)) {
                failed.put(entry.getKey(), entry.getValue());
            }
        }
        // The first candidate other than the current driver, skipping ones that already failed.
        Iterator iterator = CatalogData.candidates(catalog, deviceKey, sdk, game, soc, kotlin.collections.SetsKt.plus(failed.keySet(), id)).iterator();
        Candidate recommended = null;
        while (iterator.hasNext()) {
            Candidate candidate = (Candidate) iterator.next();
            if (!candidate.groupId().equals(id)) {
                recommended = candidate;
                break;
            }
        }
        String currentName;
        // Without an installed package, both the current name and a group without a label fall
        // back to the same string resource.
        if (installed != null) {
            currentName = installed.name;
        } else {
            currentName = context.getString(2131689738);
        }
        String groupName;
        if (recommended != null) {
            DriverGroup group = recommended.group;
            if (group != null) {
                groupName = group.label;
            } else {
                groupName = context.getString(2131689738);
            }
        } else {
            groupName = null;
        }
        return new DriverOffer(id, currentName, message, detail, groupName, keepKey);
    }

    /**
     * Reads how each recorded run of the game ended (files/game.log) and counts it into the
     * driver's streak: a driver crash or no picture is a hit, any other end breaks the run of hits.
     * A run whose process still lives is left for later; the others leave the run list.
     */
    public static void checkRuns(Context context, GamePrefs prefs) {
        List runs = prefs.getDriverRuns();
        if (runs.isEmpty()) {
            return;
        }
        String gameLog;
        try {
            // A missing or unreadable log reads as empty text, so parseCrashLog returns null for
            // every run and each ended run counts as OTHER.
            gameLog = kotlin.io.FilesKt.readText(new java.io.File(context.getFilesDir(), "game.log"), kotlin.text.Charsets.UTF_8);
        } catch (Exception e) {
            gameLog = "";
        }
        String streakText = prefs.getPrefs().getString("driverStreak", "");
        DriverStreak streak = GameInstaller.parseStreak(streakText != null ? streakText : "");
        String library = prefs.getDriverLibrary();
        ArrayList left = new ArrayList();
        for (Object item : runs) {
            DriverRun run = (DriverRun) item;
            CrashRecord crash = parseCrashLog(gameLog, run.pid);
            // This process is the launcher, so a run with its pid is over.
            boolean alive = run.pid != android.os.Process.myPid() && new java.io.File("/proc/" + run.pid).exists();
            if (alive && (crash == null || !crash.crashed)) {
                left.add(run);
                continue;
            }
            // Runs are classified with no hit text and grantsExposed FALSE, so the rescue-step
            // rule can apply; the matcher gets the recorded driver library.
            Verdict verdict = classifyVerdict(run.framed, null, crash, Boolean.FALSE, library);
            // The label from the driver metadata is used only when the run's driver is the one in
            // the current driver directory; otherwise the streak records the bare id.
            DriverPackage current = run.id.equals(DriverCatalog.driverId(prefs.getDriverDirectory()))
                    ? app.backdrop.DriverInstaller.readDriverMeta(new java.io.File(prefs.getDriverDirectory())) : null;
            String name = current != null ? current.label : run.id;
            streak = streak.after(run.id, name, verdict.end);
            if (verdict.end == EndKind.DRIVER_CRASH) {
                // Only driver crashes are stored as "fail" verdicts, which buildOffer then keeps
                // out of its recommendations.
                prefs.recordVerdict(run.id, "fail: the run crashed in " + verdict.library);
            }
        }
        // Runs still alive are written back so a later check can classify them once they end.
        prefs.setDriverRuns(left);
        prefs.setDriverStreak(streak.format());
    }

    /**
     * Returns null when the log has no header for this pid. Example section: "===== new run, pid
     * 42 =====", "step: swapchain (a)", "---- guest fault", "last step: surface". This gives step
     * "surface" and crashed true. Without the last line, the step falls back to "swapchain".
     */
    public static CrashRecord parseCrashLog(String gameLog, int pid) {
        // Searching backwards from the end picks the newest section for this pid, since one log
        // can hold several runs with the same pid.
        int start = kotlin.text.StringsKt.lastIndexOf(gameLog, "===== new run, pid " + pid + " =====", kotlin.text.StringsKt.getLastIndex(gameLog), false);
        if (start < 0) {
            return null;
        }
        // The run's section ends where the next run's header begins.
        int end = kotlin.text.StringsKt.indexOf(gameLog, "===== new run, pid ", start + 19, false);
        String run = gameLog.substring(start, end < 0 ? gameLog.length() : end);
        List lines = kotlin.text.StringsKt.lines(run);
        int crashIndex = -1;
        int index = 0;
        for (Object item : lines) {
            String line = (String) item;
            boolean marked = false;
            for (String marker : crashMarkers) {
                if (kotlin.text.StringsKt.contains(line, marker, false)) {
                    marked = true;
                    break;
                }
            }
            if (marked) {
                crashIndex = index;
                break;
            }
            index++;
        }
        List before;
        // With no marker, before holds every line and after is empty, so the step is the last one
        // logged and the backtrace stays empty.
        if (crashIndex >= 0) {
            before = lines.subList(0, crashIndex);
        } else {
            before = lines;
        }
        List after;
        if (crashIndex >= 0) {
            after = lines.subList(crashIndex, lines.size());
        } else {
            after = kotlin.collections.CollectionsKt.emptyList();
        }
        String step = null;
        for (Object item : after) {
            kotlin.text.MatchResult match = lastStepPattern.find((String) item, 0);
            if (match != null) {
                step = match.getGroupValues().get(1);
            } else {
                step = null;
            }
            if (step != null) {
                break;
            }
        }
        String backtrace = "";
        if (step == null) {
            // Fall back to the last step logged before the crash.
            String stepLine = null;
            ListIterator iterator = before.listIterator(before.size());
            while (iterator.hasPrevious()) {
                String line = (String) iterator.previous();
                if (stepPattern.toPattern().matcher(line).find()) {
                    stepLine = line;
                    break;
                }
            }
            String found = null;
            if (stepLine != null) {
                kotlin.text.MatchResult match = stepPattern.find(stepLine, 0);
                kotlin.jvm.internal.Intrinsics.checkNotNull(match);
                found = match.getGroupValues().get(1);
            }
            if (found == null) {
                step = "";
            } else {
                step = found;
            }
        }
        int faultIndex = -1;
        int position = 0;
        // The backtrace is the lines after the first "fault backtrace" line past the marker, up to
        // but not including a line containing "--------". They are joined with newlines and no
        // length limit.
        for (String line : (List<String>) after) {
            if (kotlin.text.StringsKt.contains(line, "fault backtrace", false)) {
                faultIndex = position;
                break;
            }
            position++;
        }
        if (faultIndex >= 0) {
            Iterable rest = kotlin.collections.CollectionsKt.drop(after, faultIndex + 1);
            ArrayList frames = new ArrayList<>();
            for (Object item : rest) {
                if (kotlin.text.StringsKt.contains((String) item, "--------", false)) {
                    break;
                }
                frames.add(item);
            }
            backtrace = kotlin.collections.CollectionsKt.joinToString(frames, "\n", "", "", -1, "...", null);
        }
        return new CrashRecord(step, backtrace, crashIndex >= 0);
    }
}
