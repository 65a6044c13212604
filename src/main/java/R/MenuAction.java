/*
 * Dispatches one action, picked by an integer case id, against a GameActivity. The actions close
 * or show option menus, start SaveTools jobs on background threads, build and log a performance
 * report, enter touch-layout editing, build the touch settings page, show confirm dialogs and
 * quit. Each instance holds its activity and case id and does nothing until invoke is called, so
 * it can be handed out as a callback. Several cases create further MenuAction instances with other
 * ids as callbacks for the menus they build. Most cases return Unit; case 11 and cases 18 to 20
 * plus the default return a value the caller receives.
 */
package R;

import android.content.SharedPreferences;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.R;

import app.ops.FunctionDispatcher;
import app.launcher.task.BackgroundTask;
import app.launcher.task.ProcPaths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.math.MathKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

/**
 * Runs one of the activity's menu, settings, overlay and setup actions, chosen by its case id.
 */
public final class MenuAction implements Function0 {
    /**
     * Selects the branch of invoke. Any id not matched by cases 0 to 20, including negative ones,
     * falls through to the default branch, which builds GamePrefs.
     */
    public final int caseId;
    /**
     * The activity every branch reads from and acts on. It is captured at construction and passed
     * on to any nested MenuAction the branches create.
     */
    public final GameActivity activity;

    public MenuAction(GameActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    /**
     * Runs the branch for caseId on every call and caches nothing, so a second call repeats the
     * work; in the SaveTools cases that means starting another thread.
     */
    @Override
    public final Object invoke() {
        GameActivity activity = this.activity;
        switch (this.caseId) {
            // Only closes the current menu; case 12 does exactly the same.
            case 0: {
                int flags = GameActivity.defaultFlags;
                activity.getMenuController().close();
                return Unit.INSTANCE;
            }
            case 1: {
                int flags = GameActivity.defaultFlags;
                activity.getMenuController().close();
                final SaveTools tools = SaveTools.INSTANCE;
                // The menu is closed first, then SaveTools.prestigeUp is wrapped in a MethodRef
                // and run by a BackgroundTask on a newly started thread, keeping the File-based
                // call off the calling thread.
                MethodRef method = new MethodRef(1, tools, SaveTools.class, "prestigeUp", "prestigeUp(Ljava/io/File;)I", 2);
                BackgroundTask task = new BackgroundTask(method, activity, 2131689988);
                new Thread(task).start();
                return Unit.INSTANCE;
            }
            case 2: {
                int flags = GameActivity.defaultFlags;
                activity.getMenuController().close();
                // memoryInfo gives used and total megabytes as first and second. batteryInfo gives
                // temperature, charging flag and level in that order, which the casts below depend
                // on.
                final Pair memory = activity.memoryInfo();
                final int usedMb = ((Number) memory.getFirst()).intValue();
                final int totalMb = ((Number) memory.getSecond()).intValue();
                final Triple battery = activity.batteryInfo();
                final float batteryTemperature = ((Number) battery.getFirst()).floatValue();
                final boolean charging = ((Boolean) battery.getSecond()).booleanValue();
                final int batteryLevel = ((Number) battery.getThird()).intValue();
                // currentDisplay may be null; the screen line is then left out of the report and
                // the remaining sections still follow.
                final Display display = activity.currentDisplay();

                final StringBuilder builder = new StringBuilder();
                builder.append("===== performance report =====\n");
                // DriverCatalog lines head the report, each ended with its own newline.
                for (final String line : DriverCatalog.reportLines(activity)) {
                    builder.append(line).append('\n');
                }
                builder.append("title: ").append(NativeBridge.INSTANCE.title().name()).append('\n');
                if (display != null) {
                    builder.append("screen: ")
                            .append(display.getMode().getPhysicalWidth())
                            .append('x')
                            .append(display.getMode().getPhysicalHeight())
                            .append(" at ")
                            .append(display.getMode().getRefreshRate())
                            .append(" Hz; modes ")
                            .append(ArraysKt.joinToString(display.getSupportedModes(), ", ", "", "", -1, "...", new FunctionDispatcher(28)))
                            .append('\n');
                }
                // statusValues is read by position: index 0 is the FPS printed below, and indices
                // 2 and 3 are the surface width and height. Both are rounded with roundToInt, so
                // 1279.6 prints as 1280.
                final float[] values = activity.statusValues;
                builder.append("surface: ")
                        .append(MathKt.roundToInt(values[2]))
                        .append('x')
                        .append(MathKt.roundToInt(values[3]))
                        .append('\n');
                builder.append("\n===== settings =====\n");
                GamePrefs prefs = activity.prefs;
                for (final Object line : prefs.getSettingsSummary()) {
                    builder.append(line).append('\n');
                }
                // The native performance text is appended as is, so any line breaks come from it.
                // Both formatted lines use Locale.US so decimals always use a period. %.0f prints
                // FPS as a whole number, and %% prints a literal percent sign, so level 87 while
                // charging gives "at 87% (charging)".
                builder.append("\n===== this run =====\n")
                        .append(NativeBridge.INSTANCE.nativePerformance())
                        .append(String.format(Locale.US, "now: %.0f FPS shown; app memory %d MB of %d MB\n", Arrays.copyOf(new Object[]{Float.valueOf(values[0]), Integer.valueOf(usedMb), Integer.valueOf(totalMb)}, 3)))
                        .append(String.format(Locale.US, "heat: chip %.0f C, battery %.1f C at %d%%%s\n", Arrays.copyOf(new Object[]{Float.valueOf(activity.socTemperature()), Float.valueOf(batteryTemperature), Integer.valueOf(batteryLevel), charging ? " (charging)" : ""}, 4)));

                String report = builder.toString();
                // Log the report line by line, keeping only the lines the filter accepts.
                Iterator lines = SequencesKt.filter(StringsKt.lineSequence(report), new FunctionDispatcher(29)).iterator();
                // Each accepted line goes to nativeLog separately, with false as the first
                // argument.
                while (lines.hasNext()) {
                    NativeBridge.INSTANCE.nativeLog(false, (String) lines.next());
                }
                // The whole unfiltered report is handed to ReportWriter after logging, so it keeps
                // lines the log filter may have dropped.
                ReportWriter.write(activity, report);
                return Unit.INSTANCE;
            }
            // Shows a quit confirmation page. Cancel runs case 12, which only closes the menu;
            // quit runs case 13, which calls exitGame.
            case 3: {
                int flags = GameActivity.defaultFlags;
                OptionMenu menu = activity.getMenuController();
                String title = activity.getString(2131689991);
                List<OptionItem> options = CollectionsKt.listOf(new OptionItem[]{
                        new OptionItem(activity.getString(R.string.dialog_cancel), new MenuAction(activity, 12)),
                        new OptionItem(activity.getString(R.string.quit_game), new MenuAction(activity, 13))
                });
                String footer = activity.getString(2131689992);
                menu.show(new MenuPage(title, options, footer));
                return Unit.INSTANCE;
            }
            case 4: {
                int flags = GameActivity.defaultFlags;
                // Shows the pause menu model through the menu controller; unlike most cases,
                // nothing is closed first.
                activity.getMenuController().show(activity.getPauseMenuModel());
                return Unit.INSTANCE;
            }
            case 5: {
                int flags = GameActivity.defaultFlags;
                final OptionMenu menu = activity.getMenuController();
                menu.close();
                // If the touchControls preference is off, the controls are made visible so the
                // overlay being edited is on screen. The preference itself is not changed here.
                if (!activity.prefs.getPrefs().getBoolean("touchControls", true)) {
                    activity.setTouchControlsVisible(true);
                }
                OverlayView overlay = activity.overlay;
                overlay.setEditing(true);
                overlay = activity.overlay;
                // Clearing the selection starts the editing session with no control picked.
                overlay.select(null);
                View menuButton = activity.menuButton;
                // 8 is View.GONE, so the menu button takes no layout space while editing.
                menuButton.setVisibility(8);
                // The panel is created once and kept on the activity, so later edits reuse it.
                if (activity.controlsPanel == null) {
                    activity.controlsPanel = new ControlsPanel(activity);
                }
                final ControlsPanel panel = activity.controlsPanel;
                // The shown flag stops the panel view from being added to rootLayout twice.
                // LayoutParams(-1, -2, 80) means full width, wrap height, pinned to the bottom
                // edge.
                if (panel != null && !panel.shown) {
                    FrameLayout root = panel.activity.rootLayout;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2, 80);
                    root.addView(panel.view, params);
                    panel.shown = true;
                    panel.refresh(null);
                }
                // The native side stays paused for the editing session; nothing in this branch
                // unpauses it.
                NativeBridge.INSTANCE.nativeSetPaused(true);
                return Unit.INSTANCE;
            }
            case 6: {
                int flags = GameActivity.defaultFlags;
                final OptionMenu menu = activity.getMenuController();
                ArrayList<OptionRow> rows = new ArrayList<>();

                // Horizontal look steps run 3 to 20 one apart, then 22 to 40 two apart: 18 plus 10
                // gives 28 entries. With the default 13.0, the rounded value 13 sits at index 10.
                List<Integer> degreeSteps = CollectionsKt.plus(CollectionsKt.toList(new IntRange(3, 20)),
                        CollectionsKt.toList(RangesKt.step(new IntRange(22, 40), 2)));
                String horizontalTitle = activity.getString(2131689913);
                ArrayList<String> degreeLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(degreeSteps, 10));
                for (Number step : degreeSteps) {
                    degreeLabels.add(activity.getString(2131689897, Integer.valueOf(step.intValue())));
                }
                // The stored float is rounded and passed with the step list to
                // GameActivity.closestIndex, whose result becomes the row's selected index.
                int horizontalIndex = GameActivity.closestIndex(
                        MathKt.roundToInt(activity.prefs.getPrefs().getFloat("touchLookDegreesPerCm", 13.0F)), degreeSteps);
                // The degree list is copied into a new ArrayList for this listener, while the
                // percent list below is the same instance for both the vertical and aiming rows.
                rows.add(new OptionRow(horizontalTitle, degreeLabels, horizontalIndex, false,
                        new OptionListener(activity, new ArrayList<>(degreeSteps), 0)));

                // 25 to 200 in steps of 5 gives 36 entries. A stored factor of 1.0 is scaled to
                // 100, which is index 15.
                List<Integer> percentSteps = CollectionsKt.toList(RangesKt.step(new IntRange(25, 200), 5));
                String verticalTitle = activity.getString(2131689914);
                ArrayList<String> verticalLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(percentSteps, 10));
                for (Number step : percentSteps) {
                    verticalLabels.add(activity.getString(2131689916, Integer.valueOf(step.intValue())));
                }
                int verticalIndex = GameActivity.closestIndex(
                        MathKt.roundToInt(activity.prefs.getPrefs().getFloat("touchLookVertical", 1.0F) * 100.0F), percentSteps);
                rows.add(new OptionRow(verticalTitle, verticalLabels, verticalIndex, false,
                        new OptionChangeHandler(activity, percentSteps, 1)));

                String aimingTitle = activity.getString(2131689911);
                ArrayList<String> aimingLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(percentSteps, 10));
                for (Number step : percentSteps) {
                    aimingLabels.add(activity.getString(2131689916, Integer.valueOf(step.intValue())));
                }
                int aimingIndex = GameActivity.closestIndex(
                        MathKt.roundToInt(activity.prefs.getPrefs().getFloat("touchLookAiming", 1.0F) * 100.0F), percentSteps);
                rows.add(new OptionRow(aimingTitle, aimingLabels, aimingIndex, false,
                        new OptionChangeHandler(activity, percentSteps, 2)));

                String invertXTitle = activity.getString(2131689854);
                List<String> invertXLabels = activity.onOffLabels();
                // A true preference selects index 1 of the on/off labels and false selects index
                // 0; every toggle row below follows the same mapping.
                int invertXIndex = activity.prefs.getPrefs().getBoolean("lookInvertX", false) ? 1 : 0;
                rows.add(new OptionRow(invertXTitle, invertXLabels, invertXIndex, false, new ToggleListener(activity, 5)));

                String invertYTitle = activity.getString(2131689857);
                List<String> invertYLabels = activity.onOffLabels();
                // contains is checked instead of relying on a default, so a saved false under
                // lookInvertY is never overridden by the shared key.
                SharedPreferences preferences = activity.prefs.getPrefs();
                // Older installs only have the shared "lookInvert" key.
                int invertYIndex = preferences.contains("lookInvertY")
                        ? (preferences.getBoolean("lookInvertY", false) ? 1 : 0)
                        : (preferences.getBoolean("lookInvert", false) ? 1 : 0);
                rows.add(new OptionRow(invertYTitle, invertYLabels, invertYIndex, false, new ToggleListener(activity, 6)));

                String padInvertTitle = activity.getString(2131689856);
                List<String> padInvertLabels = activity.onOffLabels();
                int padInvertIndex = activity.prefs.getPrefs().getBoolean("padInvertX", false) ? 1 : 0;
                rows.add(new OptionRow(padInvertTitle, padInvertLabels, padInvertIndex, false, new ToggleListener(activity, 7)));

                String tapToFireTitle = activity.getString(2131690162);
                List<String> tapToFireLabels = activity.onOffLabels();
                int tapToFireIndex = activity.prefs.getPrefs().getBoolean("tapToFire", false) ? 1 : 0;
                rows.add(new OptionRow(tapToFireTitle, tapToFireLabels, tapToFireIndex, false, new ToggleListener(activity, 8)));

                String aimWhenFiringTitle = activity.getString(2131689503);
                List<String> aimWhenFiringLabels = activity.onOffLabels();
                int aimWhenFiringIndex = activity.prefs.getPrefs().getBoolean("aimWhenFiring", false) ? 1 : 0;
                rows.add(new OptionRow(aimWhenFiringTitle, aimWhenFiringLabels, aimWhenFiringIndex, false, new ToggleListener(activity, 9)));

                // 0 to 500 ms in steps of 50 gives 11 entries. The current value comes from
                // getAimWhenFiringDelay rather than a raw key, and the labels are built directly
                // rather than through getString.
                List<Integer> delaySteps = CollectionsKt.toList(RangesKt.step(new IntRange(0, 500), 50));
                String delayTitle = activity.getString(2131689892);
                ArrayList<String> delayLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(delaySteps, 10));
                for (Number step : delaySteps) {
                    delayLabels.add(step.intValue() + " ms");
                }
                int delayIndex = GameActivity.closestIndex(activity.prefs.getAimWhenFiringDelay(), delaySteps);
                rows.add(new OptionRow(delayTitle, delayLabels, delayIndex, false, new OptionChangeHandler(activity, delaySteps, 3)));

                String floatingStickTitle = activity.getString(2131689771);
                List<String> floatingStickLabels = activity.onOffLabels();
                int floatingStickIndex = activity.prefs.getPrefs().getBoolean("floatingStick", false) ? 1 : 0;
                rows.add(new OptionRow(floatingStickTitle, floatingStickLabels, floatingStickIndex, false, new ToggleListener(activity, 10)));

                String autoSprintTitle = activity.getString(2131689512);
                List<String> autoSprintLabels = activity.onOffLabels();
                int autoSprintIndex = activity.prefs.getPrefs().getBoolean("autoSprint", false) ? 1 : 0;
                rows.add(new OptionRow(autoSprintTitle, autoSprintLabels, autoSprintIndex, false, new ToggleListener(activity, 3)));

                // Gyro rows are only offered when a sensor is available.
                if (((GyroLook) activity.gyroLook.getValue()).sensor != null) {
                    // getGyroMode is used directly as the selected index, so it has to fall within
                    // the gyro mode name array.
                    String gyroTitle = activity.getString(2131689801);
                    String[] gyroModeNames = activity.getResources().getStringArray(2130903042);
                    List<String> gyroLabels = ArraysKt.toList(gyroModeNames);
                    int gyroMode = activity.prefs.getGyroMode();
                    rows.add(new OptionRow(gyroTitle, gyroLabels, gyroMode, false, new ToggleListener(activity, 4)));

                    // Steps 1 to 16 are shown divided by 4, so the labels run from 0.25 to 4.0.
                    // The stored float is multiplied by 4 before matching, so the default 1.0
                    // becomes 4, which is index 3.
                    List<Integer> gyroSteps = CollectionsKt.toList(new IntRange(1, 16));
                    String gyroSensitivityTitle = activity.getString(2131689908);
                    ArrayList<String> gyroSensitivityLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(gyroSteps, 10));
                    for (Number step : gyroSteps) {
                        gyroSensitivityLabels.add(activity.getString(2131689902, Float.valueOf(step.intValue() / 4.0F)));
                    }
                    int gyroSensitivityIndex = GameActivity.closestIndex(
                            MathKt.roundToInt(activity.prefs.getPrefs().getFloat("gyroSensitivity", 1.0F) * 4.0F), gyroSteps);
                    rows.add(new OptionRow(gyroSensitivityTitle, gyroSensitivityLabels, gyroSensitivityIndex, false,
                            new OptionChangeHandler(activity, gyroSteps, 0)));
                }

                String settingsTitle = activity.getString(2131689910);
                // The footer is two strings joined by a blank line.
                String footer = ProcPaths.concat(activity.getString(2131689912), "\n\n", activity.getString(2131689855));
                // Rows appear in the order they were added, so the gyro rows, when present, come
                // last.
                menu.show(new MenuPage(settingsTitle, rows, footer));
                return Unit.INSTANCE;
            }
            case 7: {
                int flags = GameActivity.defaultFlags;
                activity.getMenuController().close();
                // The menu is closed before the dialog opens. The dialog gets two listeners:
                // ConfirmListener(1) and ToggleListener id 12, whereas case 8 passes
                // ConfirmListener(0) and a FunctionDispatcher.
                activity.showConfirmDialog(R.string.menu_confirm_a_title, activity.getText(R.string.menu_confirm_a_message), new ConfirmListener(1), new ToggleListener(activity, 12));
                return Unit.INSTANCE;
            }
            case 8: {
                int flags = GameActivity.defaultFlags;
                activity.getMenuController().close();
                activity.showConfirmDialog(R.string.menu_confirm_b_title, activity.getText(R.string.menu_confirm_b_message), new ConfirmListener(0), new FunctionDispatcher(27));
                return Unit.INSTANCE;
            }
            case 9: {
                int flags = GameActivity.defaultFlags;
                activity.getMenuController().close();
                final SaveTools tools = SaveTools.INSTANCE;
                // Same pattern as case 1, but the MethodRef targets maxRank, and its last argument
                // is 0 where prestigeUp uses 2 and unlockEverything uses 1.
                MethodRef method = new MethodRef(1, tools, SaveTools.class, "maxRank", "maxRank(Ljava/io/File;)I", 0);
                BackgroundTask task = new BackgroundTask(method, activity, 2131689889);
                new Thread(task).start();
                return Unit.INSTANCE;
            }
            case 10: {
                int flags = GameActivity.defaultFlags;
                activity.getMenuController().close();
                final SaveTools tools = SaveTools.INSTANCE;
                // Same pattern again, running unlockEverything on its own new thread.
                MethodRef method = new MethodRef(1, tools, SaveTools.class, "unlockEverything", "unlockEverything(Ljava/io/File;)I", 1);
                BackgroundTask task = new BackgroundTask(method, activity, 2131690187);
                new Thread(task).start();
                return Unit.INSTANCE;
            }
            case 11: {
                int flags = GameActivity.defaultFlags;
                // finish runs first, and ProcessKiller is posted 80 ms later on the activity's
                // handler. The Boolean from postDelayed is returned instead of Unit.
                activity.finish();
                return activity.handler.postDelayed(new ProcessKiller(0), 80L);
            }
            case 12: {
                int flags = GameActivity.defaultFlags;
                activity.getMenuController().close();
                return Unit.INSTANCE;
            }
            case 13: {
                int flags = GameActivity.defaultFlags;
                // Hands quitting to exitGame without closing the menu first.
                activity.exitGame();
                return Unit.INSTANCE;
            }
            case 14: {
                OverlayView overlay = activity.overlay;
                // Saves the overlay's current layout through the activity; no menu or editing
                // state is changed.
                overlay.getLayout().save(activity);
                return Unit.INSTANCE;
            }
            case 15: {
                int flags = GameActivity.defaultFlags;
                activity.showPauseMenu();
                return Unit.INSTANCE;
            }
            case 16: {
                int flags = GameActivity.defaultFlags;
                // Case 16 is the callback passed to TouchOverlayMenu in case 20, and case 17 the
                // one passed to OptionMenu in case 19; both only reapply immersive mode.
                activity.applyImmersiveMode();
                return Unit.INSTANCE;
            }
            case 17: {
                int flags = GameActivity.defaultFlags;
                activity.applyImmersiveMode();
                return Unit.INSTANCE;
            }
            case 18: {
                int flags = GameActivity.defaultFlags;
                // Cases 18 to 20 and the default build an object and return it instead of Unit, so
                // whoever invokes them must keep the returned value.
                return new GyroLook(activity);
            }
            case 19: {
                final FrameLayout root = activity.rootLayout;
                // The OptionMenu is built on rootLayout with case 17 as its callback.
                return new OptionMenu(activity, root, new MenuAction(activity, 17));
            }
            case 20: {
                final FrameLayout root = activity.rootLayout;
                // TouchOverlayMenu receives the activity's GamePrefs along with rootLayout, and
                // case 16 as its callback.
                return new TouchOverlayMenu(activity, root, activity.prefs, new MenuAction(activity, 16));
            }
            default:
                // Every unmatched id builds a new GamePrefs for the activity.
                return new GamePrefs(activity);
        }
    }
}
