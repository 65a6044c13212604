package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Process;
import android.os.SystemClock;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import kotlin.Pair;

import R.GamePrefs;
import core.GameVariant;

/** J25, J26, J32: the game screen, from Play on the home screen to exit. */
public class GameActivityTest extends Screens {
    private GamePrefs prefs;

    @Before
    public void gameInstalled() throws Exception {
        prefs = installGame();
    }

    /** Play on the home screen: the Intent it starts. */
    private Intent play() {
        return press(false);
    }

    /** Play, or the home screen's button for the other variant: the Intent it starts. */
    private Intent press(boolean second) {
        MainActivity main = startMain().get();
        (second ? main.secondButton : main.play).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** A driver package as the driver screen installs it; returns its library. */
    private File installDriver() throws Exception {
        File driver = new File(app.getFilesDir(), "drivers/turnip");
        write(new File(driver, "meta.json"), "{\"name\":\"Turnip\",\"libraryName\":\"libvulkan_turnip.so\"}");
        return write(new File(driver, "libvulkan_turnip.so"), "\u0001");
    }

    private static String engineState() {
        return NativeBridge.INSTANCE.nativeStatus().split("\n")[0];
    }

    @Test
    public void playStartsTheRequestedRunWithTheStoredOptionsAndShowsItsStats() throws Exception {
        prefs.setFpsLimit(30);
        prefs.setSunShadows(2);
        Intent next = play();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MULTIPLAYER", Files.readAllLines(new File(app.getFilesDir(), "run_request.txt").toPath()).get(0));

        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        String status = NativeBridge.INSTANCE.nativeStatus();
        assertTrue(status, status.startsWith("state=running\ngame=" + prefs.getGameDirectory() + "\n"));
        assertTrue(status, status.contains("\nMW2_FPS_LIMIT=30\n") && status.contains("\nMW2_SHADOWS=0\n"));
        ShadowLooper.idleMainLooper();
        // The stand-in has no renderer: no frame, so 0 FPS and no frame time.
        assertEquals("0 FPS \u25be", game.statsText.getText().toString());
        assertEquals(1, prefs.getDriverRuns().size());
    }

    @Test
    public void aGameThatCannotLoadIsReportedAndOkEndsTheProcess() throws Exception {
        Intent next = play();
        // The game's files went away after Play.
        Files.delete(new File(prefs.getGameDirectory(), "default_mp.xex").toPath());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        AlertDialog dialog = dialog();
        assertEquals("no installed game in " + prefs.getGameDirectory(), message());
        assertTrue(prefs.getDriverRuns().isEmpty());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(80, TimeUnit.MILLISECONDS);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aRecreatedScreenKeepsTheRunningSession() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, play()).setup();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals("state=running", engineState());
        assertEquals(1, NativeBridge.nativeLogTail().split("\nstart: ", -1).length - 1);
        assertEquals(1, prefs.getDriverRuns().size());
        assertTrue(NativeBridge.INSTANCE.getListener() == controller.get());
    }

    @Test
    public void theOtherVariantRestartsTheGameInANewProcess() throws Exception {
        Intent next = press(true);
        assertEquals("CAMPAIGN", Files.readAllLines(new File(app.getFilesDir(), "run_request.txt").toPath()).get(0));
        // The home screen loaded the first title's library; one title's library per process.
        assertEquals(GameVariant.MULTIPLAYER, NativeBridge.INSTANCE.title());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        Intent handOff = shadowOf(game).getNextStartedActivity();
        assertEquals(HandOffActivity.class.getName(), handOff.getComponent().getClassName());
        assertEquals(Process.myPid(), handOff.getIntExtra("process", -1));
        assertTrue(game.isFinishing());
        ShadowLooper.idleMainLooper(120, TimeUnit.MILLISECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aBestLookingTrialThatDoesNotHoldFallsBackToOneTimes() {
        // Best looking at 2x, the graphics chip measured at 1x before.
        prefs.getPrefs().edit().putInt("graphicsPreset", 3).putInt("renderScale", 2)
                .putFloat("bestLookingChipMs.MULTIPLAYER", 9.0F).commit();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, play()).setup().get();
        assertTrue(NativeBridge.INSTANCE.nativeStatus().contains("\nMW2_MULTIPLIER=2\n"));
        ShadowLooper.idleMainLooper();
        assertEquals("0 FPS \u00b7 best looking: trying 2\u00d7 \u25be", game.statsText.getText().toString());
        // The stand-in holds 1x: after 60 s of play the trial has failed.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(prefs.getPrefs().getBoolean("bestLookingTwiceFailed.MULTIPLAYER", false));
        assertEquals("0 FPS \u25be", game.statsText.getText().toString());
    }

    @Test
    public void theSurfaceReachesTheEngineOnceItHasTheBufferSize() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, play()).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) game.findViewById(R.id.gameSurface)).getFakeSurfaceHolder();
        Pair buffer = game.computeSurfaceSize();
        int width = (Integer) buffer.getFirst();
        int height = (Integer) buffer.getSecond();
        // The system sizes the surface first as laid out, then as the buffer size asked for.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width * 2, height * 2);
        assertFalse(NativeBridge.nativeLogTail().contains("surface: "));
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
        // At the display's refresh rate.
        assertTrue(NativeBridge.nativeLogTail().endsWith("\nsurface: " + width + "x" + height + " at 60.0 Hz"));
    }

    @Test
    public void hudExpandsAndCollapses() {
        // A 60 Hz screen that has a 90 Hz mode, under a 90 FPS limit.
        prefs.setFpsLimit(90);
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1, 480, 800, 60F), new Display.Mode(2, 480, 800, 90F));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, play()).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("The system holds the screen at 60 Hz, below the 90 FPS limit.", ShadowToast.getTextOfLatestToast());
        game.statsText.performClick();
        assertEquals(View.GONE, game.statsText.getVisibility());
        assertEquals(View.VISIBLE, game.hudExpandedCard.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The running session holds multiplier 1 (slot 9); the stand-in names its renderer.
        String card = game.hudExpandedText.getText().toString();
        assertTrue(card, card.contains("Multiplier 1\u00d7") && card.contains("Backend: no renderer"));

        game.hudExpandedCard.performClick();
        assertEquals(View.VISIBLE, game.statsText.getVisibility());
        assertEquals(View.GONE, game.hudExpandedCard.getVisibility());
        game.statsText.performClick();
        game.findViewById(R.id.hudCollapse).performClick();
        assertEquals(View.VISIBLE, game.statsText.getVisibility());
        assertFalse(game.hudExpanded);
    }

    @Test
    public void pauseAndResumeReachTheEngineAndTheNoPictureTimeoutCountsFromResume() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, play()).setup();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        controller.pause();
        assertEquals("state=paused", engineState());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        controller.resume();
        assertEquals("state=running", engineState());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertFalse(controller.get().driverSwitchPending);
    }

    @Test
    public void noPictureInTimeOpensTheDriverDialogWhoseQuitStopsTheGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, play()).setup().get();
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(game.driverSwitchPending);
        // The HUD polls every 500 ms.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals("No picture reached the screen in 30 s.\n\nNo other driver is known for this device.", message());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("state=loaded", engineState());
        assertTrue(game.isFinishing());
        ShadowLooper.idleMainLooper(120, TimeUnit.MILLISECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void prewarmingAllShadersWaitsTenMinutesForAPicture() {
        prefs.getPrefs().edit().putBoolean("prewarmAllShaders", true).commit();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, play()).setup().get();
        ShadowLooper.idleMainLooper(599, TimeUnit.SECONDS);
        assertFalse(game.driverSwitchPending);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("No picture reached the screen in 600 s.\n\nNo other driver is known for this device.", message());
    }

    @Test
    public void aRendererFailureOpensTheDriverDialogAtOnce() throws Exception {
        File library = installDriver();
        prefs.setDriverDirectory(library.getParent());
        prefs.setDriverLibrary(library.getName());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, play()).setup().get();
        assertEquals("turnip", game.driverId);
        Files.delete(library.toPath());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Failed to open the driver " + library + "\n\nTry System driver instead.", message());
    }

    @Test
    public void switchingToAnInstalledDriverRecordsTheFailureAndRestartsThroughHandOff() throws Exception {
        File driver = installDriver().getParentFile();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, play()).setup().get();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        AlertDialog dialog = dialog();
        assertTrue(message(), message().endsWith("Try Turnip instead."));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(prefs.getDriverVerdicts().get("system")).startsWith("fail: "));
        assertEquals(driver.getAbsolutePath(), prefs.getDriverDirectory());
        assertEquals("libvulkan_turnip.so", prefs.getDriverLibrary());
        assertEquals("state=loaded", engineState());
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(HandOffActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Process.myPid(), next.getIntExtra("process", -1));
    }

    @Test
    public void handOffWaitsForTheProcessThenStartsTheGame() throws Exception {
        java.lang.Process old = new ProcessBuilder("sleep", "30").start();
        try {
            int pid = (int) old.pid();
            HandOffActivity handOff = Robolectric.buildActivity(HandOffActivity.class,
                    new Intent(app, HandOffActivity.class).putExtra("process", pid)).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertNull(shadowOf(handOff).getNextStartedActivity());
            assertFalse(ShadowProcess.wasKilled(pid));
            // Past the 3 s deadline it is told to end, and waited for still.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertTrue(ShadowProcess.wasKilled(pid));
            assertNull(shadowOf(handOff).getNextStartedActivity());

            old.destroy();
            old.waitFor();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(handOff).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(handOff.isFinishing());
        } finally {
            old.destroy();
        }
    }

    /** A game pad with the given device id. */
    private static InputDevice pad(int id) {
        return new InputDevice.Builder().setId(id).setName("pad " + id)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
    }

    private static KeyEvent press(InputDevice pad, int keyCode) {
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, pad.getId(), 0);
        shadowOf(event).setDevice(pad);
        return event;
    }

    /** The left stick of pad pushed right, the hat centred. */
    private static MotionEvent stick(InputDevice pad) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 1F);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1F, 1F, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(event).setDevice(pad);
        return event;
    }

    /** The buttons each pad holds, as the engine has them: pad 0 first. */
    private static String buttons() {
        String status = NativeBridge.INSTANCE.nativeStatus();
        return status.replaceAll("(?s).*\nbuttons=([^\n]*)\nbuttons1-3=([^\n]*)\n.*", "$1,$2");
    }

    @Test
    public void eachPadKeepsItsOwnInputAndAPadThatIsGoneFreesItsPlace() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, play()).setup().get();
        InputDevice first = pad(7);
        InputDevice second = pad(8);
        game.dispatchKeyEvent(press(first, KeyEvent.KEYCODE_BUTTON_A));
        game.dispatchKeyEvent(press(first, KeyEvent.KEYCODE_DPAD_UP));
        // A stick move with the hat centred leaves the d-pad key held.
        game.dispatchGenericMotionEvent(stick(first));
        game.dispatchKeyEvent(press(second, KeyEvent.KEYCODE_BUTTON_B));
        assertEquals(Integer.toHexString(NativeBridge.A | NativeBridge.UP) + "," + Integer.toHexString(NativeBridge.B) + ",0,0", buttons());

        game.padListener.onInputDeviceRemoved(second.getId());
        assertTrue(NativeBridge.nativeLogTail().endsWith("pad 1: gone"));
        // The next pad takes the freed place.
        game.dispatchKeyEvent(press(pad(9), KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(NativeBridge.nativeLogTail().endsWith("pad 1: connected"));
        assertEquals(Integer.toHexString(NativeBridge.A | NativeBridge.UP) + "," + Integer.toHexString(NativeBridge.A) + ",0,0", buttons());
    }
}
