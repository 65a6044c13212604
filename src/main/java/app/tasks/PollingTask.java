/*
 * Refreshes several screens and one service on a timer through a single Runnable: the kind chosen
 * at construction picks a branch in run(), and the polling branches re-post themselves with
 * postDelayed on the target's own handler, so each loop lasts only as long as it keeps posting.
 * The game branch has native code fill the activity's float status array, then uses it to run a
 * first-frames watchdog, a picture classifier that can raise a driver-switch dialog, the boot
 * card, multiplier and refresh tracking, a graphics trial, session file writing and the stats
 * overlay. The build, main and setup branches first claim the pending launch intent in AppState
 * under AppState.lock, so it is started at most once across them. The remaining branches refresh a
 * list, a notification or an install progress bar.
 */
package app.tasks;

import app.core.AppState;
import R.BootProgress;
import R.Stage;
import R.StatusInfo;
import R.GameBuilder;
import app.core.ClickListener;
import R.BuildDialogClickListener;
import app.core.DialogAction;
import R.DialogClickListener2;
import app.core.DriverOption;
import app.core.DriverPicker;
import core.FileScanner;
import core.GameVariant;
import R.GamePrefs;
import R.GameStatus;
import R.ToolchainConfig;
import R.LineMapper;
import R.PictureKind;
import app.core.PictureProbe;
import R.PictureState;
import R.DriverRun;
import R.LogQueueStore;
import app.core.SessionKeys;
import app.core.SessionRecorder;
import R.RecompilerManifest;
import core.SetupStage;
import app.core.TitleUpdate;
import app.ops.BuildState;

import kotlin.Pair;
import kotlin.Triple;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.io.FilesKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AlertDialog;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.GameActivity;
import com.mw2.recomp.GameBuildService;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.R;
import com.mw2.recomp.SetupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One Runnable whose kind picks what run() does. Kinds 1, 3, 4, 5, 6 and 7 re-post themselves on
 * the target's handler and so poll, and the rest run once.
 */
public final class PollingTask implements Runnable {
    /**
     * Selects the run() branch: 1 to 7 are handled explicitly, and every other value falls to the
     * default branch.
     */
    public final int kind;

    /**
     * The object run() acts on, cast without a check to the activity, service or state type its
     * kind expects, so a mismatched pair throws ClassCastException on the first run.
     */
    public final Object target;

    /**
     * Stores kind and target as given; the caller must pair them to match the casts in run().
     */
    public PollingTask(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Ignores the kind argument and always stores 12, so this instance takes the default branch of
     * run() with the build state as its target.
     */
    public PollingTask(final BuildState buildState, final int kind) {
        this.kind = 12;
        this.target = buildState;
    }

    /**
     * Runs one half-second tick of the game screen. When the native library is loaded, it
     * refreshes statusValues and drives every loaded-only step from that array. It then updates
     * the stats overlay whenever that is enabled, and re-posts itself on every path through the
     * method.
     */
    private final void updateGameStats() {
        NativeBridge bridge = NativeBridge.INSTANCE;
        boolean loaded = bridge.isLoaded();
        GameActivity game = (GameActivity) target;
        if (loaded) {
            // Fills the shared array in place; every later read in this tick, the overlay
            // included, uses these slots, so this call must come first.
            bridge.nativeStats(game.statusValues);
            // Labelled block: break watchdog leaves the first-frame check early, and the picture
            // probe and the rest of the tick still run.
            watchdog: {
                // The watchdog is skipped once a switch is pending, once launch has been reached,
                // or while the activity finishes, so no second dialog appears and none opens over
                // a closing screen.
                if (!game.driverSwitchPending && !game.launchReached && !game.isFinishing()) {
                    String failure = bridge.nativeRendererFailure();
                    // A non-empty native failure string shows the driver dialog at once with false
                    // as the first argument, whereas the timeout path below passes true.
                    if (failure.length() > 0) {
                        game.showDriverChangeDialog(false, failure);
                    } else {
                        float[] statusValues = game.statusValues;
                        // Slot 5 is the presented frame count. Two or more frames mark the launch
                        // as reached. The stored run list is then rewritten in its original order,
                        // with only this process's record replaced by one flagged true.
                        // launchReached then keeps this watchdog from running again.
                        if (statusValues[5] >= 2.0F) {
                            game.launchReached = true;
                            GamePrefs prefs = game.prefs;
                            int myPid = android.os.Process.myPid();
                            Iterable runs = prefs.getDriverRuns();
                            // Presizes the new list from the old run count, using 10 when the
                            // iterable does not expose a size.
                            ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(runs, 10));
                            for (DriverRun run : (Iterable<DriverRun>) runs) {
                                int pid = run.pid;
                                if (pid == myPid) {
                                    String id = run.id;
                                    // The replacement keeps pid and id and only sets the third
                                    // field to true.
                                    run = new DriverRun(pid, id, true);
                                }
                                list.add(run);
                            }
                            prefs.setDriverRuns(list);
                        } else {
                            BootProgress bootProgress;
                            // Boot progress needs slots 19 to 21; from a shorter array it stays
                            // null, and the timeout check below then runs without the boot
                            // exemption.
                            if (statusValues.length < 22) {
                                bootProgress = null;
                            } else {
                                // Built from slots 19 and 20, with slot 21 taken as true when
                                // above 0.5.
                                bootProgress = new BootProgress((int) statusValues[19], (int) statusValues[20],
                                        statusValues[21] > 0.5F);
                            }
                            if (bootProgress != null) {
                                int total = bootProgress.total;
                                // While boot work is still counting up, the reference time moves
                                // to now and the check ends for this tick, so the timeout only
                                // measures time after boot work stops or is absent; 300 of 500
                                // done keeps resetting it.
                                if (total > 0 && bootProgress.done < total) {
                                    game.lastResumeTimeMs = SystemClock.elapsedRealtime();
                                    break watchdog;
                                }
                            }
                            GamePrefs prefs = game.prefs;
                            long timeout;
                            // With all shaders prewarmed the watchdog allows 600000 ms, ten
                            // minutes, instead of 30000 ms.
                            if (prefs.getPrefs().getBoolean("prewarmAllShaders", false)) {
                                timeout = 600000L;
                            } else {
                                timeout = 30000L;
                            }
                            // Uses the monotonic clock; with the 30000 ms timeout and a reference
                            // of 10000 ms, the first tick at or after 40000 ms shows the dialog.
                            if (SystemClock.elapsedRealtime() - game.lastResumeTimeMs >= timeout) {
                                Object[] args = new Object[1];
                                // Whole seconds, 30 or 600, used both in the log line and as the
                                // message's only format argument.
                                long seconds = timeout / 1000;
                                bridge.nativeLog(true, "no frame of the game's reached the screen in " + seconds + " s");
                                args[0] = (int) seconds;
                                String message = game.getString(2131689943, args);
                                game.showDriverChangeDialog(true, message);
                            }
                        }
                    }
                }
            }
            // The picture probe runs each tick until the driver is verified or a switch is
            // pending; watchState carries its counts across ticks.
            if (!game.driverVerified && !game.driverSwitchPending && !game.isFinishing()) {
                NativeBridge probeBridge = NativeBridge.INSTANCE;
                int[] pictureSample = game.pictureSample;
                // Native code fills the int sample array in place: slot 0 is the sampled frame
                // number and slots 1 to 6 its measurements, of which slot 5 is only logged.
                probeBridge.nativePictureProbe(pictureSample);
                int frame = pictureSample[0];
                int idle = pictureSample[1] != 0 ? 1 : 0;
                int unlike = pictureSample[2];
                int ground = pictureSample[3];
                int same = pictureSample[4];
                int draws = pictureSample[6];
                PictureProbe watchState = game.watchState;
                PictureState state = watchState.state;
                PictureState good = PictureState.GOOD;
                PictureState noise = PictureState.NOISE;
                // Once GOOD the state is final and no further sample is classified; a frame number
                // of 0 means nothing has been sampled yet.
                if (state != good && frame > 0) {
                    // A frame number already seen is not counted again, so a stalled game does not
                    // inflate the sample counts.
                    if (frame != watchState.lastFrame) {
                        watchState.lastFrame = frame;
                        // An idle sample is FLAT with at least one draw and IDLE otherwise; a busy
                        // sample is SPECKLE with at least 80 unlike, 333 ground and same at most a
                        // quarter of unlike, so unlike 100, ground 400 and same 25 gives SPECKLE
                        // while same 26 gives PICTURE.
                        int ordinal = (idle != 0 ? draws >= 1 ? PictureKind.FLAT : PictureKind.IDLE
                                : unlike >= 80 && ground >= 333 && same * 4 <= unlike ? PictureKind.SPECKLE
                                : PictureKind.PICTURE).ordinal();
                        // ordinal 0 is not counted; 1 and 2 count towards the flat and speckle verdicts, 3 towards a picture
                        if (ordinal != 0) {
                            // Any flat or speckle sample resets the picture streak, so GOOD needs
                            // six picture samples in a row.
                            if (ordinal == 1) {
                                watchState.flatSamples++;
                                watchState.pictureStreak = 0;
                            } else if (ordinal == 2) {
                                watchState.speckleSamples++;
                                watchState.pictureStreak = 0;
                            } else {
                                watchState.pictureStreak++;
                            }
                            // samples counts only samples that were classified and counted, not
                            // the ignored kind.
                            int samples = watchState.samples + 1;
                            watchState.samples = samples;
                            // Checked in priority order: a streak of six wins first; NOISE needs
                            // at least 40 samples with speckle at four fifths or more, so 32 of 40
                            // qualifies and 31 does not; FLAT needs 120 samples that were all
                            // flat; otherwise the state is WATCHING.
                            if (watchState.pictureStreak >= 6) {
                                state = good;
                            } else if (samples >= 40 && watchState.speckleSamples * 5 >= samples * 4) {
                                state = noise;
                            } else {
                                state = samples >= 120 && watchState.flatSamples == samples ? PictureState.FLAT
                                        : PictureState.WATCHING;
                            }
                            watchState.state = state;
                        } else {
                            // An ignored sample leaves the counts and the stored state as they
                            // were.
                            state = watchState.state;
                        }
                    }
                }
                // The branches below rely on the declaration order of PictureState: ordinal 1
                // takes the accepted path, 2 and 3 the rejected path, and any other ordinal does
                // nothing this tick.
                int verdict = state.ordinal();
                if (verdict == 1) {
                    // driverVerified stops the probe on later ticks, and native code is told that
                    // the picture has settled.
                    game.driverVerified = true;
                    probeBridge.nativePictureSettled();
                    GamePrefs prefs = game.prefs;
                    prefs.recordVerdict(game.driverId, "good");
                    probeBridge.nativeLog(false,
                            "driver: the run's first frames are a picture [" + game.driverId + "] ("
                            + watchState.summary() + ")");
                } else if (verdict == 2 || verdict == 3) {
                    int speckle;
                    // Only NOISE counts as speckle, and the other rejected state is reported as
                    // one colour. The durations in the reason follow from at most one new sample
                    // per half-second tick: 40 samples take at least 20 s and 120 samples at least
                    // 60 s.
                    if (state == noise) {
                        speckle = 1;
                    } else {
                        speckle = 0;
                    }
                    // With the switch pending, the watchdog and this probe stop on later ticks, so
                    // this dialog is built once.
                    game.driverSwitchPending = true;
                    String reason;
                    if (speckle != 0) {
                        reason = "its frames were speckle for 20 s";
                    } else {
                        reason = "its frames were one colour for 60 s";
                    }
                    probeBridge.nativeLog(true,
                            "driver: the run presents frames that are not a picture [" + game.driverId + "]: " + reason
                            + " (" + watchState.summary() + "; last look: per thousand samples " + pictureSample[2]
                            + " unlike their neighbours, " + pictureSample[4] + " of them as before, "
                            + pictureSample[3] + " the ground's colour; brightness " + pictureSample[5] + ", "
                            + pictureSample[6] + " draws)");
                    GamePrefs prefs = game.prefs;
                    // A null pair means no alternative and removes the switch button; a pair whose
                    // first element is null still offers a switch, labelled with the fallback
                    // string.
                    Pair alternative = DriverPicker.suggestAlternative(game, prefs, game.driverId);
                    String alternativeName;
                    if (alternative != null) {
                        DriverOption option = (DriverOption) alternative.getFirst();
                        if (option != null) {
                            alternativeName = option.label;
                        } else {
                            alternativeName = game.getString(2131689738);
                        }
                    } else {
                        alternativeName = null;
                    }
                    String driverDescription;
                    // Any error reading the native description gives an empty string, which is
                    // then replaced by the same fallback string used for an unnamed alternative.
                    try {
                        driverDescription = probeBridge.nativeDriverDescription();
                    } catch (Throwable e) {
                        driverDescription = "";
                    }
                    String advice;
                    if (alternativeName != null) {
                        advice = game.getString(2131690002, alternativeName);
                    } else {
                        advice = game.getString(2131690001);
                    }
                    String symptom = game.getString(speckle != 0 ? 2131689978 : 2131689977);
                    String device = DriverPicker.deviceName(game);
                    if (driverDescription.length() == 0) {
                        driverDescription = game.getString(2131689738);
                    }
                    String message = game.getString(2131690000, symptom, device, driverDescription, advice);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(game);
                    dialog.setTitle(2131689979);
                    dialog.setMessage(message);
                    // The dialog cannot be cancelled, so the user must choose a button; the
                    // negative button only dismisses it.
                    dialog.setCancelable(false);
                    dialog.setNegativeButton(2131690117, null);
                    dialog.setNeutralButton(R.string.driver_dialog_neutral, new DialogClickListener2(game, 3));
                    if (alternativeName != null) {
                        String switchLabel = game.getString(2131689743, alternativeName);
                        DialogAction action = new DialogAction(game, reason, 1);
                        dialog.setPositiveButton(switchLabel, action);
                    }
                    // After show(), the positive button gets its own View click listener, which
                    // replaces the dialog's built-in handling of that button.
                    dialog.show().getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ClickListener(game, 5));
                }
            }
            float[] statusValues = game.statusValues;
            BootProgress bootProgress;
            if (statusValues.length < 22) {
                bootProgress = null;
            } else {
                bootProgress = new BootProgress((int) statusValues[19], (int) statusValues[20], statusValues[21] > 0.5F);
            }
            int total;
            int done;
            // The boot card shows only while boot work is counting up, fewer than two frames have
            // been presented and no switch is pending; otherwise it is hidden, 0 being VISIBLE and
            // 8 GONE.
            if (bootProgress != null && (total = bootProgress.total) > 0 && (done = bootProgress.done) < total
                    && !(statusValues[5] >= 2.0F) && !game.driverSwitchPending) {
                Integer doneValue = done;
                int bootTotal = bootProgress.total;
                game.bootText.setText(game.getString(2131689519, doneValue, Integer.valueOf(bootTotal),
                        Integer.valueOf(bootTotal > 0 ? RangesKt.coerceIn(done, 0, bootTotal) * 100 / bootTotal : 0)));
                game.bootNote.setText(bootProgress.cached ? 2131689518 : 2131689517);
                game.bootBar.setMax(bootTotal);
                game.bootBar.setProgress(done);
                game.bootCard.setVisibility(0);
            } else {
                game.bootCard.setVisibility(8);
            }
            // Slot 9 is rounded to the current multiplier, and slot 12 must be positive. The first
            // nonzero value is only stored, and a later change shows a short toast, so the
            // starting value never produces one.
            float[] stats = game.statusValues;
            int multiplier = MathKt.roundToInt(stats[9]);
            if (stats[12] > 0.0F && multiplier > 0) {
                int lastMultiplier = game.lastMultiplier;
                if (multiplier != lastMultiplier) {
                    if (lastMultiplier != 0) {
                        Toast.makeText(game, game.getString(2131689806, Integer.valueOf(multiplier)), 0).show();
                    }
                    game.lastMultiplier = multiplier;
                }
            }
            // Slot 13 is the refresh rate; as with the multiplier, the first value is only stored,
            // and a later change reapplies the window's display mode and then the surface size.
            int refreshRate = MathKt.roundToInt(stats[13]);
            if (refreshRate > 0) {
                int lastRefreshRate = game.lastRefreshRate;
                if (refreshRate != lastRefreshRate) {
                    if (lastRefreshRate != 0) {
                        Window window = game.getWindow();
                        FileScanner.applyDisplay(window, game.currentDisplay(), refreshRate);
                        game.applySurfaceSize();
                    }
                    game.lastRefreshRate = refreshRate;
                }
            }
            // The trial is checked once slot 16 reaches 60 s of play and then only after 30 s more
            // than the last check, so with a last check at 60 the next comes at 90 or later.
            if (game.bestLookingTrial) {
                float[] trialValues = game.statusValues;
                float played = trialValues[16];
                if (!(played < 60.0F) && !(played - game.lastTrialCheck < 30.0F)) {
                    game.lastTrialCheck = played;
                    // Preference keys take the title's enum name as a suffix, so each title keeps
                    // its own stored values.
                    String title = NativeBridge.INSTANCE.title().name();
                    // At 1x the trial only measures: a non-negative time from slot 17 is stored
                    // for this title. At higher multipliers the run is judged instead.
                    if (game.trialMultiplier == 1) {
                        float chipMs = trialValues[17];
                        if (chipMs >= 0.0F) {
                            GamePrefs prefs = game.prefs;
                            prefs.getPrefs().edit().putFloat("bestLookingChipMs.".concat(title), chipMs).apply();
                            NativeBridge.INSTANCE.nativeLog(false,
                                    String.format(Locale.US,
                                    "graphics: best looking measured the graphics chip at %.1f ms a frame in %.0f s of play at 1x",
                                    Arrays.copyOf(new Object[]{Float.valueOf(chipMs), Float.valueOf(played)}, 2)));
                        }
                    } else {
                        float late = trialValues[18];
                        int held = MathKt.roundToInt(trialValues[9]);
                        int wanted = game.trialTarget;
                        // A higher multiplier fails when slot 18, a fraction of late frames,
                        // exceeds 0.1, or when the held multiplier is at least 1 but below the
                        // target, as 1 held against 2 wanted; a held value of 0 does not fail it.
                        // A failure is stored for the title and ends the trial for this run.
                        if (late > 0.1F || 1 <= held && held < wanted) {
                            GamePrefs prefs = game.prefs;
                            prefs.getPrefs().edit().putBoolean("bestLookingTwiceFailed.".concat(title), true).apply();
                            game.bestLookingTrial = false;
                            NativeBridge.INSTANCE.nativeLog(false,
                                    String.format(Locale.US,
                                    "graphics: best looking at %dx did not hold (%.0f%% of %.0f s of play came late, held to %d of %d): 1x from the next start",
                                    Arrays.copyOf(new Object[]{Integer.valueOf(game.trialMultiplier),
                                    Float.valueOf(trialValues[18] * 100.0F), Float.valueOf(played),
                                    Integer.valueOf(MathKt.roundToInt(trialValues[9])), Integer.valueOf(game.trialTarget)}, 5)));
                        }
                    }
                }
            }
            // The recorder acts only with a game id, and it counts ticks so that work happens on
            // every 20th tick, every 10 s at 500 ms.
            SessionRecorder recorder = game.recorder;
            if (recorder != null) {
                String gameId = recorder.gameId;
                if (gameId != null) {
                    int ticks = recorder.ticks + 1;
                    recorder.ticks = ticks;
                    if (ticks % 20 == 0) {
                        boolean recording = recorder.recording;
                        GameActivity activity = recorder.activity;
                        session: {
                            if (!recording) {
                                // When not recording, the only action is creating a marker file at
                                // tick 120, about 60 s in, and any file error is ignored.
                                if (recorder.markPlayed && ticks == 120) {
                                    try {
                                        new File(LogQueueStore.dir(activity), "played").createNewFile();
                                    } catch (Throwable e) {
                                    }
                                }
                            } else {
                                // Peak thermal status is tracked only on API 29 and above, where
                                // PowerManager.getCurrentThermalStatus exists.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    recorder.peakThermal = Math.max(recorder.peakThermal,
                                            recorder.powerManager.getCurrentThermalStatus());
                                }
                                Map map;
                                try {
                                    List keys = SessionKeys.KEYS;
                                    String text = NativeBridge.INSTANCE.nativeSession();
                                    // Each line of native session text becomes one map entry; if
                                    // reading or mapping throws, this interval's file write is
                                    // skipped.
                                    map = MapsKt.toMap(SequencesKt.map(StringsKt.lineSequence(text), new LineMapper(12)));
                                } catch (Throwable e) {
                                    break session;
                                }
                                Pair gamePair = new Pair("game", gameId);
                                GameVariant multiplayer = GameVariant.MULTIPLAYER;
                                GameVariant mode = recorder.mode;
                                String version;
                                // The version is "title update" only in multiplayer with the
                                // update installed; every other case writes "disc".
                                if (mode == multiplayer) {
                                    String titleVersion = TitleUpdate.version;
                                    if (TitleUpdate.installed) {
                                        version = "title update";
                                    } else {
                                        version = "disc";
                                    }
                                } else {
                                    version = "disc";
                                }
                                Pair versionPair = new Pair("game_version", version);
                                String modeName = mode == multiplayer ? "multiplayer" : "campaign";
                                Pair modePair = new Pair("mode", modeName);
                                GamePrefs prefs = recorder.prefs;
                                String preset = prefs.getPresetName();
                                Pair presetPair = new Pair("preset", preset);
                                // Scale is written as a whole percentage, so 0.75 becomes 75.
                                String sceneScale = String.valueOf(MathKt.roundToInt(prefs.getResolutionScale() * 100));
                                Pair scalePair = new Pair("scene_scale", sceneScale);
                                // The shadow setting indexes auto, on and off as 0, 1 and 2.
                                String shadows = (new String[]{"auto", "on", "off"})[prefs.getSunShadows()];
                                Pair shadowsPair = new Pair("shadows", shadows);
                                // A limit of 0 is written when the frame rate is automatic.
                                int fpsLimit = prefs.isFpsAuto() ? 0 : prefs.getEffectiveFpsLimit();
                                Pair[] pairs = new Pair[9];
                                String fpsText = String.valueOf(fpsLimit);
                                Pair fpsPair = new Pair("fps_limit", fpsText);
                                String multiplierText = String.valueOf(prefs.getRenderScale());
                                Pair multiplierPair = new Pair("multiplier", multiplierText);
                                String thermal = String.valueOf(recorder.peakThermal);
                                Pair thermalPair = new Pair("thermal", thermal);
                                pairs[0] = gamePair;
                                pairs[1] = versionPair;
                                pairs[2] = modePair;
                                pairs[3] = presetPair;
                                pairs[4] = scalePair;
                                pairs[5] = shadowsPair;
                                pairs[6] = fpsPair;
                                pairs[7] = multiplierPair;
                                pairs[8] = thermalPair;
                                // The merged map starts with the native entries and then puts
                                // these nine, so any native key with the same name takes the app's
                                // value, and insertion order is kept in the file.
                                Map extra = MapsKt.mapOf(pairs);
                                LinkedHashMap merged = new LinkedHashMap<>(map);
                                merged.putAll(extra);
                                try {
                                    // The text goes to a part file that is then renamed to
                                    // current.txt, rather than writing current.txt in place.
                                    // Failures are ignored, and the next 10 s interval tries
                                    // again.
                                    File file = new File(LogQueueStore.dir(activity), "current.part");
                                    FilesKt.writeText(file, CollectionsKt.joinToString(merged.entrySet(), "\n", "", "", -1, "...", new LineMapper(14)), Charsets.UTF_8);
                                    file.renameTo(new File(LogQueueStore.dir(activity), "current.txt"));
                                } catch (Throwable e) {
                                }
                            }
                        }
                    }
                }
            }
        }
        GamePrefs prefs = game.prefs;
        // The overlay is shown when the preference is unset, and it also needs the native library
        // loaded.
        if (prefs.getPrefs().getBoolean("showStats", true)) {
            NativeBridge statsBridge = NativeBridge.INSTANCE;
            if (statsBridge.isLoaded()) {
                // Renderer info is fetched once and kept; if the fetch throws, a fixed three-part
                // default is used, and it is split on '|' below.
                if (game.rendererInfo.length() == 0) {
                    try {
                        game.rendererInfo = statsBridge.nativeRendererInfo();
                    } catch (Throwable e) {
                        game.rendererInfo = "Vulkan | Mali Fallback | Native";
                    }
                }
                int fps = MathKt.roundToInt(game.statusValues[0]);
                int pipelines = MathKt.roundToInt(game.statusValues[1]);
                int renderWidth = MathKt.roundToInt(game.statusValues[2]);
                int renderHeight = MathKt.roundToInt(game.statusValues[3]);
                float[] values = game.statusValues;
                float frameMs = values[4];
                // A native frame time not above 0.01 ms is derived from fps, so 50 fps gives 20.0
                // ms; with fps 0 it stays 0 and the ms part is left out.
                if (!(frameMs > 0.01F)) {
                    if (fps > 0) {
                        frameMs = 1000.0F / fps;
                    } else {
                        frameMs = 0.0F;
                    }
                }
                long frames = (long) values[5];
                int shadersTotal;
                // Shader counts come from slots 6 to 8 when the array is long enough and are 0
                // otherwise, which hides the shader percentage.
                if (values.length >= 7) {
                    shadersTotal = (int) values[6];
                } else {
                    shadersTotal = 0;
                }
                int shadersReady;
                if (values.length >= 8) {
                    shadersReady = (int) values[7];
                } else {
                    shadersReady = 0;
                }
                int shadersPending;
                if (values.length >= 9) {
                    shadersPending = (int) values[8];
                } else {
                    shadersPending = 0;
                }
                int lanPeers;
                // The peer count is read only with LAN enabled and is 0 after any native error.
                if (GameActivity.lanEnabled()) {
                    try {
                        lanPeers = NativeBridge.INSTANCE.nativeLanPeers();
                    } catch (Throwable e) {
                        lanPeers = 0;
                    }
                } else {
                    lanPeers = 0;
                }
                TextView statsText = game.statsText;
                StringBuilder builder = new StringBuilder();
                builder.append(fps);
                builder.append(" FPS");
                if (frameMs > 0.0F) {
                    builder.append(String.format(Locale.US, " \u00b7 %.1f ms", Arrays.copyOf(new Object[]{frameMs}, 1)));
                }
                String note = GameActivity.statusNote(game);
                if (note.length() > 0) {
                    builder.append(" \u00b7 ");
                    builder.append(note);
                }
                // Shader progress appears only while incomplete, so 300 ready of 1200 shows 25.
                if (shadersTotal > 0 && shadersReady < shadersTotal) {
                    builder.append(" \u00b7 ");
                    builder.append(game.getString(2131689648, Integer.valueOf(shadersReady * 100 / shadersTotal)));
                }
                if (GameActivity.lanEnabled()) {
                    builder.append(" \u00b7 LAN: ");
                    builder.append(lanPeers);
                }
                // The down-pointing triangle is always the last character of the line.
                statsText.setText(builder.append(" \u25be").toString());
                // The expanded panel is rebuilt from scratch on each tick, and only while it is
                // expanded.
                if (game.hudExpanded) {
                    float socTemperature = game.socTemperature();
                    Pair memory = game.memoryInfo();
                    int usedMb = ((Number) memory.getFirst()).intValue();
                    int totalMb = ((Number) memory.getSecond()).intValue();
                    Triple battery = game.batteryInfo();
                    float batteryTemperature = ((Number) battery.getFirst()).floatValue();
                    boolean charging = (Boolean) battery.getSecond();
                    int batteryLevel = ((Number) battery.getThird()).intValue();
                    String unavailable = game.getString(2131689819);
                    float cpuLoad = game.cpuUsage;
                    String load;
                    // A negative cpuUsage means the load is unknown and shows the unavailable
                    // text.
                    if (cpuLoad >= 0.0F) {
                        load = String.format(Locale.US, "%.0f%%", Arrays.copyOf(new Object[]{cpuLoad}, 1));
                    } else {
                        load = unavailable;
                    }
                    // The cached info is split into name, API and decode parts; a missing part
                    // gets a fixed default, and only the name also falls back when empty, so text
                    // without '|' keeps just its name.
                    List parts = StringsKt.split(game.rendererInfo, new String[]{"|"}, false, 0);
                    String gpuName = !parts.isEmpty() && ((CharSequence) parts.get(0)).length() > 0
                            ? (String) parts.get(0) : "Vulkan Device";
                    String apiName = parts.size() > 1 ? (String) parts.get(1) : "Vulkan 1.1 Legacy RenderPass";
                    String decodeName = parts.size() > 2 ? (String) parts.get(2) : "CPU Decompress Fallback";
                    String batteryText;
                    // Battery text needs a positive temperature; when charging a formatted string
                    // is appended, otherwise a non-negative level in parentheses, as 21.5°C (80%).
                    if (batteryTemperature > 0.0F) {
                        String levelText;
                        if (charging) {
                            levelText = game.getString(2131689809, Integer.valueOf(batteryLevel));
                        } else if (batteryLevel >= 0) {
                            levelText = " (" + batteryLevel + "%)";
                        } else {
                            levelText = "";
                        }
                        batteryText = String.format(Locale.US, "%.1f\u00b0C%s",
                                Arrays.copyOf(new Object[]{Float.valueOf(batteryTemperature), levelText}, 2));
                    } else {
                        batteryText = unavailable;
                    }
                    String memoryText;
                    // Memory shows used of total when total is known, used alone when only that is
                    // positive, and the unavailable text otherwise.
                    if (totalMb > 0) {
                        memoryText = game.getString(2131689823, Integer.valueOf(usedMb), Integer.valueOf(totalMb));
                    } else if (usedMb > 0) {
                        memoryText = usedMb + " MB";
                    } else {
                        memoryText = unavailable;
                    }
                    String socText = socTemperature > 0.0F
                            ? String.format(Locale.US, "%.0f\u00b0C",
                            Arrays.copyOf(new Object[]{Float.valueOf(socTemperature)}, 1))
                            : unavailable;
                    TextView expandedText = game.hudExpandedText;
                    StringBuilder hud = new StringBuilder();
                    hud.append(game.getString(2131689827));
                    hud.append('\n');
                    Locale locale = Locale.US;
                    hud.append(String.format(locale, "  \u25b6 %d FPS   (%.1f ms)\n",
                            Arrays.copyOf(new Object[]{Integer.valueOf(fps), Float.valueOf(frameMs)}, 2)));
                    Object[] frameArgs = new Object[2];
                    // Grouped with the default locale's separator, so 1234567 frames reads
                    // 1,234,567 in an English locale.
                    frameArgs[0] = String.format("%,d", Arrays.copyOf(new Object[]{Long.valueOf(frames)}, 1));
                    frameArgs[1] = "tu0".toUpperCase(Locale.ROOT);
                    appendLine(hud, game.getString(2131689820, frameArgs));
                    hud.append('\n');
                    hud.append(game.getString(2131689826));
                    hud.append('\n');
                    appendLine(hud, game.getString(2131689812, load,
                            Integer.valueOf(Runtime.getRuntime().availableProcessors())));
                    appendLine(hud, game.getString(2131689832, socText, batteryText));
                    hud.append('\n');
                    hud.append(game.getString(2131689828));
                    hud.append('\n');
                    appendLine(hud, game.getString(2131689813, gpuName));
                    appendLine(hud, game.getString(2131689808, apiName));
                    appendLine(hud, game.getString(2131689831, Integer.valueOf(pipelines), decodeName));
                    if (shadersTotal > 0) {
                        Object[] shaderArgs = new Object[4];
                        // Same integer percentage as in the one-line status, so 450 of 900 gives
                        // 50.
                        int percent = shadersReady * 100 / shadersTotal;
                        shaderArgs[0] = shadersReady;
                        shaderArgs[1] = shadersTotal;
                        shaderArgs[2] = percent;
                        shaderArgs[3] = shadersPending;
                        appendLine(hud, game.getString(2131689821, shaderArgs));
                    }
                    hud.append('\n');
                    hud.append(game.getString(2131689829));
                    hud.append('\n');
                    appendLine(hud, game.getString(2131689822, memoryText));
                    appendLine(hud, game.getString(2131689824, Integer.valueOf(renderWidth),
                            Integer.valueOf(renderHeight), Integer.valueOf(MathKt.roundToInt(GameActivity.renderScale(game)))));
                    Object[] multiplierArgs = new Object[1];
                    float[] hudValues = game.statusValues;
                    // Slot 10 fills the pacing note only when non-negative; a positive slot 12
                    // appends an extra string after the multiplier, and slot 11 fills the
                    // hud_refresh text.
                    float pacingMs = hudValues[10];
                    hud.append("  ");
                    multiplierArgs[0] = MathKt.roundToInt(hudValues[9]);
                    hud.append(game.getString(2131689815, multiplierArgs));
                    if (hudValues[12] > 0.0F) {
                        hud.append(game.getString(2131689816));
                    }
                    if (pacingMs >= 0.0F) {
                        hud.append("  \u2022  ");
                        hud.append(game.getString(2131689814,
                                String.format(locale, "%.1f", Arrays.copyOf(new Object[]{Float.valueOf(pacingMs)}, 1))));
                    }
                    hud.append("  \u2022  ");
                    hud.append(game.getString(R.string.hud_refresh, Integer.valueOf(MathKt.roundToInt(hudValues[11]))));
                    hud.append('\n');
                    String hudNote = GameActivity.statusNote(game);
                    if (hudNote.length() > 0) {
                        appendLine(hud, game.getString(2131689818, hudNote));
                    }
                    if (GameActivity.lanEnabled()) {
                        hud.append('\n');
                        hud.append(game.getString(2131689830));
                        hud.append('\n');
                        appendLine(hud, game.getString(2131689817, Integer.valueOf(lanPeers)));
                    }
                    expandedText.setText(hud.toString());
                }
            }
        }
        // Reached on every path through this method, so the loop continues whether or not the
        // library is loaded or the overlay is enabled.
        game.handler.postDelayed(this, 500L);
    }

    /**
     * Indents one detail line by two spaces and ends it with a newline, the layout used under each
     * panel heading.
     */
    public static final void appendLine(final StringBuilder sb, final String s) {
        sb.append("  ").append(s).append('\n');
    }

    @Override
    public final void run() {
        // Each case casts target to the type it expects. Cases 1, 3, 4, 6 and 7 always re-post, 5
        // only while installing, and 2 and the default run once.
        switch (this.kind) {
            case 1: {
                Activity activity = (BuildActivity) this.target;
                Object lock = AppState.lock;
                // Testing and setting launchHandled under the shared lock lets only the first
                // poller to get here take the launch intent, and a null intent still marks it
                // handled.
                launch: {
                    Intent intent;
                    synchronized (lock) {
                        if (AppState.launchHandled) {
                            break launch;
                        }
                        AppState.launchHandled = true;
                        intent = AppState.launchIntent;
                    }
                    if (intent != null) {
                        try {
                            // A failure to start the activity is swallowed, and with the flag
                            // already set no poller tries again.
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                        }
                    }
                }
                BuildActivity buildActivity = (BuildActivity) this.target;
                int requestCode = BuildActivity.REQUEST_CODE;
                StatusInfo buildProgress = GameBuilder.status;
                // wasRunning holds the previous tick's running flag, so a change from true to
                // false calls onBuildFinished before the status is drawn.
                if (buildActivity.wasRunning && !buildProgress.running) {
                    buildActivity.onBuildFinished();
                }
                ToolchainConfig toolchain = buildActivity.selectedToolchain;
                ArrayList list = new ArrayList<>();
                // Status is two or three lines joined by newlines: build readiness, the toolchain
                // source, and an extra line when toolchainInfo is empty.
                list.add(buildActivity.getString(buildActivity.canBuild ? R.string.build_status_ok
                        : buildActivity.busy ? 2131689576 : 2131689553));
                // An import in progress comes first, then a pending launch intent, then an
                // installed toolchain's version from the manifest, else the not-installed text.
                list.add(toolchain != null ? buildActivity.getString(R.string.build_status_importing, toolchain.version)
                        : AppState.launchIntent != null ? buildActivity.getString(2131689579)
                        : buildActivity.toolchainInstalled
                        ? buildActivity.getString(R.string.build_status_source, ((RecompilerManifest) buildActivity.toolchainChecker.getValue()).toolchainVersion)
                        : buildActivity.getString(2131689554));
                if (((List) buildActivity.toolchainInfo).isEmpty()) {
                    list.add(buildActivity.getString(2131689533));
                }
                buildActivity.statusText.setText(CollectionsKt.joinToString(list, "\n", "", "", -1, "...", null));
                boolean active;
                // A build counts as active while the builder runs or while the saved state is
                // active.
                if (!buildProgress.running) {
                    active = buildActivity.state.isActive();
                } else {
                    active = true;
                }
                boolean canBuild = buildActivity.canBuild;
                int warningVisibility = 8;
                // Pick and browse show only while a build can't start yet (canBuild: the kit, its tools
                // and every executable in place) and no build is active.
                // Begin hides only when no files are picked and nothing is active.
                buildActivity.pickButton.setVisibility(!canBuild && !active ? 0 : 8);
                buildActivity.browseButton.setVisibility(buildActivity.pickButton.getVisibility());
                buildActivity.pickButton.setEnabled(!buildActivity.busy);
                buildActivity.browseButton.setEnabled(!buildActivity.busy);
                buildActivity.beginButton.setVisibility(((List) buildActivity.toolchainInfo).isEmpty() && !active ? 8 : 0);
                // Begin is enabled while a build is active or can start.
                buildActivity.beginButton.setEnabled(active || buildActivity.canBuild);
                int label;
                // The label follows the same precedence: running, then saved active state, then a
                // pending resume choosing rebuild over build.
                if (buildProgress.running) {
                    label = 2131689565;
                } else {
                    label = buildActivity.state.isActive() ? 2131689568
                            : buildActivity.pendingResume ? R.string.build_action_rebuild : R.string.build_action_build;
                }
                buildActivity.beginButton.setText(buildActivity.getString(label));
                buildActivity.progress.setVisibility(active ? 0 : 8);
                if (buildProgress.running) {
                    // A total of 0 makes the bar indeterminate, and its max never drops below 1.
                    buildActivity.progress.setIndeterminate(buildProgress.total == 0);
                    buildActivity.progress.setMax(Math.max(1, buildProgress.total));
                    buildActivity.progress.setProgress(buildProgress.done);
                    int notifyId = GameBuildService.NOTIFY_ID;
                    String text = GameStatus.getProgressText(buildActivity, buildProgress);
                    // During compile a line with thread count and temperature is added, its text
                    // chosen by throttleReason being memory, heat or anything else.
                    if (buildProgress.phase == Stage.COMPILE) {
                        String throttleReason = buildProgress.throttleReason;
                        text = text.concat("\n").concat(
                                buildActivity.getString("memory".equals(throttleReason) ? 2131689546
                                : "heat".equals(throttleReason) ? 2131689545 : 2131689544,
                                Integer.valueOf(buildProgress.threads), Float.valueOf(buildProgress.temperature)));
                    }
                    buildActivity.summaryText.setText(text);
                } else {
                    String text;
                    // The summary is empty when the saved state is inactive; when it is active it
                    // reads paused, launch pending or a third message, in that order.
                    if (!buildActivity.state.isActive()) {
                        text = "";
                    } else if (((SharedPreferences) buildActivity.state.prefs).getBoolean("paused", false)) {
                        text = buildActivity.getString(2131689566);
                    } else if (AppState.launchIntent != null) {
                        text = buildActivity.getString(2131690198);
                    } else {
                        text = buildActivity.getString(2131689569);
                    }
                    buildActivity.summaryText.setText(text);
                }
                // The hint shows only while active and when the sticky battery broadcast reports
                // plugged as 0, that is on battery; a missing broadcast counts as unplugged.
                if (active) {
                    Intent batteryIntent = buildActivity.registerReceiver(null,
                            new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                    if ((batteryIntent != null ? batteryIntent.getIntExtra("plugged", 0) : 0) == 0) {
                        warningVisibility = 0;
                    }
                }
                buildActivity.hintText.setVisibility(warningVisibility);
                // Computed before wasRunning is overwritten, which gives the same transition that
                // was tested at the top of this tick.
                boolean finished = buildActivity.wasRunning && !buildProgress.running;
                buildActivity.wasRunning = buildProgress.running;
                SharedPreferences statePrefs = (SharedPreferences) buildActivity.state.prefs;
                String error = "";
                String stored = statePrefs.getString("error", "");
                if (stored != null) {
                    error = stored;
                }
                // A stored error is cleared in prefs before its dialog opens, so later ticks do
                // not show it again.
                if (!buildProgress.running && error.length() > 0) {
                    ((SharedPreferences) buildActivity.state.prefs).edit().putString("error", "").apply();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(buildActivity);
                    dialog.setTitle(2131689537);
                    String message = error.concat("\n\n").concat(
                            buildActivity.getString(R.string.build_failed_hint, GameBuilder.reportFile(buildActivity).getPath()));
                    dialog.setMessage(message);
                    dialog.setPositiveButton(2131689629, null);
                    dialog.show();
                } else if (finished) {
                    if (!buildActivity.state.isActive() && ((List) buildActivity.toolchainInfo).isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(buildActivity);
                        dialog.setTitle(2131689577);
                        dialog.setMessage(2131689534);
                        dialog.setPositiveButton(R.string.dialog_ok, new BuildDialogClickListener(buildActivity, 0));
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
                ((BuildActivity) this.target).handler.postDelayed(this, 500L);
                return;
            }
            case 2: {
                int requestCode = DlcActivity.REQUEST_CODE;
                ((DlcActivity) this.target).refreshList();
                return;
            }
            case 3:
                updateGameStats();
                return;
            case 4: {
                int notifyId = GameBuildService.NOTIFY_ID;
                GameBuildService gameBuildService = (GameBuildService) this.target;
                // NotificationManager replaces an earlier notification with the same id, so this
                // rebuilds it in place every 2 s.
                AppState.notifications(gameBuildService).notify(19800, gameBuildService.buildNotification());
                gameBuildService.handler.postDelayed(this, 2000L);
                return;
            }
            case 5:
                // Polls every 250 ms only while installing; once installing is false, the next run
                // posts nothing and the loop ends.
                if (((InstallActivity) this.target).installing) {
                    String nativeInstallProgress = NativeBridge.INSTANCE
                            .nativeInstallProgress(((InstallActivity) this.target).progressSample);
                    InstallActivity installActivity = (InstallActivity) this.target;
                    long[] values = installActivity.progressSample;
                    long done = values[0];
                    long total = values[1];
                    // Native code fills done and total. The text shows whole percent and the bar
                    // tenths of a percent, so 3 of 8 gives 37 and 375; a total of 0 shows 0 for
                    // both.
                    int percent = total > 0L ? (int) (100 * done / total) : 0;
                    installActivity.progress.setProgress(total > 0L ? (int) (done * 1000 / total) : 0);
                    installActivity.progressText.setText(
                            installActivity.getString(2131689852, nativeInstallProgress, Integer.valueOf(percent)));
                    ((InstallActivity) this.target).mainHandler.postDelayed(this, 250L);
                }
                return;
            case 6: {
                Context context = (MainActivity) this.target;
                // Read from the game-build prefs on each 2 s tick; while it is set, this screen
                // claims any pending launch and refreshes the play button.
                boolean wanted = context.getSharedPreferences("game-build", 0).getBoolean("wanted", false);
                if (wanted) {
                    Activity activity = (MainActivity) this.target;
                    Object lock = AppState.lock;
                    launch: {
                        Intent intent;
                        synchronized (lock) {
                            if (AppState.launchHandled) {
                                break launch;
                            }
                            AppState.launchHandled = true;
                            intent = AppState.launchIntent;
                        }
                        if (intent != null) {
                            try {
                                activity.startActivity(intent);
                            } catch (Exception ex) {
                            }
                        }
                    }
                    boolean statusEnabled = GameStatus.enabled;
                    // The play button is updated only when GameStatus is enabled.
                    if (GameStatus.enabled) {
                        MainActivity mainActivity = (MainActivity) this.target;
                        SetupStage snapshot = GameStatus.getStatus(mainActivity);
                        int requestCode = MainActivity.REQUEST_CODE;
                        mainActivity.updatePlayButton(snapshot);
                    }
                } else {
                    MainActivity mainActivity = (MainActivity) this.target;
                    // buildWanted holds the previous tick's value, so refreshUi runs once, on the
                    // tick where wanted turns false.
                    if (mainActivity.buildWanted) {
                        mainActivity.refreshUi();
                    }
                }
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.buildWanted = wanted;
                mainActivity.getMainHandler().postDelayed(this, 2000L);
                return;
            }
            case 7: {
                Activity activity = (SetupActivity) this.target;
                Object lock = AppState.lock;
                launch: {
                    Intent intent;
                    synchronized (lock) {
                        if (AppState.launchHandled) {
                            break launch;
                        }
                        AppState.launchHandled = true;
                        intent = AppState.launchIntent;
                    }
                    if (intent != null) {
                        try {
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                        }
                    }
                }
                SetupActivity setupActivity = (SetupActivity) this.target;
                int requestCode = SetupActivity.REQUEST_CODE;
                // After the launch check, the setup step is re-evaluated on each 500 ms tick.
                setupActivity.updateStep();
                ((SetupActivity) this.target).handler.postDelayed(this, 500L);
                return;
            }
            default: {
                // Reads the build state's prefs and returns without re-posting.
                Object statePrefs = ((BuildState) this.target).prefs;
                return;
            }
        }
    }
}
