package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.io.FileOutputStream;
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

import R.BuildState;
import R.GameBuilder;
import R.GamePrefs;
import R.LibraryDescriptor;
import R.PackageLister;
import standin.ReleasesServer;
import standin.StandInUrls;

/** Issue 5: the home screen, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReleasesServer releases;

    /** The device: a Vulkan 1.3 GPU, a display for activities, and a releases server with no release. */
    @Before
    public void device() throws Exception {
        System.setProperty("robolectric.createActivityContexts", "true");
        FeatureInfo vulkan = new FeatureInfo();
        vulkan.name = "android.hardware.vulkan.version";
        vulkan.version = (1 << 22) | (3 << 12);
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(vulkan);
        File none = new File(app.getCacheDir(), "releases");
        none.mkdirs();
        releases = new ReleasesServer(none);
        StandInUrls.route("api.github.com", releases.port());
    }

    @After
    public void done() {
        StandInUrls.clear();
        releases.close();
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** An installed game, as install and build leave it, with setup finished. */
    private GamePrefs installGame() throws Exception {
        File game = new File(app.getFilesDir(), "game");
        game.mkdirs();
        Files.write(new File(game, "default_mp.xex").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(game, ".installed").toPath(), "default_mp.xex\t3\n".getBytes(StandardCharsets.UTF_8));
        GamePrefs prefs = new GamePrefs(app);
        prefs.setGameDirectory(game.getAbsolutePath());
        for (LibraryDescriptor unit : GameBuilder.INSTANCE.pendingPackages(app)) {
            File library = BuildState.gameDirFile(app, unit.catalogEntry);
            Files.write(library.toPath(), new byte[]{0x7f, 'E', 'L', 'F'});
            Files.write(GameBuilder.INSTANCE.abiFile(library).toPath(), unit.expectedAbi.getBytes(StandardCharsets.UTF_8));
        }
        prefs.getPrefs().edit().putBoolean("setupFinished", true).commit();
        return prefs;
    }

    private MainActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String started(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getData();
    }

    private String runRequest() throws Exception {
        return Files.readAllLines(new File(app.getFilesDir(), "run_request.txt").toPath()).get(0);
    }

    @Test
    public void launcherShowsStatusVersionAndFooter() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "1.4";
        info.setLongVersionCode(14);
        MainActivity activity = start();
        assertEquals(app.getString(R.string.status_not_installed), activity.status.getText().toString());
        assertEquals("1.4 · vcode 14 · TU0 · DISC VERSION 1.0.557", activity.versionTag.getText().toString());
        String footer = activity.footer.getText().toString();
        assertTrue(footer, footer.contains("(Vulkan 1.3), Android") && footer.contains(" · driver System driver · "));
    }

    @Test
    public void discArtOfTheGameFolderBecomesTheBackdrop() throws Exception {
        GamePrefs prefs = installGame();
        prefs.getPrefs().edit().putBoolean("autoLaunch", false).commit();
        File art = new File(prefs.getGameDirectory(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(art)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity activity = start();
        for (int i = 0; i < 100 && activity.artId == 0L; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.artId != 0L);
        assertEquals(160, activity.findViewById(R.id.controls_panel).getBackground().getAlpha());
    }

    @Test
    public void withNothingInstalledStartAndPlayOpenSetup() {
        MainActivity activity = start();
        assertEquals(".SetupActivity", started(activity));
        activity.play.performClick();
        assertEquals(".SetupActivity", started(activity));
        assertFalse(new File(app.getFilesDir(), "run_request.txt").exists());
    }

    @Test
    public void withTheGameInstalledPlayWritesTheRunRequestAndStartsTheGame() throws Exception {
        installGame();
        MainActivity activity = start();
        // Direct launch is on by default: the game starts straight away.
        assertEquals(".GameActivity", started(activity));
        assertEquals(app.getString(R.string.status_ready_setup), activity.status.getText().toString());
        new File(app.getFilesDir(), "run_request.txt").delete();

        activity.play.performClick();
        assertEquals(".GameActivity", started(activity));
        assertEquals("MULTIPLAYER", runRequest());
    }

    @Test
    public void directLaunchSwitchOffKeepsTheHomeScreen() throws Exception {
        GamePrefs prefs = installGame();
        MainActivity first = start();
        started(first);
        first.directLaunchSwitch.performClick();
        assertFalse(prefs.getPrefs().getBoolean("autoLaunch", true));

        MainActivity again = start();
        assertNull(started(again));
        assertEquals(View.VISIBLE, again.directLaunchSwitch.getVisibility());
        assertFalse(again.directLaunchSwitch.isChecked());
    }

    @Test
    public void aSavedDiscThatIsADocumentHoldsTheGameBackOnlyOnceItNoLongerOpens() throws Exception {
        GamePrefs prefs = installGame();
        prefs.getPrefs().edit().putBoolean("autoLaunch", false).commit();
        File image = new File(app.getCacheDir(), "download.iso");
        Files.write(image.toPath(), new byte[2048]);
        prefs.setDiscImage(Screens.document(app, image, "msf%3A31").toString());
        MainActivity activity = start();
        assertEquals(app.getString(R.string.status_ready_setup), activity.status.getText().toString());
        activity.play.performClick();
        assertEquals(".GameActivity", started(activity));

        prefs.setDiscImage(Screens.document(app, null, "msf%3A32").toString());
        MainActivity again = start();
        assertEquals(app.getString(R.string.status_disc_busy, "MW2 (EU).iso"), again.status.getText().toString());
        again.play.performClick();
        assertEquals(".SetupActivity", started(again));
    }

    @Test
    public void withTwoControllersPlayAsksFirstAndCanStopAsking() throws Exception {
        GamePrefs prefs = installGame();
        prefs.getPrefs().edit().putBoolean("autoLaunch", false).commit();
        for (int id = 1; id <= 2; id++) {
            shadowOf(app.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder()
                    .setId(id).setName("pad " + id).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        }
        MainActivity activity = start();
        activity.play.performClick();
        assertNull(started(activity));
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs.getPrefs().getBoolean("seenPadWarning", false));
        assertEquals(".GameActivity", started(activity));

        ShadowDialog.reset();
        activity.play.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(".GameActivity", started(activity));
    }

    @Test
    public void aMissionPackLevelStartsTheCampaignAtThatLevel() throws Exception {
        GamePrefs prefs = installGame();
        prefs.getPrefs().edit().putBoolean("autoLaunch", false).commit();
        File dlc = PackageLister.getDlcDir(app);
        dlc.mkdirs();
        Files.write(new File(dlc, "pack1").toPath(),
                DlcActivityTest.makePackage("Resurgence Pack", DlcActivityTest.GAME, "so_survival_mp_park.ff"));
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.packLevelsButton.getVisibility());
        activity.packLevelsButton.performClick();
        ListView list = dialog().getListView();
        assertEquals("Survival: Liberation", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        assertEquals(".GameActivity", started(activity));
        assertEquals(Arrays.asList("CAMPAIGN", "so_survival_mp_park", ""),
                Files.readAllLines(new File(app.getFilesDir(), "run_request.txt").toPath()));
    }

    @Test
    public void botsDialogStoresCountAndSkillAndTheButtonShowsThem() throws Exception {
        GamePrefs prefs = installGame();
        prefs.getPrefs().edit().putBoolean("autoLaunch", false).commit();
        MainActivity activity = start();
        assertEquals("Bots: off", activity.botsButton.getText().toString());

        activity.botsButton.performClick();
        AlertDialog bots = dialog();
        SeekBar count = bots.findViewById(R.id.botsCountBar);
        SeekBar skill = bots.findViewById(R.id.botsSkillBar);
        for (int i = 0; i < 3; i++) {
            count.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        skill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ((SwitchCompat) bots.findViewById(R.id.botsVsPlayersSwitch)).performClick();

        assertEquals(3, prefs.getBotCount());
        assertEquals(2, prefs.getBotSkill());
        assertTrue(prefs.getPrefs().getBoolean("botsAgainstPlayers", false));
        assertEquals("Bots: 3, HARD", activity.botsButton.getText().toString());
        assertEquals("Bot skill: Hard", ((TextView) bots.findViewById(R.id.botsSkillLabel)).getText().toString());

        // "Play now" starts a multiplayer match.
        press(bots, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(".GameActivity", started(activity));
        assertEquals("MULTIPLAYER", runRequest());
    }

    @Test
    public void repairOffersInstallAndBuild() {
        MainActivity activity = start();
        started(activity);
        String[] screens = {".InstallActivity", ".BuildActivity"};
        for (int row = 0; row < 2; row++) {
            activity.repairButton.performClick();
            ListView list = dialog().getListView();
            assertEquals(2, list.getCount());
            assertEquals(app.getString(row == 0 ? R.string.repair_reinstall : R.string.repair_rebuild), list.getItemAtPosition(row));
            shadowOf(list).performItemClick(row);
            assertEquals(screens[row], started(activity));
        }
    }

    @Test
    public void logsButtonReportsTheLastRunOfTheGameLog() throws Exception {
        String log = "[E] an error of an earlier run\n"
                + "===== new run\n"
                + "[i] starting\n"
                + "[w] texture 0x1000 missing\n"
                + "[w] texture 0x2000 missing\n"
                + "[E] shader failed\n"
                + "---- guest fault at 0xdeadbeef\n"
                + "in frame 12\n";
        Files.write(new File(app.getFilesDir(), "game.log").toPath(), log.getBytes(StandardCharsets.UTF_8));
        MainActivity activity = start();
        activity.findViewById(R.id.crashReportButton).performClick();
        AlertDialog report = dialog();
        String text = shownText(report);
        assertTrue(text, text.contains("Cause:\n---- guest fault at 0xdeadbeef\nin frame 12\n"));
        assertTrue(text, text.contains("1 errors, 2 warnings before the end\n"));
        assertFalse(text, text.contains("earlier run"));
    }

    private static String shownText(AlertDialog dialog) {
        View custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ScrollView scroll = (ScrollView) ((ViewGroup) custom).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void linkButtonsOpenTheirPages() {
        MainActivity activity = start();
        started(activity);
        activity.findViewById(R.id.communityButton).performClick();
        assertEquals("android.intent.action.VIEW https://launcher.example/discord", started(activity));
        activity.tu6Button.performClick();
        assertEquals("android.intent.action.VIEW https://github.com/example-dev/aw-recomp/releases", started(activity));

        activity.findViewById(R.id.reportButton).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        Uri uri = page.getData();
        assertEquals("https://github.com/example-dev/aw-recomp/issues/new", uri.buildUpon().clearQuery().build().toString());
        assertEquals("bug-report.yml", uri.getQueryParameter("template"));
        assertTrue(uri.getQueryParameter("device"), uri.getQueryParameter("device").endsWith(", Android 15"));
    }

    @Test
    public void otherButtonsOpenTheirScreens() throws Exception {
        GamePrefs prefs = installGame();
        prefs.getPrefs().edit().putBoolean("autoLaunch", false).commit();
        MainActivity activity = start();
        activity.findViewById(R.id.driversButton).performClick();
        assertEquals(".DriverActivity", started(activity));
        activity.findViewById(R.id.settingsButton).performClick();
        assertEquals(".SettingsActivity", started(activity));
        activity.modsButton.performClick();
        Intent mods = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), mods.getComponent().getClassName());
        assertEquals(3, mods.getIntExtra("mw2.tab", 0));
        assertEquals(View.VISIBLE, activity.dlcButton.getVisibility());
        activity.dlcButton.performClick();
        assertEquals(".DlcActivity", started(activity));
        // The second button starts the campaign.
        activity.secondButton.performClick();
        assertEquals(".GameActivity", started(activity));
        assertEquals("CAMPAIGN", runRequest());

        // The update check finds no newer release and says so.
        activity.updatesButton.performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.message_dialog_title), title.getText().toString());

        activity.quitButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
