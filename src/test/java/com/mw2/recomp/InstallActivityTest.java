/*
 * Drives the install screen end to end under Robolectric. It is reached either from the home
 * screen's repair list or with extras the way setup starts it. A source is set by browsing with
 * pick or by importing a document through choose, and begin then runs work on a thread named
 * "install"; each test reads results only after join("install"). Every test expects the game in
 * the "game" folder under the app's external files directory, and a source that lacks the game is
 * refused. Copy, refusal, low-space warnings, import clean-up and cancel are each checked through
 * the screen's fields and the dialogs it shows.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import R.GamePrefs;
import core.GameVariant;
import standin.DiscStandIn;

/** J9: the install screen. */
public class InstallActivityTest extends Screens {
    /**
     * Root of shared storage, where sources such as Download/mw2 are placed so that the in-app
     * browser can reach them.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * The install target every test checks; the repair test saves this path as the game directory
     * before it starts.
     */
    private final File gameDir = new File(app.getExternalFilesDir(null), "game");

    /** The install screen as the repair list opens it, in a process whose home screen has loaded the engine. */
    private InstallActivity startInstall() {
        return startInstall(new Intent(app, InstallActivity.class));
    }

    private InstallActivity startInstall(Intent intent) {
        // NativeBridge.launcher runs before the screen is built, giving the process state the doc
        // comment above describes; setup() then takes the activity through create, start and
        // resume.
        NativeBridge.launcher(app);
        return Robolectric.buildActivity(InstallActivity.class, intent).setup().get();
    }

    @Test
    public void repairCopiesAFolderPickedInTheBrowserIntoTheGameFolder() throws Exception {
        // Set up before, the game libraries built; the game's own files are gone.
        GamePrefs prefs = new GamePrefs(app);
        prefs.setGameDirectory(gameDir.getAbsolutePath());
        // setupFinished keeps the home screen from opening setup, and autoLaunch false stops it
        // starting the game by itself, so play only shows the detail panel checked below.
        prefs.getPrefs().edit().putBoolean("setupFinished", true).putBoolean("autoLaunch", false).commit();
        buildDone();
        File source = gameFolder(new File(storage, "Download"));
        MainActivity main = startMain().get();
        main.play.performClick();
        // Before the repair, play opens the detail panel, and its title is compared with a string
        // resource given by its numeric id.
        assertEquals(app.getString(2131689617), main.detailTitle.getText().toString());

        main.repairButton.performClick();
        // Row 0 of the repair list is reinstall; the intent it sends from the home screen is built
        // as the next screen.
        dialog().getListView().performItemClick(null, 0, 0);
        InstallActivity install = Robolectric.buildActivity(InstallActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        install.pick.performClick();
        browse(install, "Download/", "mw2/");
        // For this folder the link option is disabled, copy is preselected and the note about the
        // mode is visible.
        assertEquals(app.getString(R.string.install_src_set, source.getAbsolutePath()), install.sourceText.getText().toString());
        assertFalse(install.linkMode.isEnabled());
        assertTrue(install.copyMode.isChecked());
        assertEquals(View.VISIBLE, install.modeNote.getVisibility());

        install.begin.performClick();
        join("install");
        assertFalse(install.installing);
        assertEquals(1000, install.progress.getProgress());
        // The expected total is the size of every file in DiscStandIn.gameFiles() plus the 70_000
        // bytes of zone/common.ff asserted below; both progressSample entries must equal that sum.
        long total = DiscStandIn.gameFiles().values().stream().mapToLong(file -> file.length).sum() + 70_000;
        assertEquals(total, install.progressSample[0]);
        assertEquals(total, install.progressSample[1]);
        assertEquals(70_000, new File(gameDir, "zone/common.ff").length());
        // A regular file rather than a symbolic link shows that the files were copied.
        assertFalse(Files.isSymbolicLink(new File(gameDir, "default_mp.xex").toPath()));
        assertEquals(app.getString(R.string.install_result_copy), install.progressText.getText().toString());
        assertEquals(app.getString(R.string.install_result_copy), message());
        // The negative button of the result dialog closes the install screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(install.isFinishing());

        main.play.performClick();
        // With the files back in place, play now starts GameActivity instead of opening the panel.
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSourceWithoutTheGameIsRefused() throws Exception {
        // Two sources that lack the game: a folder holding only a text file, and a 100_000-byte
        // file of zeros named like a disc image.
        File backup = new File(storage, "Download/backup");
        backup.mkdirs();
        Files.write(new File(backup, "notes.txt").toPath(), "saves".getBytes("UTF-8"));
        File other = new File(storage, "Download/other/notes.iso");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), new byte[100_000]);
        InstallActivity install = startInstall();
        // With no source chosen, begin starts out disabled.
        assertFalse(install.begin.isEnabled());

        install.pick.performClick();
        browse(install, "Download/", "backup/");
        // The folder is refused at once with a dialog naming it, and the source stays unset.
        assertEquals(app.getString(R.string.install_dir_no_match, backup.getAbsolutePath()), message());
        assertEquals(app.getString(R.string.install_src_none), install.sourceText.getText().toString());
        assertFalse(install.begin.isEnabled());

        install.pick.performClick();
        // ".." climbs from backup back to Download before opening other; the .iso file is accepted
        // as a source, and only the install itself fails.
        browse(install, "..", "other/", "notes.iso");
        install.begin.performClick();
        join("install");
        // The failure text begins with err_msg formatted with an empty detail, so only that prefix
        // is compared; progressText must show the same text.
        assertTrue(message().startsWith(app.getString(R.string.err_msg, "")));
        assertEquals(message(), install.progressText.getText().toString());
        // Nothing is saved as the game directory, and begin is enabled again for another try.
        assertEquals("", new GamePrefs(app).getGameDirectory());
        assertTrue(install.begin.isEnabled());
    }

    @Test
    public void aFullDeviceIsToldBeforeACopy() throws Exception {
        gameFolder(new File(storage, "Download"));
        File image = new File(app.getCacheDir(), "download.iso");
        DiscStandIn.write(image, DiscStandIn.gameFiles());
        Uri document = document(image, "msf%3A33");
        // Every volume reports 10 blocks, all free and available, so free space is 10 ×
        // ShadowStatFs.BLOCK_SIZE, formatted the way the screen's messages format sizes.
        ShadowStatFs.registerStats(new File("/"), 10, 10, 10);
        String free = Formatter.formatFileSize(app, 10L * ShadowStatFs.BLOCK_SIZE);
        InstallActivity install = startInstall();

        // A document larger than the room left is not copied.
        install.choose.performClick();
        // Returns the picker's request with the document as if the user had chosen it; the first
        // positive press confirms the import, which is then refused for lack of room.
        shadowOf(install).receiveResult(shadowOf(install).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(document));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.import_no_room, free), message());
        press(AlertDialog.BUTTON_POSITIVE);
        // After the refusal alive is false and nothing has been copied into import.
        assertFalse(install.alive);
        assertFalse(new File(app.getExternalFilesDir(null), "import/MW2__EU_.iso").exists());

        // A copy of the game's files asks first.
        install.pick.performClick();
        browse(install, "Download/", "mw2/");
        install.begin.performClick();
        // A folder copy is not refused: it warns with install_low_space and does not start
        // installing until the positive button goes ahead.
        assertEquals(app.getString(R.string.install_low_space, free), message());
        assertFalse(install.installing);
        press(AlertDialog.BUTTON_POSITIVE);
        join("install");
        assertTrue(new File(gameDir, "default_mp.xex").isFile());
    }

    @Test
    public void aChosenDocumentIsCopiedIntoImportThenInstalled() throws Exception {
        File image = new File(app.getCacheDir(), "download.iso");
        DiscStandIn.write(image, DiscStandIn.gameFiles());
        Uri document = document(image, "msf%3A31");
        InstallActivity install = startInstall();

        install.choose.performClick();
        Intent picker = shadowOf(install).getNextStartedActivity();
        // The choose button opens the system document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(install).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        // The confirmation shows the document's size and the free room, which under these stats is
        // 4,000,000 blocks of ShadowStatFs.BLOCK_SIZE.
        assertEquals(app.getString(R.string.import_confirm_sized, Formatter.formatFileSize(app, image.length()),
                Formatter.formatFileSize(app, 4_000_000L * ShadowStatFs.BLOCK_SIZE)), message());
        press(AlertDialog.BUTTON_POSITIVE);
        join("import");

        // The document download.iso arrives in import as MW2__EU_.iso and becomes the source.
        File copy = new File(app.getExternalFilesDir(null), "import/MW2__EU_.iso");
        assertEquals(image.length(), copy.length());
        assertEquals(app.getString(R.string.install_src_set, copy.getAbsolutePath()), install.sourceText.getText().toString());
        // Copy mode is picked explicitly before begin.
        install.copyMode.performClick();
        install.begin.performClick();
        join("install");
        assertTrue(new File(gameDir, "default_mp.xex").isFile());
        // After the install the import folder itself is gone, so the imported image is not kept.
        assertFalse(copy.getParentFile().exists());
    }

    @Test
    public void cancelStopsTheInstall() throws Exception {
        File source = new File(app.getCacheDir(), "disc");
        source.mkdirs();
        try (RandomAccessFile big = new RandomAccessFile(new File(source, "default_mp.xex"), "rw")) {
            // 512L << 20 is 536,870,912 bytes; setLength sizes the file without writing its
            // contents, and copying it takes long enough for the cancel to land partway through.
            big.setLength(512L << 20);
        }
        // As setup opens it for a source it found: the install begins without a tap.
        InstallActivity install = startInstall(new Intent(app, InstallActivity.class).putExtra("title", GameVariant.MULTIPLAYER.name())
                .putExtra("initial_path", source.getAbsolutePath()).putExtra("auto_start", true));
        // With auto_start the worker is already running after setup, so it is found by its thread
        // name to be watched.
        Thread worker = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("install")).findFirst().get();
        long[] progress = new long[2];
        // Spins until the native side reports some bytes done or the thread ends, so that cancel
        // is not pressed before copying has begun.
        while (progress[0] == 0 && worker.isAlive()) {
            NativeBridge.INSTANCE.nativeInstallProgress(progress);
        }
        install.cancel.performClick();
        join("install");

        NativeBridge.INSTANCE.nativeInstallProgress(progress);
        // Done below total proves the copy stopped early; the failure message shows both numbers.
        assertTrue(progress[0] + " of " + progress[1], progress[0] < progress[1]);
        File game = install.getGameDir();
        // Neither the file nor its .part file is left behind, and the folder does not count as
        // installed.
        assertFalse(new File(game, "default_mp.xex").exists());
        assertFalse(new File(game, "default_mp.xex.part").exists());
        assertFalse(InstallActivity.isGameInstalled(game));
        assertTrue(install.progressText.getText().toString(), install.progressText.getText().toString().contains("cancelled"));
    }
}
