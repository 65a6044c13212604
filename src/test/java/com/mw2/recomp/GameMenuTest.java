package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import R.GamePrefs;
import R.OptionMenu;

/** J27, J29, J30, J31, J33: the in-game menu of a running game. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File gameDir;
    private GamePrefs prefs;

    @Before
    public void installGame() throws Exception {
        // Activities on a display, as on a device (getDisplay() of an activity).
        System.setProperty("robolectric.createActivityContexts", "true");
        standin.StandInUrls.offline(); // no network in a run
        FeatureInfo vulkan = new FeatureInfo();
        vulkan.name = "android.hardware.vulkan.version";
        vulkan.version = 0x401000;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(vulkan);
        gameDir = new File(app.getFilesDir(), "game");
        gameDir.mkdirs();
        Files.write(new File(gameDir, "default_mp.xex").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(gameDir, ".installed").toPath(), "default_mp.xex\t3\n".getBytes(StandardCharsets.UTF_8));
        prefs = new GamePrefs(app);
        prefs.setGameDirectory(gameDir.getAbsolutePath());
        prefs.getPrefs().edit().putBoolean("setupFinished", true).commit();
    }

    @After
    public void clearProperty() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** The game screen as the game's start leaves it: the run it asks for, and the Intent it is given. */
    private GameActivity startGame() throws Exception {
        Files.write(new File(app.getFilesDir(), "run_request.txt").toPath(), "MULTIPLAYER\n".getBytes(StandardCharsets.UTF_8));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return game;
    }

    private static OptionMenu menu(GameActivity game) {
        return game.getMenuController();
    }

    /** The menu row whose label is label. */
    private static LinearLayout row(GameActivity game, String label) {
        OptionMenu menu = menu(game);
        for (int i = 0; i < menu.itemList.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) menu.itemList.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(label)) {
                return row;
            }
        }
        throw new AssertionError("no row " + label + " on " + menu.titleView.getText());
    }

    private static String value(LinearLayout row) {
        return ((TextView) row.getChildAt(2)).getText().toString();
    }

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

        sharpening.getChildAt(3).performClick();
        assertEquals(50, prefs.getSharpening());
        assertTrue(engine(), engine().contains("MW2_SHARPEN=50"));
        assertEquals("50%", value(row(game, game.getString(R.string.video_sharpening))));
        row(game, game.getString(R.string.video_texture)).getChildAt(1).performClick();
        assertEquals(200, prefs.getTextureBudgetMB());
        assertTrue(engine(), engine().contains("MW2_TEXTURE_BUDGET_MB=200"));

        // Back to the pause menu, then the touch-controls page.
        game.onBackPressed();
        row(game, game.getString(R.string.touch_menu_title)).performClick();
        assertEquals(game.getString(R.string.setting_on), value(row(game, game.getString(R.string.tap_to_fire))));
        LinearLayout look = row(game, game.getString(R.string.touch_horizontal_title));
        assertEquals(game.getString(R.string.touch_degrees, 20), value(look));
        look.getChildAt(3).performClick();
        assertEquals(22f, prefs.getPrefs().getFloat("touchLookDegreesPerCm", 0f), 0f);
    }

    /** The view of type type in tree whose text is text (any, for null), depth first. */
    private static <T extends View> T find(View tree, Class<T> type, String text) {
        if (type.isInstance(tree) && (text == null || text.equals(((TextView) tree).getText().toString()))) {
            return type.cast(tree);
        }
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
        AlertDialog console = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(console.getWindow().getDecorView(), EditText.class, null);
        input.setText("  god  ");
        console.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(NativeBridge.nativeLogTail(), NativeBridge.nativeLogTail().endsWith("] god"));

        game.findViewById(R.id.hudConsole).performClick();
        console = (AlertDialog) ShadowDialog.getLatestDialog();
        input = find(console.getWindow().getDecorView(), EditText.class, null);
        find(console.getWindow().getDecorView(), TextView.class, game.getString(R.string.console_fov_85)).performClick();
        assertEquals("cg_fov 85", input.getText().toString());
        console.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(NativeBridge.nativeLogTail(), NativeBridge.nativeLogTail().endsWith("] cg_fov 85"));

        game.findViewById(R.id.hudConsole).performClick();
        console = (AlertDialog) ShadowDialog.getLatestDialog();
        find(console.getWindow().getDecorView(), EditText.class, null).setText("   ");
        int before = commands();
        console.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, commands());
    }

    @Test
    public void lanGamesWithNoPeersSaysSo() throws Exception {
        prefs.getPrefs().edit().putString("networkMode", "lan").commit();
        GameActivity game = startGame();
        game.menuButton.performClick();
        row(game, game.getString(R.string.pause_lan_games)).performClick();
        assertFalse(menu(game).isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(R.string.lan_no_games), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static int intAt(File file, int offset) throws Exception {
        return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
    }

    /** Runs the pause menu's row label and waits for the save edit's message. */
    private static String editSaves(GameActivity game, String label) throws Exception {
        ShadowToast.reset();
        game.menuButton.performClick();
        row(game, label).performClick();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void maxRankAndPrestigeEditTheMpdataSaves() throws Exception {
        File saves = new File(gameDir, "saves");
        saves.mkdirs();
        byte[] bytes = new byte[8192];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(2064, 10);
        File save = new File(saves, "mpdata");
        Files.write(save.toPath(), bytes);
        File other = new File(saves, "mpdata.bak");
        Files.write(other.toPath(), bytes);
        GameActivity game = startGame();

        assertEquals(game.getString(R.string.save_max_rank_done), editSaves(game, game.getString(R.string.pause_max_rank)));
        assertEquals(2516000, intAt(save, 2056));
        assertEquals(game.getString(R.string.save_prestige_done), editSaves(game, game.getString(R.string.pause_prestige)));
        // Prestige 10 goes round to 0.
        assertEquals(0, intAt(save, 2064));
        assertEquals(2516000, intAt(save, 2056));
        // Only mpdata and mpdata_* are saves.
        assertEquals(0, intAt(other, 2056));
        assertEquals(10, intAt(other, 2064));
    }

    @Test
    public void performanceReportIsWrittenFromTheEngineNumbers() throws Exception {
        GameActivity game = startGame();
        game.menuButton.performClick();
        row(game, game.getString(R.string.pause_perf_report)).performClick();
        assertFalse(menu(game).isShowing());
        String report = new String(Files.readAllBytes(new File(app.getFilesDir(), "performance-report.txt").toPath()), StandardCharsets.UTF_8);
        String engine = NativeBridge.INSTANCE.nativePerformance();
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
        assertEquals(game.getString(R.string.value_auto), value(fps));
        String log = NativeBridge.nativeLogTail();
        fps.getChildAt(1).performClick();
        assertEquals(log, NativeBridge.nativeLogTail());

        fps.getChildAt(3).performClick();
        assertEquals(30, prefs.getFpsLimit());
        assertTrue(NativeBridge.nativeLogTail().endsWith("option: MW2_FPS_LIMIT=30"));
        fps = row(game, game.getString(R.string.video_fps));
        assertEquals("30", value(fps));
        fps.getChildAt(1).performClick();
        assertTrue(prefs.isFpsAuto());
        assertTrue(NativeBridge.nativeLogTail().endsWith("option: MW2_FPS_LIMIT=" + prefs.getDefaultFps()));
        assertEquals(game.getString(R.string.value_auto), value(row(game, game.getString(R.string.video_fps))));
    }

    @Test
    public void aSaveEditThatDoesNotFitLeavesTheSaveAsItWas() throws Exception {
        File saves = new File(gameDir, "saves");
        saves.mkdirs();
        byte[] full = new byte[8192];
        File save = new File(saves, "mpdata");
        Files.write(save.toPath(), full);
        byte[] cut = new byte[2058];
        File cutShort = new File(saves, "mpdata_1");
        Files.write(cutShort.toPath(), cut);
        GameActivity game = startGame();

        assertEquals(game.getString(R.string.save_max_rank_done), editSaves(game, game.getString(R.string.pause_max_rank)));
        assertEquals(2516000, intAt(save, 2056));
        assertTrue(Arrays.equals(cut, Files.readAllBytes(cutShort.toPath())));
        // The code holds no unlock tables (data.SaveTables): nothing is changed, and the player is told so.
        byte[] before = Files.readAllBytes(save.toPath());
        assertEquals(game.getString(R.string.save_edit_none), editSaves(game, game.getString(R.string.pause_unlock_all)));
        assertTrue(Arrays.equals(before, Files.readAllBytes(save.toPath())));
        assertEquals(2, saves.list().length);
    }
}
