/*
 * Robolectric tests drive the guided setup from a first start: disc search and check, the install
 * screen, the build in its service, the add-ons step, and back to the home screen. The helpers
 * read and click the setup's buttons by label, advance the main looper past the setup's 500 ms
 * poll, and run the build service the setup started until its build thread ends. Background stages
 * are awaited through join calls that name each stage. Each join must follow the action that
 * starts its stage. Results of started activities are handed back with receiveResult before the
 * next step is checked.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import R.GamePrefs;
import standin.DiscStandIn;
import standin.ToolchainStandIn;

/** J10: the guided setup, as the home screen opens it on a first start. */
public class SetupActivityTest extends Screens {
    /**
     * The root of external storage, under which the first test places its disc image so that
     * browsing to "Download/" finds it.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Lists the labels of the children of setup.actions in child order, so comparing it with an
     * expected list also checks the order of the offers; every child is cast to Button.
     */
    private static List<String> actions(SetupActivity setup) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < setup.actions.getChildCount(); i++) {
            labels.add(((Button) setup.actions.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /**
     * Clicks only the first button whose label matches exactly; if none matches, it fails with the
     * labels on offer, which shows which step the setup really reached.
     */
    private static void tap(SetupActivity setup, String label) {
        for (int i = 0; i < setup.actions.getChildCount(); i++) {
            Button button = (Button) setup.actions.getChildAt(i);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError(label + " is not offered: " + actions(setup));
    }

    /** Lets the setup's 500 ms poll see what changed. */
    private static void poll() {
        // Runs every main-looper task that falls due within 500 ms, which is enough for one tick
        // of the setup's poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void firstStartWalksThroughDiscBuildAndAddOnsBackHome() throws Exception {
        // The image goes under Download so that browsing to "Download/" and picking "mw2.iso"
        // selects it.
        File source = new File(storage, "Download/mw2.iso");
        source.getParentFile().mkdirs();
        DiscStandIn.write(source, DiscStandIn.gameFiles());
        File apk = new File(app.getCacheDir(), "toolchain.apk");
        ToolchainStandIn.writePackage(apk);
        // installToolchain returns the tools directory; marker files written there, such as
        // compile.fail below, make a tool fail.
        File tools = installToolchain(apk);
        ActivityController<MainActivity> home = startMain();
        MainActivity main = home.get();
        // On a first start the home screen launches the setup itself; this intent is kept so the
        // setup's result can be handed back to the home screen at the end.
        Intent toSetup = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), toSetup.getComponent().getClassName());
        // The setup covers the home screen, which stops until the setup returns.
        home.pause().stop();
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, toSetup).setup().get();
        join("disc-search");
        assertEquals(app.getString(R.string.setup_step, 1, 3), setup.stepText.getText().toString());
        assertEquals(app.getString(R.string.setup_disc_text), setup.statusText.getText().toString());

        tap(setup, app.getString(R.string.setup_browse));
        browse(setup, "Download/", "mw2.iso");
        join("disc-check");
        // Once the disc check passes, the setup starts the install screen and passes the chosen
        // image's path as initial_path.
        Intent toInstall = shadowOf(setup).getNextStartedActivity();
        assertEquals(source.getAbsolutePath(), toInstall.getStringExtra("initial_path"));
        assertEquals(app.getString(R.string.setup_installing), setup.statusText.getText().toString());
        InstallActivity install = Robolectric.buildActivity(InstallActivity.class, toInstall).setup().get();
        join("install");
        // Declining the install screen's dialog finishes it; the setup still moves to step 2 when
        // it gets RESULT_CANCELED, as the next assertions show.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(install.isFinishing());
        shadowOf(setup).receiveResult(toInstall, Activity.RESULT_CANCELED, null);

        assertEquals(app.getString(R.string.setup_step, 2, 3), setup.stepText.getText().toString());
        assertEquals(List.of(app.getString(R.string.setup_start_build)), actions(setup));
        // The player allows the build's progress notification; the build goes on in its service.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The first build fails in a tool: the step shows the stored reason and offers another.
        write(new File(tools, "compile.fail"), "out of registers");
        // Starting the build clears the offers and shows the waiting text until the service
        // reports back.
        tap(setup, app.getString(R.string.setup_start_build));
        assertEquals(app.getString(R.string.status_waiting), setup.statusText.getText().toString());
        assertEquals(List.of(), actions(setup));
        runBuildService();
        // The failure reason is stored under "error" in the "game-build" preferences, and the step
        // shows exactly that text.
        String error = app.getSharedPreferences("game-build", 0).getString("error", "");
        assertTrue(error, error.contains("out of registers"));
        assertEquals(error, setup.statusText.getText().toString());
        // Removing the marker lets the retry build succeed.
        new File(tools, "compile.fail").delete();
        tap(setup, app.getString(R.string.setup_retry_build));
        runBuildService();
        // The finished build's notification, looked up by the id the service posts it under,
        // reports that there are no updates.
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(19801);
        assertEquals(app.getString(R.string.gamebuild_no_updates), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.setup_step, 3, 3), setup.stepText.getText().toString());
        assertEquals(List.of(app.getString(R.string.setup_add_dlc), app.getString(R.string.setup_skip_dlc)), actions(setup));
        // Skipping add-ons leaves only the finish offer; finishing ends the setup with RESULT_OK.
        tap(setup, app.getString(R.string.setup_skip_dlc));
        tap(setup, app.getString(R.string.setup_finish));
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

        // The home screen gets the setup's result and then resumes, which must happen before
        // setupFinished and the home status are checked.
        shadowOf(main).receiveResult(toSetup, Activity.RESULT_OK, null);
        home.restart().start().resume();
        assertTrue(new GamePrefs(app).getPrefs().getBoolean("setupFinished", false));
        assertEquals(app.getString(2131690141), main.status.getText().toString());
        // The home screen starts the game at once (its auto-launch switch is on by default).
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the build service the setup started, as the system does, until its build has ended. */
    private void runBuildService() throws InterruptedException {
        // The service the setup started is built and sent startCommand by hand, the way the system
        // would start it; its currentBuild thread is then awaited.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GameBuildService.class.getName(), started.getComponent().getClassName());
        Thread build = Robolectric.buildService(GameBuildService.class, started).create().startCommand(0, 1).get().currentBuild;
        // The loop polls in 500 ms steps and joins for only 20 ms, so main-looper work posted by
        // the build is handled while the thread is still running.
        while (build.isAlive()) {
            poll();
            build.join(20);
        }
        // One more poll lets the setup see the build's end state after the thread has finished.
        poll();
    }

    /** The setup as the home screen's setupLauncher opens it. */
    private SetupActivity startSetup() throws InterruptedException {
        // A plain intent is used, as the setupLauncher sends; the join and poll let the search
        // result reach the screen before any check.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, new Intent(app, SetupActivity.class)).setup().get();
        join("disc-search");
        poll();
        return setup;
    }

    /** Answers the system picker the disc step opened with document. */
    private static void pick(SetupActivity setup, Uri document) throws InterruptedException {
        // The picker the disc step opens must be ACTION_OPEN_DOCUMENT; the chosen document comes
        // back as the result's data, and the disc check is awaited after it.
        tap(setup, setup.getString(R.string.setup_pick_image));
        Intent picker = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(setup).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        join("disc-check");
    }

    @Test
    public void theDiscStepOffersAnImageItFoundAndNamesOneThatDoesNotMatchOrCannotBeRead() throws Exception {
        File found = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mw2.iso");
        found.getParentFile().mkdirs();
        Map<String, byte[]> files = DiscStandIn.gameFiles();
        // Replacing default_mp.xex with another game's executable makes the check fail and name
        // that member.
        files.put("default_mp.xex", DiscStandIn.executable("another game"));
        DiscStandIn.write(found, files);
        SetupActivity setup = startSetup();
        assertEquals(app.getString(R.string.setup_disc_found, "mw2.iso"), setup.statusText.getText().toString());
        List<String> offered = List.of(app.getString(R.string.setup_use_found), app.getString(R.string.setup_pick_image),
                app.getString(R.string.setup_browse), app.getString(R.string.setup_help));
        assertEquals(offered, actions(setup));

        tap(setup, app.getString(R.string.setup_use_found));
        join("disc-check");
        assertEquals(app.getString(R.string.build_member_mismatch, "default_mp.xex"), setup.statusText.getText().toString());
        // After a failed check, using the found image is no longer offered; the other three offers
        // stay.
        assertEquals(offered.subList(1, 4), actions(setup));
        pick(setup, document(null, "msf%3A32"));
        assertEquals(app.getString(R.string.setup_disc_unreadable, "MW2 (EU).iso"), setup.statusText.getText().toString());
        assertEquals(offered.subList(1, 4), actions(setup));
        // Neither failure starts the install or the build, and no disc image path is stored.
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("", new GamePrefs(app).getDiscImage());
    }

    @Test
    public void aDownloadedImageIsCopiedIntoTheAppAndTheCopyKept() throws Exception {
        File image = new File(app.getCacheDir(), "download.iso");
        DiscStandIn.write(image, DiscStandIn.gameFiles());
        NativeBridge.launcher(app);
        SetupActivity setup = startSetup();

        // The picked document is copied into the app before the install screen starts.
        pick(setup, document(image, "msf%3A31"));
        Intent toInstall = shadowOf(setup).getNextStartedActivity();
        Robolectric.buildActivity(InstallActivity.class, toInstall).setup();
        join("install");
        File copy = new File(app.getExternalFilesDir(null), "import/MW2__EU_.iso");
        // The install screen first asks before copying and states the image's size as formatted by
        // Formatter.
        assertEquals(app.getString(R.string.install_precopy_message, Formatter.formatFileSize(app, image.length())), message());
        press(AlertDialog.BUTTON_POSITIVE);
        join("remove-copies");
        // Declining the later removal dialog keeps the copy, which the assertions below rely on.
        press(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(setup).receiveResult(toInstall, Activity.RESULT_CANCELED, null);

        // The copy is as long as the source, the preferences point at it, the game files were
        // extracted, and the setup has moved to step 2.
        assertEquals(image.length(), copy.length());
        assertEquals(copy.getAbsolutePath(), new GamePrefs(app).getDiscImage());
        assertTrue(new File(app.getExternalFilesDir(null), "game/default_mp.xex").isFile());
        assertEquals(app.getString(R.string.setup_step, 2, 3), setup.stepText.getText().toString());
    }
}
