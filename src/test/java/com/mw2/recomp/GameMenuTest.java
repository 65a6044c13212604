/*
 * Robolectric tests that drive a running GameActivity through its in-game menu, console, LAN
 * dialogs, save edits, performance report and game pad input. Each test starts from the installed
 * game set up in the before-method, opens the menu with menuButton, finds rows by their visible
 * label, and clicks a row's step buttons. Results are checked in three places: the stored
 * GamePrefs, the engine's status and log tail read through NativeBridge, and files the game
 * writes. Some actions finish off the main thread or post work, so the tests idle the main looper
 * or poll before they check.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import R.GamePrefs;
import R.OptionMenu;
import com.mw2.recomp.engine.ShadowNativeBridge;

/** J27, J29, J30, J31, J33: the in-game menu of a running game. */
public class GameMenuTest extends Screens {
    /**
     * Directory of the installed game, taken from prefs in the before-method; the save tests write
     * their mpdata files under its saves folder.
     */
    private File gameDir;
    private GamePrefs prefs;

    /**
     * Runs before every test, so each test gets a freshly installed game and its own prefs and
     * gameDir.
     */
    @Before
    public void gameInstalled() throws Exception {
        prefs = installGame();
        gameDir = new File(prefs.getGameDirectory());
    }

    private static OptionMenu menu(GameActivity game) {
        return game.getMenuController();
    }

    /** The menu row whose label is label. */
    private static LinearLayout row(GameActivity game, String label) {
        // Scans the rows of the page now shown, in order, and returns the first row whose first
        // child's text equals label exactly, so a duplicate label always yields the upper row.
        OptionMenu menu = menu(game);
        for (int i = 0; i < menu.itemList.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) menu.itemList.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(label)) {
                return row;
            }
        }
        // The message names the current page title, so asking for a row on the wrong page shows
        // which page was open.
        throw new AssertionError("no row " + label + " on " + menu.titleView.getText());
    }

    /**
     * Child 2 of a row is its value text; the tests use child 1 to step the value down and child 3
     * to step it up.
     */
    private static String value(LinearLayout row) {
        return ((TextView) row.getChildAt(2)).getText().toString();
    }

    /**
     * Status and log tail are joined so a single contains check finds an option whether the engine
     * reports it in its status or logs it.
     */
    private static String engine() {
        return NativeBridge.INSTANCE.nativeStatus() + NativeBridge.nativeLogTail();
    }

    @Test
    public void menuShowsStoredValuesAndSteppingAppliesLive() throws Exception {
        prefs.getPrefs().edit().putInt("sharpening", 40).putInt("textureBudgetMB", 400)
                .putFloat("touchLookDegreesPerCm", 20f).putBoolean("tapToFire", true).commit();
        GameActivity game = startGame();

        game.menuButton.performClick();
        assertTrue(menu(game).isShowing());
        assertEquals(game.getString(R.string.pause_title), menu(game).titleView.getText().toString());
        row(game, game.getString(R.string.pause_video)).performClick();
        LinearLayout sharpening = row(game, game.getString(R.string.video_sharpening));
        assertEquals("40%", value(sharpening));
        assertEquals("400 MB", value(row(game, game.getString(R.string.video_texture))));

        // Stepping up from 40% gives 50%, one step of 10, and the new value is stored and sent to
        // the engine at once.
        sharpening.getChildAt(3).performClick();
        assertEquals(50, prefs.getSharpening());
        assertTrue(engine(), engine().contains("MW2_SHARPEN=50"));
        assertEquals("50%", value(row(game, game.getString(R.string.video_sharpening))));
        // Stepping down from 400 MB lands on 200 MB.
        row(game, game.getString(R.string.video_texture)).getChildAt(1).performClick();
        assertEquals(200, prefs.getTextureBudgetMB());
        assertTrue(engine(), engine().contains("MW2_TEXTURE_BUDGET_MB=200"));

        // Back to the pause menu, then the touch-controls page.
        game.onBackPressed();
        row(game, game.getString(R.string.touch_menu_title)).performClick();
        assertEquals(game.getString(R.string.setting_on), value(row(game, game.getString(R.string.tap_to_fire))));
        LinearLayout look = row(game, game.getString(R.string.touch_horizontal_title));
        assertEquals(game.getString(R.string.touch_degrees, 20), value(look));
        // Stepping up the look speed goes from 20 to 22 degrees per cm.
        look.getChildAt(3).performClick();
        assertEquals(22f, prefs.getPrefs().getFloat("touchLookDegreesPerCm", 0f), 0f);
    }

    /** The view of type type in tree whose text is text (any, for null), depth first. */
    private static <T extends View> T find(View tree, Class<T> type, String text) {
        // When text is not null, the node is cast to TextView, so a text match works only for
        // TextView types; with null text, the first node of the type wins.
        if (type.isInstance(tree) && (text == null || text.equals(((TextView) tree).getText().toString()))) {
            return type.cast(tree);
        }
        // Children are searched in order and the first match anywhere below one child is returned
        // before later siblings are tried.
        if (tree instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) tree).getChildCount(); i++) {
                T found = find(((ViewGroup) tree).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Counts log lines that start with "] ", the form each console command sent takes in the log,
     * as the god and cg_fov checks below show.
     */
    private static int commands() {
        int count = 0;
        for (String line : NativeBridge.nativeLogTail().split("\n")) {
            if (line.startsWith("] ")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void consoleSendsTypedAndPresetCommandsTrimmedAndNoEmptyOne() throws Exception {
        GameActivity game = startGame();
        game.findViewById(R.id.hudConsole).performClick();
        AlertDialog console = dialog();
        // Null text matches the first EditText in the dialog, which is the command input.
        EditText input = find(console.getWindow().getDecorView(), EditText.class, null);
        // The spaces around the command must be trimmed: the log has to end with "] god" exactly.
        input.setText("  god  ");
        console.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(NativeBridge.nativeLogTail(), NativeBridge.nativeLogTail().endsWith("] god"));

        game.findViewById(R.id.hudConsole).performClick();
        console = dialog();
        input = find(console.getWindow().getDecorView(), EditText.class, null);
        // Tapping a preset fills the input with its command and does not send it; sending still
        // takes the positive button.
        find(console.getWindow().getDecorView(), TextView.class, game.getString(R.string.console_fov_85)).performClick();
        assertEquals("cg_fov 85", input.getText().toString());
        console.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(NativeBridge.nativeLogTail(), NativeBridge.nativeLogTail().endsWith("] cg_fov 85"));

        game.findViewById(R.id.hudConsole).performClick();
        console = dialog();
        // Input that is only blanks; the command count is taken first so the check proves no empty
        // command was sent.
        find(console.getWindow().getDecorView(), EditText.class, null).setText("   ");
        int before = commands();
        console.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(before, commands());
    }

    @Test
    public void lanGamesFromPlayAreListedAndJoinedAndFriendsInvited() throws Exception {
        // LAN mode is stored before Play so the game started from the home screen runs with LAN
        // networking.
        prefs.getPrefs().edit().putString("networkMode", "lan").commit();
        MainActivity home = startMain().get();
        home.play.performClick();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        game.menuButton.performClick();
        row(game, game.getString(R.string.pause_lan_games)).performClick();
        // The LAN row closes the menu before it shows its dialog; with nothing announced, the
        // dialog says no games were found.
        assertFalse(menu(game).isShowing());
        assertEquals(game.getString(R.string.lan_no_games), message());
        press(DialogInterface.BUTTON_POSITIVE);

        // Three games are announced but the one with id zz is left out of the list, so only Alpha
        // and Bravo are listed, in announce order.
        ShadowNativeBridge.announce("1a2b", "Alpha");
        ShadowNativeBridge.announce("zz", "Garbled");
        ShadowNativeBridge.announce("3c4d", "Bravo");
        ShadowNativeBridge.friend("Carol");
        game.menuButton.performClick();
        row(game, game.getString(R.string.pause_lan_games)).performClick();
        ListView games = dialog().getListView();
        assertEquals(Arrays.asList("Alpha", "Bravo"), Arrays.asList(games.getItemAtPosition(0), games.getItemAtPosition(1)));
        assertEquals(2, games.getCount());
        // Position 1 is Bravo; joining logs both its id and its name.
        shadowOf(games).performItemClick(1);
        assertTrue(NativeBridge.nativeLogTail(), NativeBridge.nativeLogTail().endsWith("lan: joined 3c4d Bravo"));

        game.menuButton.performClick();
        row(game, game.getString(R.string.pause_invite)).performClick();
        assertFalse(menu(game).isShowing());
        // The invite goes to the announced friend and is logged right after the join.
        assertTrue(NativeBridge.nativeLogTail(), NativeBridge.nativeLogTail().endsWith("lan: joined 3c4d Bravo\nlan: invite sent to Carol"));
    }

    private static int intAt(File file, int offset) throws Exception {
        // Reads the whole file and returns the little-endian int at offset; an offset with fewer
        // than four bytes after it throws.
        return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
    }

    /** Runs the pause menu's row label and waits for the save edit's message. */
    private static String editSaves(GameActivity game, String label) throws Exception {
        // Clearing toasts first keeps a toast from an earlier edit from being taken as this edit's
        // result.
        ShadowToast.reset();
        game.menuButton.performClick();
        row(game, label).performClick();
        // Waits up to 100 rounds of 50 ms, about 5 s, idling the main looper each round so the
        // toast the edit posts is shown once the edit is done.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void maxRankAndPrestigeEditTheMpdataSavesTheyFit() throws Exception {
        File saves = new File(gameDir, "saves");
        saves.mkdirs();
        // An 8192-byte save holding 10 at offset 2064, the prestige value checked below; the value
        // at 2056 starts at 0.
        byte[] bytes = new byte[8192];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(2064, 10);
        File save = new File(saves, "mpdata");
        Files.write(save.toPath(), bytes);
        File other = new File(saves, "mpdata.bak");
        Files.write(other.toPath(), bytes);
        // 2058 bytes cannot hold the four-byte value at 2056, which needs 2060, so this save must
        // be left unchanged.
        byte[] cut = new byte[2058];
        File cutShort = new File(saves, "mpdata_1");
        Files.write(cutShort.toPath(), cut);
        GameActivity game = startGame();

        assertEquals(game.getString(R.string.save_max_rank_done), editSaves(game, game.getString(R.string.pause_max_rank)));
        // Max rank writes 2516000 at offset 2056 of mpdata.
        assertEquals(2516000, intAt(save, 2056));
        assertEquals(game.getString(R.string.save_prestige_done), editSaves(game, game.getString(R.string.pause_prestige)));
        // Prestige 10 goes round to 0.
        assertEquals(0, intAt(save, 2064));
        assertEquals(2516000, intAt(save, 2056));
        // Only mpdata and mpdata_* are saves, and a save too short for the value is left as it was.
        assertEquals(0, intAt(other, 2056));
        assertEquals(10, intAt(other, 2064));
        assertTrue(Arrays.equals(cut, Files.readAllBytes(cutShort.toPath())));
    }

    @Test
    public void performanceReportIsWrittenFromTheEngineNumbers() throws Exception {
        GameActivity game = startGame();
        game.menuButton.performClick();
        row(game, game.getString(R.string.pause_perf_report)).performClick();
        assertFalse(menu(game).isShowing());
        // The report file is written by the time the row's click returns, and the menu is already
        // closed.
        String report = read(new File(app.getFilesDir(), "performance-report.txt"));
        String engine = NativeBridge.INSTANCE.nativePerformance();
        // The report's run section starts with the engine's performance string up to its first
        // semicolon.
        assertTrue(report, report.contains("===== this run =====\n" + engine.substring(0, engine.indexOf(';'))));
        assertTrue(report, report.contains("title: MULTIPLAYER"));
        assertTrue(NativeBridge.nativeLogTail(), NativeBridge.nativeLogTail().contains("===== this run ====="));
    }

    @Test
    public void fpsRowGoesBetweenFollowingTheScreenAndARateAndStopsAtItsEnd() throws Exception {
        GameActivity game = startGame();
        game.menuButton.performClick();
        row(game, game.getString(R.string.pause_video)).performClick();
        LinearLayout fps = row(game, game.getString(R.string.video_fps));
        // The rate starts at Auto, following the screen; stepping down from Auto is the end of the
        // range, so nothing is sent to the engine.
        assertEquals(game.getString(R.string.value_auto), value(fps));
        String log = NativeBridge.nativeLogTail();
        fps.getChildAt(1).performClick();
        assertEquals(log, NativeBridge.nativeLogTail());

        // Stepping up from Auto gives the first rate, 30, which is stored and sent as an option.
        fps.getChildAt(3).performClick();
        assertEquals(30, prefs.getFpsLimit());
        assertTrue(NativeBridge.nativeLogTail().endsWith("option: MW2_FPS_LIMIT=30"));
        fps = row(game, game.getString(R.string.video_fps));
        assertEquals("30", value(fps));
        // Stepping down from 30 returns to Auto, and the engine gets the default rate instead.
        fps.getChildAt(1).performClick();
        assertTrue(prefs.isFpsAuto());
        assertTrue(NativeBridge.nativeLogTail().endsWith("option: MW2_FPS_LIMIT=" + prefs.getDefaultFps()));
        assertEquals(game.getString(R.string.value_auto), value(row(game, game.getString(R.string.video_fps))));
    }

    @Test
    public void unlockAllChangesNoSaveForTheCodeHoldsNoTables() throws Exception {
        // An all-zero save; after the edit it must still be all zero.
        File save = new File(gameDir, "saves/mpdata");
        save.getParentFile().mkdirs();
        Files.write(save.toPath(), new byte[8192]);
        GameActivity game = startGame();
        // The code holds no unlock tables (data.SaveTables): nothing is changed, and the player is told so.
        assertEquals(game.getString(R.string.save_edit_none), editSaves(game, game.getString(R.string.pause_unlock_all)));
        assertTrue(Arrays.equals(new byte[8192], Files.readAllBytes(save.toPath())));
        // The saves folder still holds only mpdata, so the edit left no copy or new file behind.
        assertEquals(1, save.getParentFile().list().length);
    }

    /** A key of pad, sent through the game screen's window. */
    private static void padKey(GameActivity game, InputDevice pad, int keyCode, int action) {
        // The device is set through the shadow so the activity treats the event as coming from
        // pad; the event is sent through the decor view so the open menu sees it first.
        KeyEvent event = new KeyEvent(0, 0, action, keyCode, 0, 0, pad.getId(), 0);
        shadowOf(event).setDevice(pad);
        game.getWindow().getDecorView().dispatchKeyEvent(event);
    }

    /**
     * A full press: key down, then key up.
     */
    private static void padPress(GameActivity game, InputDevice pad, int keyCode) {
        padKey(game, pad, keyCode, KeyEvent.ACTION_DOWN);
        padKey(game, pad, keyCode, KeyEvent.ACTION_UP);
    }

    /** The left stick of pad at (x, y) and its hat at (0, hatY), sent through the game screen's window. */
    private static void padStick(GameActivity game, InputDevice pad, float x, float y, float hatY) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_HAT_Y, hatY);
        // A single-pointer joystick move carrying the axes set above.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1F, 1F, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(event).setDevice(pad);
        game.getWindow().getDecorView().dispatchGenericMotionEvent(event);
    }

    private static String padButtons() {
        // Only pad 0's held buttons, as the hex value after "buttons=" in the engine status.
        return NativeBridge.INSTANCE.nativeStatus().replaceAll("(?s).*\nbuttons=([^\n]*)\n.*", "$1");
    }

    @Test
    public void padStepsThroughTheOpenMenuAndReachesTheEngineOnlyWhenItIsClosed() throws Exception {
        MainActivity main = startMain().get();
        main.play.performClick();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A pad with id 7 that reports as both game pad and joystick.
        InputDevice pad = new InputDevice.Builder().setId(7).setName("pad").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        game.menuButton.performClick();

        // The d-pad steps to Video and A opens it; a held stick steps once, the hat steps too, and right raises the value.
        padPress(game, pad, KeyEvent.KEYCODE_DPAD_DOWN);
        // One d-pad press down moves the selection from row 0 to row 1, the Video row.
        assertEquals(1, menu(game).pageIndex);
        padPress(game, pad, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(game.getString(R.string.video_title), menu(game).titleView.getText().toString());
        // Two pushes with the stick held step only once; letting go at the third call makes the
        // next push count again.
        padStick(game, pad, 0f, 1f, 0f);
        padStick(game, pad, 0f, 1f, 0f);
        padStick(game, pad, 0f, 0f, 0f);
        assertEquals(1, menu(game).pageIndex);
        padStick(game, pad, 1f, 0f, 0f);
        // Right on the stick raises sharpening from 0 to 10, one step, and applies it live.
        assertEquals(10, prefs.getSharpening());
        assertTrue(engine(), engine().contains("MW2_SHARPEN=10"));
        assertEquals("10%", value(row(game, game.getString(R.string.video_sharpening))));
        padStick(game, pad, 0f, 0f, 1f);
        // The hat steps the selection as well; padButtons staying 0 shows none of this reached the
        // game while the menu was open.
        assertEquals(2, menu(game).pageIndex);
        assertEquals("0", padButtons());

        // B goes back to the pause page, on Video, then closes the menu.
        padPress(game, pad, KeyEvent.KEYCODE_BUTTON_B);
        assertEquals(game.getString(R.string.pause_title), menu(game).titleView.getText().toString());
        assertEquals(1, menu(game).pageIndex);
        padPress(game, pad, KeyEvent.KEYCODE_BUTTON_B);
        assertFalse(menu(game).isShowing());

        // Closed, the same keys and stick go to the game.
        padKey(game, pad, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
        padStick(game, pad, 0f, 0f, 1f);
        assertEquals(Integer.toHexString(NativeBridge.A | NativeBridge.DOWN), padButtons());
        // The stick let go while the menu was closed, a push steps the menu opened again.
        padStick(game, pad, 0f, 0f, 0f);
        game.menuButton.performClick();
        // The stick was centred before the menu opened, so this first push steps the fresh pause
        // page from row 0 to row 1.
        padStick(game, pad, 0f, 1f, 0f);
        assertEquals(1, menu(game).pageIndex);
    }
}
