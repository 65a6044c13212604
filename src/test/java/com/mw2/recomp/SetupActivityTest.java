package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

import org.junit.Test;
import org.robolectric.Robolectric;

import R.GamePrefs;
import standin.DiscStandIn;

/** J10: the guided setup, as the home screen opens it on a first start. */
public class SetupActivityTest extends Screens {
    private final File storage = Environment.getExternalStorageDirectory();

    private static List<String> actions(SetupActivity setup) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < setup.actions.getChildCount(); i++) {
            labels.add(((Button) setup.actions.getChildAt(i)).getText().toString());
        }
        return labels;
    }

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void firstStartWalksThroughDiscBuildAndAddOnsBackHome() throws Exception {
        File source = gameFolder(new File(storage, "Download"));
        MainActivity main = startMain().get();
        Intent toSetup = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), toSetup.getComponent().getClassName());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, toSetup).setup().get();
        join("disc-search");
        assertEquals(app.getString(R.string.setup_step, 1, 3), setup.stepText.getText().toString());
        assertEquals(app.getString(R.string.setup_disc_text), setup.statusText.getText().toString());

        tap(setup, app.getString(R.string.setup_browse));
        browse(setup, "Download/", "mw2/");
        join("disc-check");
        Intent toInstall = shadowOf(setup).getNextStartedActivity();
        assertEquals(source.getAbsolutePath(), toInstall.getStringExtra("initial_path"));
        assertEquals(app.getString(R.string.setup_installing), setup.statusText.getText().toString());
        InstallActivity install = Robolectric.buildActivity(InstallActivity.class, toInstall).setup().get();
        join("install");
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(install.isFinishing());
        shadowOf(setup).receiveResult(toInstall, Activity.RESULT_CANCELED, null);

        assertEquals(app.getString(R.string.setup_step, 2, 3), setup.stepText.getText().toString());
        assertEquals(List.of(app.getString(R.string.setup_start_build)), actions(setup));
        // The player allows the build's progress notification; the build goes on in its service.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        tap(setup, app.getString(R.string.setup_start_build));
        assertEquals(GameBuildService.class.getName(), shadowOf(setup).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.status_waiting), setup.statusText.getText().toString());
        assertEquals(List.of(), actions(setup));
        buildDone();
        poll();
        assertEquals(app.getString(R.string.setup_step, 3, 3), setup.stepText.getText().toString());
        assertEquals(List.of(app.getString(R.string.setup_add_dlc), app.getString(R.string.setup_skip_dlc)), actions(setup));
        tap(setup, app.getString(R.string.setup_skip_dlc));
        tap(setup, app.getString(R.string.setup_finish));
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

        shadowOf(main).receiveResult(toSetup, Activity.RESULT_OK, null);
        assertTrue(new GamePrefs(app).getPrefs().getBoolean("setupFinished", false));
        assertEquals(app.getString(2131690141), main.status.getText().toString());
        // The home screen starts the game at once (its auto-launch switch is on by default).
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The setup as the home screen's setupLauncher opens it. */
    private SetupActivity startSetup() throws InterruptedException {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, new Intent(app, SetupActivity.class)).setup().get();
        join("disc-search");
        poll();
        return setup;
    }

    /** Answers the system picker the disc step opened with document. */
    private static void pick(SetupActivity setup, Uri document) throws InterruptedException {
        tap(setup, setup.getString(R.string.setup_pick_image));
        Intent picker = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(setup).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        join("disc-check");
    }

    @Test
    public void theDiscStepOffersAnImageItFoundAndNamesOneItCannotRead() throws Exception {
        File found = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mw2.iso");
        found.getParentFile().mkdirs();
        DiscStandIn.write(found, DiscStandIn.gameFiles());
        SetupActivity setup = startSetup();
        assertEquals(app.getString(R.string.setup_disc_found, "mw2.iso"), setup.statusText.getText().toString());
        List<String> offered = List.of(app.getString(R.string.setup_use_found), app.getString(R.string.setup_pick_image),
                app.getString(R.string.setup_browse), app.getString(R.string.setup_help));
        assertEquals(offered, actions(setup));

        pick(setup, document(null, "msf%3A32"));
        assertEquals(app.getString(R.string.setup_disc_unreadable, "MW2 (EU).iso"), setup.statusText.getText().toString());
        assertEquals(offered.subList(1, 4), actions(setup));
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertEquals("", new GamePrefs(app).getDiscImage());
    }

    @Test
    public void aDownloadedImageIsCopiedIntoTheAppAndTheCopyKept() throws Exception {
        File image = new File(app.getCacheDir(), "download.iso");
        DiscStandIn.write(image, DiscStandIn.gameFiles());
        NativeBridge.launcher(app);
        SetupActivity setup = startSetup();

        pick(setup, document(image, "msf%3A31"));
        Intent toInstall = shadowOf(setup).getNextStartedActivity();
        Robolectric.buildActivity(InstallActivity.class, toInstall).setup();
        join("install");
        File copy = new File(app.getExternalFilesDir(null), "import/MW2__EU_.iso");
        assertEquals(app.getString(R.string.install_precopy_message, Formatter.formatFileSize(app, image.length())), message());
        press(AlertDialog.BUTTON_POSITIVE);
        join("remove-copies");
        press(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(setup).receiveResult(toInstall, Activity.RESULT_CANCELED, null);

        assertEquals(image.length(), copy.length());
        assertEquals(copy.getAbsolutePath(), new GamePrefs(app).getDiscImage());
        assertTrue(new File(app.getExternalFilesDir(null), "game/default_mp.xex").isFile());
        assertEquals(app.getString(R.string.setup_step, 2, 3), setup.stepText.getText().toString());
    }
}
