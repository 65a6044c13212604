/*
 * Runs one of a fixed set of game-menu actions, chosen by the integer id given to the constructor
 * and dispatched in a(). Some ids only dismiss the menu or forward to an activity method, while
 * others build menu pages, dialogs or background tasks. Menu items and callbacks are built as new
 * OptionsAction objects with other ids, so one page's items run later branches of the same switch.
 * Every branch works on the shared GameActivity state: its menu, prefs, overlay, root view and
 * handler. Case 14 returns a MenuController, the default branch returns a GamePrefs, and every
 * other branch returns S.e_2.c.
 */
package R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

import save.SaveEditTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no state beyond the id and activity, so the same instance can be invoked more than once;
 * each call rebuilds its page or dialog from the current preferences.
 */
public final class OptionsAction implements d0.a_2 {
    /**
     * Selects the switch branch in a(); ids 0 to 14 have their own cases, and any other value
     * reaches the default branch and yields a new GamePrefs.
     */
    public final int actionId;
    public final GameActivity activity;

    public OptionsAction(GameActivity gameActivity, int i) {
        this.actionId = i;
        this.activity = gameActivity;
    }

    @Override
    public final Object a() {
        List items;
        String str;
        switch (this.actionId) {
            case 0:
                this.activity.getMenu().dismiss();
                return S.e_2.c;
            // Builds a two-item page: the first item runs id 9, which only dismisses the menu, and
            // the second runs id 10, which saves and shuts the app down.
            case 1:
                MenuController menu = this.activity.getMenu();
                OptionItem[] optionItems = new OptionItem[2];
                String title = this.activity.getString(2131689777);
                e0.f_2.d(title, "getString(...)");
                String firstLabel = this.activity.getString(2131689601);
                e0.f_2.d(firstLabel, "getString(...)");
                optionItems[0] = new OptionItem(firstLabel, new OptionsAction(this.activity, 9));
                String secondLabel = this.activity.getString(2131689730);
                e0.f_2.d(secondLabel, "getString(...)");
                optionItems[1] = new OptionItem(secondLabel, new OptionsAction(this.activity, 10));
                items = T.k_2.V(optionItems);
                String footer = this.activity.getString(2131689778);
                e0.f_2.d(footer, "getString(...)");
                menu.showPage(new MenuPage(title, items, footer));
                return S.e_2.c;
            // Builds the settings page row by row; each SettingRow receives a title, its label
            // list, the index of the current value, a boolean flag and a change handler, and the
            // rows go to MenuPage as one list in the order they are added.
            case 2:
                GameActivity gameActivity = this.activity;
                MenuController settingsMenu = gameActivity.getMenu();
                List rows = new ArrayList();
                List scales = T.j_2.l0(c0.a_2.E(new j0.c(35, 100, 1), 5));
                String scaleTitle = gameActivity.getString(2131689732);
                e0.f_2.d(scaleTitle, "getString(...)");
                // The label list is sized from the value list and filled in the same order, so
                // label i always describes value i.
                List scaleLabels = new ArrayList(T.l_2.Y(scales));
                Iterator it = scales.iterator();
                while (it.hasNext()) {
                    String label = gameActivity.getString(2131689729, ((Number) it.next()).intValue());
                    e0.f_2.d(label, "getString(...)");
                    scaleLabels.add(label);
                }
                // The stored resolution scale is a fraction, so it is multiplied by 100 to match
                // the integer percentages in the list; a stored 0.75 becomes 75.0 before
                // conversion and lookup.
                int scaleIndex = GameActivity.indexOfNearest(scales, c0.a_2.D(gameActivity.prefs.getResolutionScale() * 100.0f));
                // The handler gets the same list the labels came from, so a picked index can be
                // turned back into its value; the trailing int is 0, 1, 2 and 3 for the scale,
                // sharpening, field-of-view and texture budget rows.
                ListChoiceHandler scaleHandler = new ListChoiceHandler(gameActivity, scales, 0);
                rows.add(new SettingRow(scaleTitle, scaleLabels, scaleIndex, false, scaleHandler));
                List sharpeningSteps = T.j_2.l0(c0.a_2.E(new j0.c(0, 100, 1), 10));
                String sharpeningTitle = gameActivity.getString(2131689733);
                e0.f_2.d(sharpeningTitle, "getString(...)");
                List sharpeningLabels = new ArrayList(T.l_2.Y(sharpeningSteps));
                Iterator it2 = sharpeningSteps.iterator();
                while (it2.hasNext()) {
                    int intValue = ((Number) it2.next()).intValue();
                    // A step of 0 gets its own string instead of the numeric format used for every
                    // other step.
                    if (intValue == 0) {
                        str = gameActivity.getString(2131689829);
                    } else {
                        str = gameActivity.getString(2131689729, intValue);
                    }
                    e0.f_2.b(str);
                    sharpeningLabels.add(str);
                }
                int sharpeningIndex = GameActivity.indexOfNearest(sharpeningSteps, gameActivity.prefs.getSharpening());
                ListChoiceHandler sharpeningHandler = new ListChoiceHandler(gameActivity, sharpeningSteps, 1);
                rows.add(new SettingRow(sharpeningTitle, sharpeningLabels, sharpeningIndex, false, sharpeningHandler));
                String fpsTitle = gameActivity.getString(2131689724);
                e0.f_2.d(fpsTitle, "getString(...)");
                Iterable iterable = GamePrefs.fpsChoices;
                List fpsLabels = new ArrayList(T.l_2.Y(iterable));
                Iterator it3 = iterable.iterator();
                while (it3.hasNext()) {
                    fpsLabels.add(String.valueOf(((Number) it3.next()).intValue()));
                }
                // indexOf needs an exact match and returns -1 when the stored limit is not one of
                // fpsChoices; that case falls back to the first choice.
                int fpsIndex = GamePrefs.fpsChoices.indexOf(gameActivity.prefs.getFpsLimit());
                if (fpsIndex < 0) {
                    fpsIndex = 0;
                }
                SettingsChangeHandler fpsHandler = new SettingsChangeHandler(gameActivity, 5);
                rows.add(new SettingRow(fpsTitle, fpsLabels, fpsIndex, false, fpsHandler));
                String shadowsTitle = gameActivity.getString(2131689735);
                e0.f_2.d(shadowsTitle, "getString(...)");
                String[] stringArray = gameActivity.getResources().getStringArray(2130903042);
                e0.f_2.d(stringArray, "getStringArray(...)");
                List shadowLabels = T.i_2.f0(stringArray);
                // Unlike the other rows, the stored shadow value is used directly as the index
                // into the label array, with no lookup or clamping.
                int sunShadows = gameActivity.prefs.getSunShadows();
                SettingsChangeHandler shadowsHandler = new SettingsChangeHandler(gameActivity, 6);
                rows.add(new SettingRow(shadowsTitle, shadowLabels, sunShadows, false, shadowsHandler));
                List fovSteps = T.j_2.l0(c0.a_2.E(new j0.c(65, 110, 1), 5));
                String fovTitle = gameActivity.getString(2131689723);
                e0.f_2.d(fovTitle, "getString(...)");
                List fovLabels = new ArrayList(T.l_2.Y(fovSteps));
                Iterator it4 = fovSteps.iterator();
                while (it4.hasNext()) {
                    String label = gameActivity.getString(2131689720, ((Number) it4.next()).intValue());
                    e0.f_2.d(label, "getString(...)");
                    fovLabels.add(label);
                }
                int fovIndex = GameActivity.indexOfNearest(fovSteps, gameActivity.prefs.getFov());
                ListChoiceHandler fovHandler = new ListChoiceHandler(gameActivity, fovSteps, 2);
                rows.add(new SettingRow(fovTitle, fovLabels, fovIndex, false, fovHandler));
                GameMode.Companion.getClass();
                // The detail row is added only when GameMode.detailBiasSupported is set, so the
                // rows after it shift up one place when it is absent.
                if (GameMode.detailBiasSupported) {
                    String detailTitle = gameActivity.getString(2131689721);
                    e0.f_2.d(detailTitle, "getString(...)");
                    String[] stringArray2 = gameActivity.getResources().getStringArray(2130903041);
                    e0.f_2.d(stringArray2, "getStringArray(...)");
                    List detailLabels = T.i_2.f0(stringArray2);
                    // The stored bias is looked up in GamePrefs.detailBiases; a value missing from
                    // that array gives a negative index, which is reset to 0 below.
                    int detailIndex = T.i_2.b0(GamePrefs.detailBiases, gameActivity.prefs.getDetailBias());
                    if (detailIndex < 0) {
                        detailIndex = 0;
                    }
                    SettingsChangeHandler detailHandler = new SettingsChangeHandler(gameActivity, 7);
                    rows.add(new SettingRow(detailTitle, detailLabels, detailIndex, false, detailHandler));
                }
                // Texture budget choices: 0 to 1920 MB in steps of 128
                j0.a_2 budgetRange = new j0.c(0, 15, 1);
                List budgets = new ArrayList(T.l_2.Y(budgetRange));
                Iterator it5 = budgetRange.iterator();
                while (it5.hasNext()) {
                    // Each value from the range is scaled by 128, so 3 becomes 384 and 15 becomes
                    // 1920.
                    budgets.add(Integer.valueOf(((j0.b_2) it5).a() * 128));
                }
                String budgetTitle = gameActivity.getString(2131689736);
                e0.f_2.d(budgetTitle, "getString(...)");
                List budgetLabels = new ArrayList(T.l_2.Y(budgets));
                Iterator it6 = budgets.iterator();
                while (it6.hasNext()) {
                    int intValue2 = ((Number) it6.next()).intValue();
                    // A budget of 0 uses a separate string, and every other budget is formatted
                    // with its number.
                    if (intValue2 == 0) {
                        str = gameActivity.getString(2131689717);
                    } else {
                        str = gameActivity.getString(2131689728, intValue2);
                    }
                    e0.f_2.b(str);
                    budgetLabels.add(str);
                }
                // The budget is read straight from SharedPreferences under "textureBudgetMB", with
                // 0 when the key has never been written.
                int budgetIndex = GameActivity.indexOfNearest(budgets, gameActivity.prefs.getPrefs().getInt("textureBudgetMB", 0));
                ListChoiceHandler budgetHandler = new ListChoiceHandler(gameActivity, budgets, 3);
                rows.add(new SettingRow(budgetTitle, budgetLabels, budgetIndex, false, budgetHandler));
                String statsTitle = gameActivity.getString(2131689734);
                e0.f_2.d(statsTitle, "getString(...)");
                List statsLabels = gameActivity.onOffLabels();
                // On/off rows map true to index 1 and false to index 0; showStats defaults to
                // true, while fillScreen and multisampling default to false.
                int showStats = gameActivity.prefs.getPrefs().getBoolean("showStats", true) ? 1 : 0;
                SettingsChangeHandler statsHandler = new SettingsChangeHandler(gameActivity, 8);
                rows.add(new SettingRow(statsTitle, statsLabels, showStats, false, statsHandler));
                String fillTitle = gameActivity.getString(2131689722);
                e0.f_2.d(fillTitle, "getString(...)");
                List fillLabels = gameActivity.onOffLabels();
                int fillScreen = gameActivity.prefs.getPrefs().getBoolean("fillScreen", false) ? 1 : 0;
                SettingsChangeHandler fillHandler = new SettingsChangeHandler(gameActivity, 9);
                rows.add(new SettingRow(fillTitle, fillLabels, fillScreen, false, fillHandler));
                String renderScaleTitle = gameActivity.getString(2131689731);
                e0.f_2.d(renderScaleTitle, "getString(...)");
                j0.a_2 renderScaleRange = new j0.c(1, 3, 1);
                List renderScaleLabels = new ArrayList(T.l_2.Y(renderScaleRange));
                Iterator it7 = renderScaleRange.iterator();
                while (it7.hasNext()) {
                    String label = gameActivity.getString(2131689737, ((j0.b_2) it7).a());
                    e0.f_2.d(label, "getString(...)");
                    renderScaleLabels.add(label);
                }
                // The render scale is stored starting at 1 while its labels come from a range
                // starting at 1, so one is subtracted to get a zero-based index: stored 2 selects
                // the second label.
                int renderScale = gameActivity.prefs.getRenderScale() - 1;
                SettingsChangeHandler renderScaleHandler = new SettingsChangeHandler(gameActivity, 10);
                // Only this row and the multisampling row pass true as the fourth argument; all
                // earlier rows pass false.
                rows.add(new SettingRow(renderScaleTitle, renderScaleLabels, renderScale, true, renderScaleHandler));
                String msaaTitle = gameActivity.getString(2131689742);
                e0.f_2.d(msaaTitle, "getString(...)");
                List msaaLabels = gameActivity.onOffLabels();
                int msaa = gameActivity.prefs.getPrefs().getBoolean("multisampling", false) ? 1 : 0;
                SettingsChangeHandler msaaHandler = new SettingsChangeHandler(gameActivity, 4);
                rows.add(new SettingRow(msaaTitle, msaaLabels, msaa, true, msaaHandler));
                String settingsTitle = gameActivity.getString(2131689726);
                e0.f_2.d(settingsTitle, "getString(...)");
                String settingsFooter = gameActivity.getString(2131689716);
                e0.f_2.d(settingsFooter, "getString(...)");
                settingsMenu.showPage(new MenuPage(settingsTitle, rows, settingsFooter));
                return S.e_2.c;
            // Enters control-editing mode: it dismisses the menu, turns touch controls on if they
            // are off, puts the overlay into editing with no control selected, hides the menu
            // button, attaches the binding editor and pauses the native side.
            case 3:
                GameActivity editActivity = this.activity;
                editActivity.getMenu().dismiss();
                GamePrefs gamePrefs = editActivity.prefs;
                if (gamePrefs == null) {
                    e0.f_2.g("prefs");
                    throw null;
                } else if (!gamePrefs.getPrefs().getBoolean("touchControls", true)) {
                    editActivity.setTouchControls(true);
                }
                ControlsOverlay overlay = editActivity.overlay;
                if (overlay != null) {
                    overlay.setEditing(true);
                    ControlsOverlay overlay2 = editActivity.overlay;
                    if (overlay2 != null) {
                        overlay2.selectControl(null);
                        View view = editActivity.menuButton;
                        if (view != null) {
                            view.setVisibility(8);
                            // The binding editor is created on first use and kept on the activity,
                            // so later edits reuse the same instance.
                            if (editActivity.bindingEditor == null) {
                                editActivity.bindingEditor = new BindingEditor(editActivity);
                            }
                            BindingEditor bindingEditor = editActivity.bindingEditor;
                            // The updating flag is set right after the editor's view is added, so
                            // a second entry does not add the same view to the root twice.
                            if (bindingEditor != null && !bindingEditor.updating) {
                                ViewGroup group = bindingEditor.activity.root;
                                if (group != null) {
                                    // The width and height arguments are MATCH_PARENT and
                                    // WRAP_CONTENT, and the gravity is BOTTOM, which docks the
                                    // editor full-width along the bottom edge.
                                    group.addView(bindingEditor.root, new FrameLayout.LayoutParams(-1, -2, 80));
                                    bindingEditor.updating = true;
                                    bindingEditor.bind(null);
                                } else {
                                    e0.f_2.g("root");
                                    throw null;
                                }
                            }
                            NativeBridge.INSTANCE.nativeSetPaused(true);
                            return S.e_2.c;
                        }
                        // Each missing view or field in this chain ends in e0.f_2.g with the
                        // field's name, followed by throw null.
                        e0.f_2.g("menuButton");
                        throw null;
                    }
                    e0.f_2.g("overlay");
                    throw null;
                }
                e0.f_2.g("overlay");
                throw null;
            // The invite call is made only when the native library reports it is loaded, and any
            // Throwable it raises is ignored, so this menu action cannot crash the activity.
            case 4:
                this.activity.getMenu().dismiss();
                NativeBridge nativeBridge = NativeBridge.INSTANCE;
                if (nativeBridge.isLoaded()) {
                    try {
                        nativeBridge.nativeInviteFriends();
                    } catch (Throwable unused) {
                    }
                }
                return S.e_2.c;
            // Asks the native side for joinable LAN games, parses them, and shows either a message
            // dialog when none are found or a list dialog for picking one.
            case 5:
                GameActivity lanActivity = this.activity;
                lanActivity.getMenu().dismiss();
                List games;
                try {
                    // The native result is split on newlines; a line whose id part fails to parse
                    // is dropped instead of ending the whole list.
                    Iterable lines = m0.i_2.b0(NativeBridge.INSTANCE.nativeLanJoinable(), new String[]{"\n"});
                    ArrayList parsed = new ArrayList();
                    games = parsed;
                    for (String line : (Iterable<String>) lines) {
                        // Each line is "<hex id>\t<name>"; the id is parsed as an unsigned 64-bit value
                        String hexId = m0.i_2.h0(line, '\t');
                        c0.a_2.f(16);
                        S.d_2 gameId = null;
                        int length = hexId.length();
                        parse:
                        if (length != 0) {
                            char first = hexId.charAt(0);
                            int i;
                            // A leading character below '0' is allowed only if it is '+' with more
                            // characters after it, and parsing then starts past it; '-' or a lone
                            // '+' rejects the line.
                            if (first < '0') {
                                if (length == 1 || first != '+') {
                                    break parse;
                                }
                                i = 1;
                            } else {
                                i = 0;
                            }
                            long radix = 16;
                            long limit = 512409557603043100L;
                            long result = 0L;
                            while (i < length) {
                                int digit = Character.digit((int) hexId.charAt(i), 16);
                                if (digit < 0) {
                                    break parse;
                                }
                                // Before each multiply the running value is checked against the
                                // limit; on the first breach the limit is recomputed as the
                                // unsigned maximum divided by the radix and checked again, and a
                                // result still above it rejects the line.
                                if (Long.compareUnsigned(result, limit) > 0) {
                                    if (limit != 512409557603043100L) {
                                        break parse;
                                    }
                                    limit = Long.divideUnsigned(-1L, radix);
                                    if (Long.compareUnsigned(result, limit) > 0) {
                                        break parse;
                                    }
                                }
                                long product = result * radix;
                                result = (digit & 0xffffffffL) + product;
                                // If the sum is unsigned-smaller than the product, adding the
                                // digit wrapped past 64 bits, and the line is rejected.
                                if (Long.compareUnsigned(result, product) < 0) {
                                    break parse;
                                }
                                i++;
                            }
                            gameId = new S.d_2(result);
                        }
                        S.a_2 entry;
                        if (gameId != null) {
                            Long id = gameId.a;
                            // The part after the first tab becomes the game name, with an empty
                            // string passed as the fallback.
                            String name = m0.i_2.e0(line, '\t', "");
                            entry = new S.a_2(id, name);
                        } else {
                            entry = null;
                        }
                        if (entry != null) {
                            parsed.add(entry);
                        }
                    }
                } catch (Throwable unused) {
                    // Any Throwable from the native call or the parsing replaces the list with
                    // T.r_2.a, so a failure is handled the same way as having no results.
                    games = T.r_2.a;
                }
                // With no games, a message dialog with one button is shown, and its dismiss
                // listener is built with mode 0.
                if (games.isEmpty()) {
                    f.g builder = new f.g(lanActivity);
                    builder.b(2131689752);
                    builder.e(2131689612, null);
                    ((f.c) builder.b).n = new GameDismissListener(lanActivity, 0);
                    builder.g();
                } else {
                    ArrayList labels = new ArrayList(T.l_2.Y(games));
                    for (S.a_2 game : (List<S.a_2>) games) {
                        long id = ((Number) game.a).longValue();
                        String name = (String) game.b;
                        int count;
                        if (games.isEmpty()) {
                            count = 0;
                        } else {
                            Iterator gamesIterator = games.iterator();
                            count = 0;
                            while (gamesIterator.hasNext()) {
                                // Counts how many entries share this game's name, including the
                                // game itself, and throws if the counter ever wraps negative.
                                if (e0.f_2.a(((S.a_2) gamesIterator.next()).b, name) && ++count < 0) {
                                    throw new ArithmeticException("Count overflow has happened.");
                                }
                            }
                        }
                        // Games sharing a name are told apart by the low 16 bits of their id
                        if (count >= 2) {
                            // With id 0x1A2B3C the masked value is 0x2B3C and the suffix is
                            // "2B3C"; %04X pads short values, so 0xFF becomes "00FF".
                            name = lanActivity.getString(2131689764, name, String.format("%04X", Arrays.copyOf(new Object[]{Long.valueOf(id & 65535)}, 1)));
                            e0.f_2.d(name, "getString(...)");
                        }
                        labels.add(name);
                    }
                    f.g builder = new f.g(lanActivity);
                    builder.f(2131689684);
                    // Labels are built in the same order as games, and the same games list goes to
                    // DialogActionListener with mode 2 next to the labels.
                    CharSequence[] charSequenceArr = (CharSequence[]) labels.toArray(new String[0]);
                    DialogActionListener listener = new DialogActionListener(games, 2, lanActivity);
                    f.c params = (f.c) builder.b;
                    params.p = charSequenceArr;
                    params.r = listener;
                    params.n = new GameDismissListener(lanActivity, 1);
                    builder.g();
                }
                return S.e_2.c;
            // Cases 6, 7 and 8 share one shape: dismiss the menu, wrap one SaveEditor method in a
            // FileTransform, and run a SaveEditTask on a new thread so the save-file work runs off
            // the calling thread.
            case 6:
                GameActivity rankActivity = this.activity;
                rankActivity.getMenu().dismiss();
                SaveEditor saveEditor = SaveEditor.INSTANCE;
                // The arguments name the maxRank method and its signature; the last int is 0 here,
                // 1 for unlockEverything and 2 for prestigeUp.
                FileTransform function1 = new FileTransform(1, saveEditor, SaveEditor.class, "maxRank", "maxRank(Ljava/io/File;)I", 0);
                // Each task also gets its own string resource, which differs for each of the three
                // save edits.
                SaveEditTask task = new SaveEditTask(function1, rankActivity, 2131689714);
                new Thread(task).start();
                return S.e_2.c;
            case 7:
                GameActivity unlockActivity = this.activity;
                unlockActivity.getMenu().dismiss();
                SaveEditor saveEditor2 = SaveEditor.INSTANCE;
                FileTransform function12 = new FileTransform(1, saveEditor2, SaveEditor.class, "unlockEverything", "unlockEverything(Ljava/io/File;)I", 1);
                SaveEditTask task2 = new SaveEditTask(function12, unlockActivity, 2131689867);
                new Thread(task2).start();
                return S.e_2.c;
            case 8:
                GameActivity prestigeActivity = this.activity;
                prestigeActivity.getMenu().dismiss();
                SaveEditor saveEditor3 = SaveEditor.INSTANCE;
                FileTransform function13 = new FileTransform(1, saveEditor3, SaveEditor.class, "prestigeUp", "prestigeUp(Ljava/io/File;)I", 2);
                SaveEditTask task3 = new SaveEditTask(function13, prestigeActivity, 2131689774);
                new Thread(task3).start();
                return S.e_2.c;
            // Same effect as case 0; it serves as the first item of the page built in case 1.
            case 9:
                this.activity.getMenu().dismiss();
                return S.e_2.c;
            // Shutdown path: the control layout is saved and the preferences editor committed
            // before the native side is asked to stop and the task is finished and removed.
            case 10:
                ControlsOverlay overlay3 = this.activity.overlay;
                if (overlay3 != null) {
                    overlay3.getLayout().save(this.activity);
                    this.activity.prefs.getPrefs().edit().commit();
                    NativeBridge nativeBridge3 = NativeBridge.INSTANCE;
                    if (nativeBridge3.isLoaded()) {
                        nativeBridge3.nativeRequestStop();
                    }
                    this.activity.finishAndRemoveTask();
                    // ProcessKiller runs on the activity's handler 120 ms after the finish
                    // request, so it comes after the earlier steps in this branch.
                    this.activity.handler.postDelayed(new ProcessKiller(1), 120L);
                    return S.e_2.c;
                }
                e0.f_2.g("overlay");
                throw null;
            // Saves the control layout only, with no menu or native calls, and fails through
            // e0.f_2.g when the overlay is null.
            case 11:
                ControlsOverlay overlay4 = this.activity.overlay;
                if (overlay4 != null) {
                    overlay4.getLayout().save(this.activity);
                    return S.e_2.c;
                }
                e0.f_2.g("overlay");
                throw null;
            // Cases 12 and 13 only forward to the activity; id 13 is the callback handed to the
            // MenuController built in case 14.
            case 12:
                this.activity.showMenu();
                return S.e_2.c;
            case 13:
                this.activity.onMenuClosed();
                return S.e_2.c;
            // Builds the activity's menu controller on its root frame, passing an OptionsAction
            // with id 13 that calls onMenuClosed when invoked.
            case 14:
                GameActivity menuActivity = this.activity;
                FrameLayout frameLayout = menuActivity.root;
                if (frameLayout != null) {
                    return new MenuController(menuActivity, frameLayout, new OptionsAction(menuActivity, 13));
                }
                e0.f_2.g("root");
                throw null;
            // Any id outside 0 to 14 returns a fresh GamePrefs for the activity instead of
            // S.e_2.c.
            default:
                return new GamePrefs(this.activity);
        }
    }
}
