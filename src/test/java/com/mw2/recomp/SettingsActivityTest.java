/*
 * Tests the settings screen: its tabs, the controls that read and write GamePrefs, mod import from
 * a picked folder, storage totals and clean-up, the statistics log-access switch, resetting,
 * driver choice and the battery level for background updates. Values are seeded into the
 * preference file before the screen is built, because the screen reads them when it starts. Each
 * change is checked by building a fresh GamePrefs, so the test sees what was stored rather than
 * only the widgets. Work that runs off the main thread is awaited by polling the main looper until
 * a status text or dialog changes.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import R.GamePrefs;
import standin.PerfServer;
import standin.StandInUrls;
import standin.ToolchainStandIn;

/** Issue 6: the settings screen, opened from the home screen's buttons. */
public class SettingsActivityTest extends Screens {
    /** Clicks the home screen's button and starts the settings screen with the Intent it gave. */
    private SettingsActivity openFromHome(int buttonId) {
        // setup() runs the home screen to resume so its buttons have listeners before the click.
        MainActivity main = startMain().get();
        main.findViewById(buttonId).performClick();
        // The click only records the started Intent; the settings screen is built from that same
        // Intent so any extras, such as which tab to open, reach it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    private static void pressRight(SeekBar bar) {
        // A single key-down of D-pad right moves the bar by its key increment, through the same
        // listener that a drag would call.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Idles the main looper until the text of view is no longer the "checking" one. */
    private static String waitForStatus(SettingsActivity activity, TextView view) throws InterruptedException {
        // Polls 500 times at 20 ms, about 10 seconds. It returns the first text that differs from
        // the "checking" string, whatever that text is.
        for (int i = 0; i < 500; i++) {
            idle();
            if (!view.getText().toString().equals(activity.getString(R.string.status_checking))) {
                return view.getText().toString();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the storage summary did not come");
    }

    @Test
    public void showsTheStoredValuesAndStoresWhatIsChanged() {
        // Seeds every setting the screen shows, using the stored keys directly; commit() finishes
        // before the screen is built and reads them.
        new GamePrefs(app).getPrefs().edit().putInt("graphicsPreset", 4).putFloat("resolutionScale", 0.8f)
                .putInt("fov", 90).putBoolean("multisampling", true).putBoolean("audio", false)
                .putInt("botCount", 3).putFloat("touchLookVertical", 1.5f).putString("networkMode", "lan")
                .putString("playerName", "Ghost").putString("lanIface", "wlan1")
                .putInt("gyroMode", 2).putFloat("gyroSensitivity", 2.0f).putFloat("touchLookDegreesPerCm", 20f).commit();
        // A device with a gyroscope (game rotation vector).
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR));
        // The numeric id is passed as is to openFromHome, which checks that the button opens the
        // settings screen.
        SettingsActivity activity = openFromHome(2131296548);

        // Opening from this button shows the video panel, while the mods button further down opens
        // the network panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panelVideo).getVisibility());
        assertEquals(R.id.profileTroika, ((RadioGroup) activity.findViewById(R.id.profileGroup)).getCheckedRadioButtonId());
        // The resolution bar starts at 35 percent: a stored scale of 0.8 is 80 percent, and 80
        // minus 35 gives progress 45, as the check after the preset change computes.
        assertEquals(45, ((SeekBar) activity.findViewById(R.id.resolutionBar)).getProgress());
        assertEquals("Resolution: 80%", text(activity.findViewById(R.id.resolutionValue)));
        assertEquals("Field of view: 90°", text(activity.findViewById(R.id.fovValue)));
        assertTrue(((SwitchCompat) activity.findViewById(R.id.multisampleSwitch)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.audioSwitch)).isChecked());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.botCountBar)).getProgress());
        assertEquals(25, ((SeekBar) activity.findViewById(R.id.touchVertBar)).getProgress());
        assertEquals(17, ((SeekBar) activity.findViewById(R.id.touchSensBar)).getProgress());
        assertTrue(text(activity.findViewById(R.id.touchSensValue)).startsWith("Sensitivity 20 ("));
        assertEquals(R.id.modeLan, ((RadioGroup) activity.findViewById(R.id.connectionModeGroup)).getCheckedRadioButtonId());
        assertEquals("Ghost", text(activity.findViewById(R.id.nameField)));
        assertEquals("wlan1", text(activity.findViewById(R.id.lanIfaceField)));
        assertEquals(activity.getString(R.string.gyro_mode_format, activity.getResources().getStringArray(R.array.gyro_mode_names)[2]),
                text(activity.findViewById(R.id.gyroModeValue)));
        // The gyro bar holds sensitivity times 4 minus 1: 2.0 gives 2.0 × 4 − 1 = 7, matching the
        // conversion checked below.
        assertEquals(7, ((SeekBar) activity.findViewById(R.id.gyroSensBar)).getProgress());

        // Each change below is written through at once; nothing like a save button is pressed
        // before GamePrefs is read again.
        SeekBar fov = activity.findViewById(R.id.fovBar);
        pressRight(fov);
        activity.findViewById(R.id.multisampleSwitch).performClick();
        activity.findViewById(R.id.audioSwitch).performClick();
        activity.findViewById(R.id.modeOff).performClick();
        activity.findViewById(R.id.profileXr).performClick();
        ((EditText) activity.findViewById(R.id.nameField)).setText("  Ghost of the Valley ");
        pressRight(activity.findViewById(R.id.gyroSensBar));

        GamePrefs stored = new GamePrefs(app);
        // The field-of-view bar starts at 65 degrees, so the stored 90 was progress 25, and one
        // step right must go past 90.
        assertEquals(fov.getProgress() + 65, stored.getFov());
        assertTrue(stored.getFov() > 90);
        assertFalse(stored.getPrefs().getBoolean("multisampling", true));
        assertTrue(stored.getPrefs().getBoolean("audio", false));
        assertEquals("off", stored.getNetworkMode());
        // Choosing the other profile stores preset 1 and moves the graphics sliders to that
        // preset's values.
        assertEquals(1, stored.getGraphicsPreset());
        // The preset's values are shown at once.
        assertEquals(Math.round(stored.getResolutionScale() * 100) - 35, ((SeekBar) activity.findViewById(R.id.resolutionBar)).getProgress());
        // Trimmed to "Ghost of the Valley" and then cut to its first 15 characters.
        assertEquals("Ghost of the Va", stored.getPlayerName());
        // Progress back to sensitivity: the bar's progress plus 1, divided by 4, compared within
        // 0.001.
        assertEquals((((SeekBar) activity.findViewById(R.id.gyroSensBar)).getProgress() + 1) / 4.0f,
                stored.getPrefs().getFloat("gyroSensitivity", 0f), 0.001f);

        // Moving a graphics slider makes the preset the custom one.
        pressRight(activity.findViewById(R.id.resolutionBar));
        // Preset 4 is the custom one: moving any graphics slider stores it, and the radio button
        // shown is the one seeded as 4 at the start.
        assertEquals(4, new GamePrefs(app).getGraphicsPreset());
        assertEquals(R.id.profileTroika, ((RadioGroup) activity.findViewById(R.id.profileGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void anEmptyPlayerNameReadsAsTheDefaultName() {
        new GamePrefs(app).getPrefs().edit().putString("playerName", "Ghost").commit();
        SettingsActivity activity = openDirectly();
        EditText name = activity.findViewById(R.id.nameField);
        // Whitespace only is stored as an empty string rather than removed, and reading the name
        // then falls back to the default player name, which the field also shows as its hint.
        name.setText("   ");

        GamePrefs stored = new GamePrefs(app);
        assertEquals("", stored.getPrefs().getString("playerName", null));
        assertEquals(stored.defaultPlayerName.getValue(), stored.getPlayerName());
        assertEquals(stored.getPlayerName(), name.getHint().toString());
    }

    @Test
    public void modsButtonOpensTheNetworkTabAndImportsModsFromAFolder() throws Exception {
        File game = new File(app.getFilesDir(), "mygame");
        File mods = new File(app.getCacheDir(), "mods");
        mods.mkdirs();
        game.mkdirs();
        // Six files cover the import rules: two new files are copied, one kept, two binaries
        // skipped and one unsupported type refused.
        for (String name : new String[] {"patch.ff", "Music.BIK", "level.pak", "default.xex", "libhack.so", "notes.txt"}) {
            write(new File(mods, name), "data of " + name);
        }
        // A file of the same size already there is kept.
        write(new File(game, "level.pak"), "DATA OF level.pak");
        new GamePrefs(app).getPrefs().edit().putString("gameDirectory", game.getAbsolutePath())
                .putString("lastBrowsed", mods.getAbsolutePath()).commit();
        SettingsActivity activity = openFromHome(R.id.modsButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panelNetwork).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.panelVideo).getVisibility());

        // The picker opens in the last browsed folder, here mods, so pressing "use this folder" at
        // once picks it.
        activity.findViewById(R.id.pickImageBtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, picker.intent).setup().get();
        browser.findViewById(R.id.browserUseFolder).performClick();
        // Taken before the result is delivered, so awaitDialog waits for the dialog that the
        // import produces.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity).receiveResult(picker.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        String result = awaitDialog(before);

        // The summary starts with the count of copied files, names each skipped file with its
        // reason, and ends with a blank line and the copied files one per line, Music.BIK before
        // patch.ff.
        assertTrue(result, result.startsWith("2 files added."));
        assertTrue(result, result.contains("default.xex (" + activity.getString(R.string.dlc_skip_binary) + ")"));
        assertTrue(result, result.contains("libhack.so (" + activity.getString(R.string.dlc_skip_binary) + ")"));
        assertTrue(result, result.contains("notes.txt (" + activity.getString(R.string.archive_ff_unsupported) + ")"));
        assertTrue(result, result.endsWith("\n\nMusic.BIK\npatch.ff"));
        assertEquals("data of patch.ff", new String(Files.readAllBytes(new File(game, "patch.ff").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(game, "Music.BIK").isFile());
        assertEquals("DATA OF level.pak", new String(Files.readAllBytes(new File(game, "level.pak").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(game, "default.xex").exists());
        assertFalse(new File(game, "libhack.so").exists());
        // No leftover .part file: a copy lands under its final name only once it has been written
        // in full.
        assertFalse(new File(game, "patch.ff.part").exists());
    }

    @Test
    public void aPickedFileInsteadOfAFolderIsNotImported() throws Exception {
        File mod = new File(app.getCacheDir(), "single.ff");
        Files.write(mod.toPath(), new byte[] {1, 2, 3});
        SettingsActivity activity = openDirectly();
        activity.findViewById(R.id.pickImageBtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Dialog before = ShadowDialog.getLatestDialog();
        // The result names a file, not a folder, so the import fails with that file's name in the
        // dialog.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", mod.getAbsolutePath()));
        assertEquals(activity.getString(R.string.archive_import_failed, "single.ff"), awaitDialog(before));
    }

    @Test
    public void dataTabSumsTheFilesAndClearsCachesAndLogs() throws Exception {
        File game = new File(app.getFilesDir(), "mygame");
        new File(game, "saves").mkdirs();
        new File(game, "camos/arctic").mkdirs();
        // Game files count everything under the game folder: 3,000 + 1,500 + 700 = 5,200 bytes.
        // The saves and camos subfolders are also shown on their own.
        Files.write(new File(game, "default_mp.xex").toPath(), new byte[3000]);
        Files.write(new File(game, "saves/profile.sav").toPath(), new byte[1500]);
        Files.write(new File(game, "camos/arctic/camo.png").toPath(), new byte[700]);
        Files.write(new File(app.getFilesDir(), "game.log").toPath(), new byte[400]);
        Files.write(new File(app.getFilesDir(), "last-crash-game.txt").toPath(), new byte[100]);
        File ext = app.getExternalFilesDir(null);
        // Caches that must be cleared: shader caches in external and internal storage, plus
        // pipelinemp.cache and a numbered .1 copy.
        File[] caches = {new File(ext, "shader_cachemp.bin"), new File(app.getFilesDir(), "shader_cachesp.bin"),
                new File(app.getFilesDir(), "pipelinemp.cache"), new File(app.getFilesDir(), "pipelinemp.cache.1")};
        for (File cache : caches) {
            Files.write(cache.toPath(), new byte[10]);
        }
        // Similar name but another suffix, so it must survive the clearing.
        File other = new File(app.getFilesDir(), "pipelinemp.cachex");
        Files.write(other.toPath(), new byte[10]);
        new GamePrefs(app).getPrefs().edit().putString("gameDirectory", game.getAbsolutePath()).commit();

        // The launcher log may already hold bytes from earlier startup logging, so its size is
        // read now and added to the expected total.
        long launcherLog = new File(app.getFilesDir(), "launcher.log").length();
        SettingsActivity activity = openDirectly();
        activity.findViewById(R.id.tabData).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panelData).getVisibility());
        TextView status = activity.findViewById(R.id.settingsStatus);
        assertEquals("Game files: " + Formatter.formatFileSize(activity, 5200)
                + "\nSaves: " + Formatter.formatFileSize(activity, 1500)
                + "\nPacks: " + Formatter.formatFileSize(activity, 700)
                + "\nLogs: " + Formatter.formatFileSize(activity, 500 + launcherLog), waitForStatus(activity, status));

        // Caches go before this click returns, since they are checked right away; the status is
        // then awaited to let the recount finish.
        activity.findViewById(R.id.statusSetupBtn).performClick();
        for (File cache : caches) {
            assertFalse(cache.getName(), cache.exists());
        }
        assertTrue(other.exists());
        waitForStatus(activity, status);

        // After logs are cleared the recount reports zero bytes of logs, so the launcher log is
        // cleared or emptied as well.
        activity.findViewById(R.id.statusCheckBtn).performClick();
        assertFalse(new File(app.getFilesDir(), "game.log").exists());
        assertFalse(new File(app.getFilesDir(), "last-crash-game.txt").exists());
        assertTrue(waitForStatus(activity, status).endsWith("\nLogs: " + Formatter.formatFileSize(activity, 0)));
    }

    private SettingsActivity openDirectly() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    @Test
    public void logAccessStaysOnOnlyWhenTheStatisticsServerAnswers() throws Exception {
        // A 503 answer makes the server refuse, so turning log access on must fail.
        PerfServer server = serve(new PerfServer());
        StandInUrls.route("stats.example", server.port());
        server.answerWith(503);
        SettingsActivity activity = openDirectly();
        SwitchCompat logAccess = activity.findViewById(R.id.logAccessSwitch);
        assertFalse(logAccess.isChecked());
        activity.findViewById(R.id.requestLogAccessBtn).performClick();
        // The switch turns on at once while the check with the server runs in the background.
        assertTrue(logAccess.isChecked());
        // Polls for up to 500 × 20 ms until the failed check turns the switch back off on the main
        // thread.
        for (int i = 0; i < 500 && logAccess.isChecked(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(logAccess.isChecked());
        assertEquals(activity.getString(2131689968), ShadowToast.getTextOfLatestToast());
        // The switch put back off stores the choice off, as the player turning it off would.
        assertEquals(2, app.getSharedPreferences("perf", 0).getInt("choice", 0));

        // With a 204 answer the check succeeds, and choice becomes 1 once the background check
        // reports back.
        server.answerWith(204);
        logAccess.performClick();
        for (int i = 0; i < 500 && app.getSharedPreferences("perf", 0).getInt("choice", 0) != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, app.getSharedPreferences("perf", 0).getInt("choice", 0));
        assertTrue(logAccess.isChecked());
        // Turning the switch off needs no server check; choice is back to 2 as soon as the click
        // returns.
        logAccess.performClick();
        assertEquals(2, app.getSharedPreferences("perf", 0).getInt("choice", 0));
    }

    @Test
    public void resetPutsTheSettingsBackButKeepsTheGameFolder() {
        // Three settings that reset must restore, plus the game folder, which must be kept.
        new GamePrefs(app).getPrefs().edit().putInt("fov", 100).putBoolean("audio", false)
                .putString("playerName", "Ghost").putString("gameDirectory", "/sdcard/game").commit();
        SettingsActivity activity = openDirectly();
        activity.findViewById(R.id.tabData).performClick();
        activity.findViewById(R.id.resetSettingsBtn).performClick();
        // Reset finishes the screen and starts it anew with tab extra 4, so the rebuilt screen
        // opens on the data panel and reads the restored values.
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, again.getIntExtra("mw2.tab", 0));
        SettingsActivity reset = Robolectric.buildActivity(SettingsActivity.class, again).setup().get();

        GamePrefs stored = new GamePrefs(app);
        // 85 is the default field of view, and the audio key is removed rather than written, so
        // the switch shows its default, on.
        assertEquals(85, stored.getFov());
        assertFalse(stored.getPrefs().contains("audio"));
        assertEquals(stored.defaultPlayerName.getValue(), stored.getPlayerName());
        assertEquals("/sdcard/game", stored.getGameDirectory());
        assertEquals("Field of view: 85°", text(reset.findViewById(R.id.fovValue)));
        assertTrue(((SwitchCompat) reset.findViewById(R.id.audioSwitch)).isChecked());
        assertEquals(View.VISIBLE, reset.findViewById(R.id.panelData).getVisibility());
    }

    @Test
    public void aPickedDriverFolderIsUsedUntilTheSystemDriverIsPicked() throws Exception {
        File turnip = new File(app.getFilesDir(), "drivers/turnip");
        turnip.mkdirs();
        // Only the four header bytes of a shared library, enough for the folder to hold a library
        // file.
        Files.write(new File(turnip, "libvulkan_freedreno.so").toPath(), new byte[] {0x7f, 'E', 'L', 'F'});
        // meta.json gives the name and version the screen shows, and the library file name that
        // GamePrefs stores.
        Files.write(new File(turnip, "meta.json").toPath(),
                "{\"name\": \"Turnip\", \"driverVersion\": \"24.1\", \"libraryName\": \"libvulkan_freedreno.so\"}".getBytes(StandardCharsets.UTF_8));
        SettingsActivity activity = openDirectly();
        assertEquals("Driver: Default", text(activity.findViewById(R.id.activeDriverInfo)));
        activity.findViewById(R.id.pickDriverFolderBtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The browser's answer is delivered straight as a path extra, with no browser built.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", turnip.getAbsolutePath()));

        GamePrefs stored = new GamePrefs(app);
        assertEquals(turnip.getAbsolutePath(), stored.getDriverDirectory());
        assertEquals("libvulkan_freedreno.so", stored.getDriverLibrary());
        assertEquals("Driver: Turnip 24.1", text(activity.findViewById(R.id.activeDriverInfo)));
        // A custom folder checks neither radio option, so getCheckedRadioButtonId returns −1.
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.driverChoiceGroup)).getCheckedRadioButtonId());

        // Picking the default option stores empty strings for both folder and library, not null.
        activity.findViewById(R.id.driverOptionDefault).performClick();
        stored = new GamePrefs(app);
        assertEquals("", stored.getDriverDirectory());
        assertEquals("", stored.getDriverLibrary());
        assertEquals("Driver: Default", text(activity.findViewById(R.id.activeDriverInfo)));
    }

    @Test
    public void theBatteryLevelForBackgroundUpdatesIsOfferedWithTheBuildTools() throws Exception {
        SettingsActivity without = openDirectly();
        // With no toolchain package installed the battery bar is hidden.
        assertEquals(View.GONE, without.findViewById(R.id.updateBatteryBar).getVisibility());

        File apk = new File(app.getCacheDir(), "toolchain.apk");
        ToolchainStandIn.writePackage(apk);
        installToolchain(apk);
        new GamePrefs(app).getPrefs().edit().putInt("updateCodeBattery", 80).commit();
        SettingsActivity activity = openDirectly();
        SeekBar battery = activity.findViewById(R.id.updateBatteryBar);
        assertEquals(View.VISIBLE, battery.getVisibility());
        // A stored level of 80 shows as progress 2 on the bar, and the title shows 80.
        assertEquals(2, battery.getProgress());
        assertEquals(activity.getString(R.string.update_battery_format, 80), text(activity.findViewById(R.id.updateBatteryTitle)));

        // Sets the key step to 1 so a single right press moves one position; that position stores
        // 50 and updates the title with it.
        battery.setKeyProgressIncrement(1);
        pressRight(battery);
        assertEquals(50, new GamePrefs(app).getPrefs().getInt("updateCodeBattery", 0));
        assertEquals(activity.getString(R.string.update_battery_format, 50), text(activity.findViewById(R.id.updateBatteryTitle)));
    }
}
