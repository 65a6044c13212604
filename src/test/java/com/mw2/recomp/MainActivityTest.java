/*
 * Starts the home screen as the launcher would and checks what it shows and which screen each
 * control opens. Started intents are read through started(), and the saved run request through
 * runRequest(). Tests that need the game set it up with installGame and adjust GamePrefs before
 * start, because the screen acts on those preferences as it opens. The last test walks the home
 * screen, its panels and every screen they started, checking text contrast with readable().
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import R.GamePrefs;

/** Issue 5: the home screen, started as the launcher starts it. */
public class MainActivityTest extends Screens {
    private MainActivity start() {
        return startMain().get();
    }

    /**
     * Pops the next started intent, so each call sees a new one and null means none is left. An
     * intent with a component gives its short class name, such as ".GameActivity"; one without
     * gives its action and data.
     */
    private static String started(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getData();
    }

    private String runRequest() throws Exception {
        // Returns only the first line of run_request.txt, which the tests expect to name the
        // variant, such as "MULTIPLAYER".
        return Files.readAllLines(new File(app.getFilesDir(), "run_request.txt").toPath()).get(0);
    }

    @Test
    public void launcherShowsStatusVersionAndFooter() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The version name and code feed the tag as "1.4 · vcode 14", ahead of its fixed parts.
        info.versionName = "1.4";
        info.setLongVersionCode(14);
        MainActivity activity = start();
        assertEquals(app.getString(R.string.status_not_installed), activity.status.getText().toString());
        assertEquals("1.4 · vcode 14 · TU0 · DISC VERSION 1.0.557", activity.versionTag.getText().toString());
        String footer = activity.footer.getText().toString();
        // Only parts of the footer are checked: the graphics API with Android, and the driver
        // name.
        assertTrue(footer, footer.contains("(Vulkan 1.3), Android") && footer.contains(" · driver System driver · "));
        activity.quitButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void discArtOfTheGameFolderBecomesTheBackdrop() throws Exception {
        GamePrefs prefs = installGame();
        File art = new File(prefs.getGameDirectory(), "cover.png");
        // Writes a 64×32 PNG named cover.png into the game folder.
        try (FileOutputStream out = new FileOutputStream(art)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity activity = start();
        // Polls up to 100 times with 20 ms sleeps, about two seconds, idling the main looper each
        // time so that results posted to it are applied, until artId is set.
        for (int i = 0; i < 100 && activity.artId == 0L; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(activity.artId != 0L);
        // Once the art is set, the panel's background has alpha 160 of 255.
        assertEquals(160, activity.findViewById(R.id.controls_panel).getBackground().getAlpha());
    }

    @Test
    public void withNothingInstalledStartAndPlayOpenSetup() {
        MainActivity activity = start();
        // With nothing installed, the start alone opens setup; play opens it again, and no run
        // request is written.
        assertEquals(".SetupActivity", started(activity));
        activity.play.performClick();
        assertEquals(".SetupActivity", started(activity));
        assertFalse(new File(app.getFilesDir(), "run_request.txt").exists());
    }

    @Test
    public void withTheGameInstalledItStartsAtOnceUntilDirectLaunchIsTurnedOff() throws Exception {
        GamePrefs prefs = installGame();
        // autoLaunch is removed so that its default applies, which must be on.
        prefs.getPrefs().edit().remove("autoLaunch").commit();
        MainActivity first = start();
        // Direct launch is on by default: the game starts straight away.
        assertEquals(".GameActivity", started(first));
        assertEquals("MULTIPLAYER", runRequest());
        // Toggling the switch stores false, so the next start stays on the home screen with the
        // switch shown and unchecked.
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
        File image = new File(app.getCacheDir(), "download.iso");
        Files.write(image.toPath(), new byte[2048]);
        // The saved disc is a document over a readable file, so the status reads
        // status_ready_setup and play starts the game.
        prefs.setDiscImage(document(image, "msf%3A31").toString());
        MainActivity activity = start();
        assertEquals(app.getString(R.string.status_ready_setup), activity.status.getText().toString());
        activity.play.performClick();
        assertEquals(".GameActivity", started(activity));

        // A document built without a file cannot be opened: the status names the disc as busy and
        // play goes to setup instead.
        prefs.setDiscImage(document(null, "msf%3A32").toString());
        MainActivity again = start();
        assertEquals(app.getString(R.string.status_disc_busy, "MW2 (EU).iso"), again.status.getText().toString());
        again.play.performClick();
        assertEquals(".SetupActivity", started(again));
    }

    @Test
    public void withTwoControllersPlayAsksFirstAndCanStopAsking() throws Exception {
        GamePrefs prefs = installGame();
        for (int id = 1; id <= 2; id++) {
            // Two devices with gamepad and joystick sources make two controllers.
            shadowOf(app.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder()
                    .setId(id).setName("pad " + id).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        }
        MainActivity activity = start();
        activity.play.performClick();
        // The first play only shows a warning; its neutral button stores seenPadWarning and starts
        // the game anyway.
        assertNull(started(activity));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs.getPrefs().getBoolean("seenPadWarning", false));
        assertEquals(".GameActivity", started(activity));

        // Clearing ShadowDialog's record means a null latest dialog proves the second play showed
        // none.
        ShadowDialog.reset();
        activity.play.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(".GameActivity", started(activity));
    }

    @Test
    public void botsDialogStoresCountAndSkillAndTheButtonShowsThem() throws Exception {
        GamePrefs prefs = installGame();
        MainActivity activity = start();
        assertEquals("Bots: off", activity.botsButton.getText().toString());

        activity.botsButton.performClick();
        AlertDialog bots = dialog();
        SeekBar count = bots.findViewById(R.id.botsCountBar);
        SeekBar skill = bots.findViewById(R.id.botsSkillBar);
        // Each DPAD_RIGHT moves a seek bar one step: three take the count from off to 3, and one
        // takes skill to 2, shown as HARD on the button and as "Hard" in the label.
        for (int i = 0; i < 3; i++) {
            count.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        skill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ((SwitchCompat) bots.findViewById(R.id.botsVsPlayersSwitch)).performClick();

        assertEquals(3, prefs.getBotCount());
        assertEquals(2, prefs.getBotSkill());
        // The versus-players switch is stored as botsAgainstPlayers.
        assertTrue(prefs.getPrefs().getBoolean("botsAgainstPlayers", false));
        assertEquals("Bots: 3, HARD", activity.botsButton.getText().toString());
        assertEquals("Bot skill: Hard", ((TextView) bots.findViewById(R.id.botsSkillLabel)).getText().toString());

        // "Play now" starts a multiplayer match.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(".GameActivity", started(activity));
        assertEquals("MULTIPLAYER", runRequest());
    }

    @Test
    public void repairOffersInstallAndBuild() {
        MainActivity activity = start();
        // Drains the setup start made at launch, so the next started() sees only what the repair
        // list sends.
        started(activity);
        activity.repairButton.performClick();
        ListView list = dialog().getListView();
        assertEquals(2, list.getCount());
        assertEquals(app.getString(R.string.repair_reinstall), list.getItemAtPosition(0));
        assertEquals(app.getString(R.string.repair_rebuild), list.getItemAtPosition(1));
        // Reinstall opens the install screen (InstallActivityTest); rebuild the build screen.
        shadowOf(list).performItemClick(1);
        assertEquals(".BuildActivity", started(activity));
    }

    @Test
    public void linkButtonsOpenTheirPages() {
        MainActivity activity = start();
        // Drains the setup start made at launch before the link buttons are tried.
        started(activity);
        activity.findViewById(R.id.communityButton).performClick();
        assertEquals("android.intent.action.VIEW https://launcher.example/discord", started(activity));
        activity.tu6Button.performClick();
        assertEquals("android.intent.action.VIEW https://github.com/example-dev/aw-recomp/releases", started(activity));

        activity.findViewById(R.id.reportButton).performClick();
        // The positive button of the report dialog opens the issue form; its query names the
        // template and carries a device field that ends with the Android release.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        Uri uri = page.getData();
        assertEquals("https://github.com/example-dev/aw-recomp/issues/new", uri.buildUpon().clearQuery().build().toString());
        assertEquals("bug-report.yml", uri.getQueryParameter("template"));
        assertTrue(uri.getQueryParameter("device"), uri.getQueryParameter("device").endsWith(", Android 15"));
    }

    /** Each shown text of view's tree against the opaque colour behind it; a drawn background (a button's, a field's) comes with its own text colour. */
    private static int readable(View view) {
        int checked = 0;
        // Climbs from a shown TextView through its parents. The first opaque ColorDrawable gives
        // the colour behind the text; a ColorDrawable with lower alpha is looked through; any
        // other drawable ends the climb unchecked. The climb also stops at a parent that is not a
        // View, the top of the tree.
        for (Object behind = view; view instanceof TextView && view.isShown() && behind instanceof View; behind = ((View) behind).getParent()) {
            Drawable background = ((View) behind).getBackground();
            if (background instanceof ColorDrawable && background.getAlpha() == 255) {
                // The ColorUtils ratio runs from 1 to 21, where white on opaque black gives 21;
                // 4.5 is the lowest ratio accepted.
                double contrast = ColorUtils.calculateContrast(((TextView) view).getCurrentTextColor(), ((ColorDrawable) background).getColor());
                assertTrue(view + " " + ((TextView) view).getText() + ": " + contrast, contrast >= 4.5);
                checked++;
                break;
            }
            if (background != null && !(background instanceof ColorDrawable)) {
                break;
            }
        }
        // Recurses into every child, so the result counts the texts checked in the whole tree; a
        // non-TextView adds only its children's counts.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            checked += readable(((ViewGroup) view).getChildAt(i));
        }
        return checked;
    }

    @Test
    public void textReadsOnItsBackgroundOnTheHomeScreenAndTheScreensItOpens() throws Exception {
        MainActivity home = start();
        // The setup intent sent at launch is kept before the panel buttons queue their own starts.
        Intent setup = shadowOf(home).getNextStartedActivity();
        assertTrue(readable(home.findViewById(R.id.lobby_overlay)) >= 4);
        // Opens the settings, drivers and DLC panels; any screens these clicks start are queued
        // for the loop below.
        for (int button : new int[]{R.id.settingsButton, R.id.driversButton, R.id.dlcButton}) {
            home.findViewById(button).performClick();
        }
        // The controls panel must hold at least two checked texts.
        assertTrue(readable(home.findViewById(R.id.controls_panel)) >= 2);
        // Builds each started screen in turn, setup first, and requires its decor view to contain
        // at least one checked text.
        for (Intent next = setup; next != null; next = shadowOf(home).getNextStartedActivity()) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            assertTrue(readable(Robolectric.buildActivity(screen, next).setup().get().getWindow().getDecorView()) > 0);
        }
    }
}
