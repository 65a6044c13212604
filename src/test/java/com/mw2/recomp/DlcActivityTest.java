/*
 * Builds add-on packages byte by byte and drives the add-ons screen, and the home screen's add-on
 * buttons, through them. makePackage writes a LIVE header holding a kind, a title id and a name,
 * then a hash table, a file-table block and a filler block. It stores one SHA-1 per block and one
 * over the header, so flipping a byte or cutting the file makes a check fail. addFolder goes
 * through the add-folder button and the file browser's result, then polls until the progress bar
 * hides. The tests check what is copied into or refused from PackageLister.getDlcDir, and how the
 * home screen's level list and run request follow it.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import R.PackageLister;

/** J13: add-on packages added, checked, listed and deleted; the home screen's add-on buttons. */
public class DlcActivityTest extends Screens {
    /**
     * The header is 45056 bytes, which is 11 blocks of 4096. The hash table begins right after it,
     * and the data blocks follow.
     */
    private static final int HEADER = 45056;
    private static final int BLOCK = 4096;
    /**
     * This is the title id that packages for this game carry. Any other id is refused with
     * install_wrong_game, which shows the id as eight upper-case hex digits: 0x415607E6 appears as
     * "415607E6".
     */
    private static final int GAME = 0x41560914;

    private static byte[] sha1(byte[] bytes, int offset, int length) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(bytes, offset, length);
        return digest.digest();
    }

    /**
     * A package as PackageLister reads it: the LIVE header (its SHA-1 over 836..45056), a hash
     * table, then two data blocks, the first the file table naming files.
     */
    private static byte[] makePackage(String name, int titleId, String... files) throws Exception {
        // Ordinary packages use kind 2. The damaged-package test passes 0xB0000 instead to get the
        // install_wrong_kind refusal.
        return makePackage(name, titleId, 2, files);
    }

    private static byte[] makePackage(String name, int titleId, int kind, String... files) throws Exception {
        // The file is 45056 + 3 * 4096 = 57344 bytes: the hash table at HEADER, the file table at
        // HEADER + BLOCK and the filler at HEADER + 2 * BLOCK.
        byte[] bytes = new byte[HEADER + 3 * BLOCK];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // ByteBuffer's absolute puts leave the position alone, and its default order is
        // big-endian, so every putInt below is stored big-endian.
        buffer.put(0, "LIVE".getBytes(StandardCharsets.US_ASCII));
        buffer.putInt(832, HEADER);
        // The kind sits at 836, the first byte that the header hash covers, so changing it without
        // rehashing reads as corruption.
        buffer.putInt(836, kind);
        buffer.putInt(856, 1);
        buffer.putInt(864, titleId);
        bytes[892] = 1; // one block of file table, starting at block 0
        buffer.putInt(917, 2);
        // ISO-8859-1 gives one byte per character, and the name is copied in at offset 1041 with
        // no terminator; the bytes after it are already zero.
        byte[] title = name.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(title, 0, bytes, 1041, title.length);
        int table = HEADER + BLOCK;
        // Each file record is 64 bytes: the name is at the start, its length at offset 40, and
        // bytes 50 and 51 are both 0xFF. 64 records fill the 4096-byte block exactly.
        for (int i = 0; i < files.length; i++) {
            byte[] file = files[i].getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(file, 0, bytes, table + i * 64, file.length);
            bytes[table + i * 64 + 40] = (byte) file.length;
            bytes[table + i * 64 + 50] = (byte) 0xFF;
            bytes[table + i * 64 + 51] = (byte) 0xFF;
        }
        // The second data block is filled with 0x5A so that it has content of its own. Flipping
        // its last byte changes its hash.
        Arrays.fill(bytes, table + BLOCK, bytes.length, (byte) 0x5A);
        // Each block's 20-byte SHA-1 goes into a 24-byte hash-table slot: the file table at HEADER
        // and the filler at HEADER + 24.
        for (int i = 0; i < 2; i++) {
            System.arraycopy(sha1(bytes, table + i * BLOCK, BLOCK), 0, bytes, HEADER + i * 24, 20);
        }
        // The header hash covers 836 up to HEADER, which excludes the hash table. It is stored at
        // 812, outside its own range, and it is written last because the title and file-table
        // bytes before HEADER must already be in place.
        System.arraycopy(sha1(bytes, 836, HEADER - 836), 0, bytes, 812, 20);
        return bytes;
    }

    /** Adds the packages of folder with the add-folder button and the file browser; gives the result dialog's text. */
    private String addFolder(DlcActivity activity, File folder) throws Exception {
        // The add-folder button must open FileBrowserActivity for a result. The browser's answer
        // is faked with a path extra naming the folder.
        activity.addFolderButton.performClick();
        ShadowActivity.IntentForResult browse = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), browse.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().putExtra("path", folder.getPath()));
        // The progress bar is visible as soon as the result arrives, which shows that the copy
        // runs after this call returns rather than inside it.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // The loop polls for up to 30 seconds, sleeping 10 ms and then calling idle on each pass.
        // It fails with "copy timed out" if the bar never hides.
        long end = System.currentTimeMillis() + 30_000;
        while (activity.progressBar.getVisibility() == View.VISIBLE) {
            assertTrue("copy timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
        return message();
    }

    private static String row(DlcActivity activity, int position) {
        return activity.dlcList.getAdapter().getItem(position).toString();
    }

    @Test
    public void addedPackageIsListedAndItsLevelsStartTheCampaignFromTheHomeScreen() throws Exception {
        installGame();
        ActivityController<MainActivity> home = startMain();
        MainActivity main = home.get();
        idle();
        assertEquals(View.VISIBLE, main.dlcButton.getVisibility());
        // With no packages added, the pack levels button stays GONE.
        assertEquals(View.GONE, main.packLevelsButton.getVisibility());

        main.dlcButton.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DlcActivity.class.getName(), open.getComponent().getClassName());
        DlcActivity activity = Robolectric.buildActivity(DlcActivity.class, open).setup().get();
        assertEquals(app.getString(R.string.dlc_empty_state), activity.statusText.getText().toString());

        File folder = new File(app.getExternalFilesDir(null), "Download/pack");
        folder.mkdirs();
        // Of the two file names, only the .ff file becomes a level: the list below has one item.
        byte[] pack = makePackage("Resurgence Pack", GAME, "so_survival_mp_park.ff", "dlccompat1.id");
        Files.write(new File(folder, "pack1").toPath(), pack);
        String message = addFolder(activity, folder);
        assertTrue(message, message.contains("Resurgence Pack"));
        File copied = new File(PackageLister.getDlcDir(app), "pack1");
        // The package is copied byte for byte into the dlc folder under its original file name.
        assertTrue(Arrays.equals(pack, Files.readAllBytes(copied.toPath())));
        assertEquals(1, activity.dlcList.getAdapter().getCount());
        assertTrue(row(activity, 0), row(activity, 0).startsWith("Resurgence Pack"));
        // The size uses decimal gigabytes with one decimal place: 57344 / 1e9 = 0.057, which
        // formats as "0.1 GB". String.format uses the default locale.
        assertTrue(row(activity, 0), row(activity, 0).contains(String.format("%.1f GB", pack.length / 1e9)));

        // Pausing and resuming the home screen makes it look at the packages again, so the pack
        // levels button turns visible.
        home.pause().resume();
        idle();
        assertEquals(View.VISIBLE, main.packLevelsButton.getVisibility());
        main.packLevelsButton.performClick();
        ListView items = dialog().getListView();
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("Survival: Liberation", items.getAdapter().getItem(0).toString());
        shadowOf(items).performItemClick(0);
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        File request = new File(app.getFilesDir(), "run_request.txt");
        // The run request holds three lines: the mode, the level name without ".ff", and an empty
        // third line. No .part file is left beside it.
        assertEquals(List.of("CAMPAIGN", "so_survival_mp_park", ""), Files.readAllLines(request.toPath()));
        assertFalse(new File(request.getPath() + ".part").exists());
    }

    /** The add-ons screen, started with the Intent the home screen gives it. */
    private DlcActivity open() {
        // idle lets the list and status text finish loading before the test reads them.
        DlcActivity activity = Robolectric.buildActivity(DlcActivity.class, new Intent(app, DlcActivity.class)).setup().get();
        idle();
        return activity;
    }

    @Test
    public void damagedIncompleteAndForeignPackagesAreNotAdded() throws Exception {
        File folder = new File(app.getExternalFilesDir(null), "Download/mixed");
        folder.mkdirs();
        byte[] header = makePackage("Header Pack", GAME, "a.ff");
        // Byte 2000 lies inside the header hash range 836..45056, so flipping one bit there gives
        // install_corrupt.
        header[2000] ^= 1;
        byte[] block = makePackage("Block Pack", GAME, "b.ff");
        // The last byte is in the filler block, so only that block's hash fails. That is also
        // reported as install_corrupt.
        block[block.length - 1] ^= 1;
        byte[] whole = makePackage("Short Pack", GAME, "c.ff");
        Files.write(new File(folder, "1-header").toPath(), header);
        Files.write(new File(folder, "2-block").toPath(), block);
        // The file is cut to HEADER + BLOCK, which keeps the header and hash table but loses both
        // data blocks, so it is refused as truncated.
        Files.write(new File(folder, "3-short").toPath(), Arrays.copyOf(whole, HEADER + BLOCK));
        Files.write(new File(folder, "4-other-game").toPath(), makePackage("Other Game", 0x415607E6, "d.ff"));
        Files.write(new File(folder, "5-update").toPath(), makePackage("Title Update", GAME, 0xB0000, "e.ff"));
        // A text file produces no line in the message, which has five lines for six files.
        write(new File(folder, "6-notes.txt"), "not a package");

        DlcActivity activity = open();
        String message = addFolder(activity, folder);
        // The expected lines are not in file-name order: the block failure, file 2, is reported
        // last, after the header, size, game and kind refusals.
        assertEquals(String.join("\n",
                app.getString(R.string.install_corrupt, "Header Pack"),
                app.getString(R.string.install_truncated, "Short Pack"),
                app.getString(R.string.install_wrong_game, "Other Game", "415607E6"),
                app.getString(R.string.install_wrong_kind, "Title Update"),
                app.getString(R.string.install_corrupt, "Block Pack")), message);
        File[] kept = PackageLister.getDlcDir(app).listFiles();
        // listFiles gives null when the dlc folder was never made, so that case counts as zero
        // files.
        assertEquals(0, kept == null ? 0 : kept.length);
        assertEquals(0, activity.dlcList.getAdapter().getCount());
        assertEquals(app.getString(R.string.dlc_empty_state), activity.statusText.getText().toString());
    }

    @Test
    public void packageWhoseFileTableBlockIsFullIsListed() throws Exception {
        installGame();
        // 64 records of 64 bytes fill the file-table block to its last byte, so this checks that
        // the final record is read.
        String[] files = new String[64];
        for (int i = 0; i < files.length; i++) {
            files[i] = "so_level" + i + ".ff";
        }
        File folder = new File(app.getExternalFilesDir(null), "Download/full");
        folder.mkdirs();
        Files.write(new File(folder, "full").toPath(), makePackage("Full Pack", GAME, files));
        addFolder(open(), folder);
        MainActivity main = startMain().get();
        idle();
        main.packLevelsButton.performClick();
        assertEquals(64, dialog().getListView().getAdapter().getCount());
    }

    @Test
    public void longClickDeletesThePackage() throws Exception {
        File dlc = PackageLister.getDlcDir(app);
        dlc.mkdirs();
        File pack = new File(dlc, "pack1");
        Files.write(pack.toPath(), makePackage("Stimulus Pack", GAME, "so_survival_mp_italy.ff"));
        DlcActivity activity = open();
        assertEquals(1, activity.dlcList.getAdapter().getCount());

        ListView list = activity.dlcList;
        // The long-click listener is called directly for position 0 with a null view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(pack.exists());
        assertEquals(0, activity.dlcList.getAdapter().getCount());
        assertEquals(app.getString(R.string.dlc_empty_state), activity.statusText.getText().toString());
        // listMissions is empty afterwards, so deleting the file also removes its levels.
        assertTrue(PackageLister.listMissions(app).isEmpty());
    }
}
