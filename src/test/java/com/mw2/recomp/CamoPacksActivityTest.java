/*
 * Drives the camo pack screen under Robolectric against a local CamoPackServer that serves packs
 * from stubs/standin/camo-packs, covering catalogue downloads, checksum refusal, zip and
 * loose-file imports, the on and animate switches stored in camos/options.json, and deletion.
 * Before each test, packServer routes the downloads.example host to the server's port and stores
 * the game folder under gameDirectory in the mw2 preferences, so every install lands in
 * mygame/camos. start builds a fresh activity through its whole lifecycle, so a second call
 * re-reads whatever the first one stored. zip and pick feed the import path.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.CamoPackServer;
import standin.StandInUrls;

/** Issue 12 (J20): the camo pack screen, started with an Intent naming it (no screen routes to it). */
public class CamoPacksActivityTest extends Screens {
    /**
     * The game folder the screen installs into. Setup never creates it, so every file the tests
     * find under camos was written by the screen or by the test itself.
     */
    private final File game = new File(app.getFilesDir(), "mygame");
    private CamoPackServer server;

    @Before
    public void packServer() throws Exception {
        // A new server for each test keeps requests() limited to the current test, which is why
        // the download test can expect exactly one request.
        server = serve(new CamoPackServer(new File("stubs/standin/camo-packs")));
        StandInUrls.route("downloads.example", server.port());
        // commit is synchronous, unlike apply, so the folder is stored before start builds the
        // activity that reads it.
        app.getSharedPreferences("mw2", 0).edit().putString("gameDirectory", game.getAbsolutePath()).commit();
    }

    private CamoPacksActivity start() {
        // setup runs create, start, postCreate, resume and visible, so the lists are already
        // filled when the activity is returned.
        return Robolectric.buildActivity(CamoPacksActivity.class, new Intent(app, CamoPacksActivity.class)).setup().get();
    }

    /**
     * pathsAndTexts alternates entry path and entry text, so ("a/b", "x") gives one entry a/b
     * holding x. An odd count fails at i + 1, and a file already in the cache folder with the same
     * name is overwritten.
     */
    private File zip(String name, String... pathsAndTexts) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < pathsAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(pathsAndTexts[i]));
                out.write(pathsAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    /** Answers the import button's document picker with files; returns the result's message. */
    private String pick(CamoPacksActivity activity, File... files) throws Exception {
        // Clicking import must start an activity for result; if none was started,
        // getNextStartedActivityForResult gives nothing and the test fails here.
        activity.findViewById(R.id.camoImportBtn).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Intent answer = new Intent();
        // The first file opens the ClipData and the rest are added as items, so at least one file
        // is required. Results are then reported in this order.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        answer.setClipData(clip);
        // The latest dialog is taken before the result is delivered so that the next assertion
        // proves a new progress dialog opened; otherwise awaitDialog could read a stale dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, answer);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress != before);
        return awaitDialog(progress);
    }

    @Test
    public void downloadsACataloguePackFromTheServer() throws Exception {
        CamoPacksActivity activity = start();
        LinearLayout offered = activity.findViewById(R.id.camoAvailableList);
        // The catalogue offers a single pack, and its label is the name followed by the version,
        // here "Arctic 1".
        assertEquals(1, offered.getChildCount());
        CheckBox arctic = (CheckBox) offered.getChildAt(0);
        assertEquals("Arctic 1", arctic.getText().toString());
        arctic.performClick();
        activity.findViewById(R.id.camoDownloadBtn).performClick();
        String result = awaitDialog(ShadowDialog.getLatestDialog());

        assertEquals("Arctic 1 installed", result);
        // Exactly one request was made, for the pack's zip path, so listing the catalogue needed
        // no request through this server.
        assertEquals("[/camos/arctic.zip]", server.requests().toString());
        File pack = new File(game, "camos/arctic");
        assertTrue(new File(pack, "pack.json").isFile());
        // The pack is installed under camos/<id>, and its nested arctic folder is kept as it was
        // in the zip.
        assertTrue(new File(pack, "arctic/camo.png").isFile());
        LinearLayout installed = activity.findViewById(R.id.camoInstalledList);
        assertEquals(1, installed.getChildCount());
        // An installed pack leaves the offered list, so after this one install the list is empty.
        assertEquals(0, offered.getChildCount());
    }

    @Test
    public void aDownloadNotMatchingItsChecksumIsRefused() throws Exception {
        // The served arctic zip is rebuilt with a different second argument to zipOf, so its bytes
        // no longer match what the screen checks and the download must be refused.
        server.replace("arctic", CamoPackServer.zipOf(new File("stubs/standin/camo-packs/arctic"), "other"));
        CamoPacksActivity activity = start();
        ((LinearLayout) activity.findViewById(R.id.camoAvailableList)).getChildAt(0).performClick();
        activity.findViewById(R.id.camoDownloadBtn).performClick();
        String result = awaitDialog(ShadowDialog.getLatestDialog());

        assertEquals("Arctic: " + activity.getString(R.string.camo_packs_checksum_fail), result);
        assertFalse(new File(game, "camos/arctic").exists());
        // Both the pack folder and the temporary camo-fetch.zip are gone after the refusal, so a
        // failed download leaves nothing behind.
        assertFalse(new File(activity.getCacheDir(), "camo-fetch.zip").exists());
    }

    @Test
    public void importsZipsAndRefusesAnEntryOutsideThePackFolder() throws Exception {
        // Every entry sits under a desert/ top folder, which the install strips:
        // desert/desert/camo.png ends up at camos/desert/desert/camo.png. The id, name and version
        // give the line "Desert 2 installed".
        File desert = zip("desert.zip", "desert/pack.json", "{\"id\": \"desert\", \"name\": \"Desert\", \"version\": \"2\"}",
                "desert/desert/camo.png", "png");
        // The ../../evil.png entry would resolve two folders above the pack folder, so the whole
        // zip must be refused.
        File escape = zip("escape.zip", "pack.json", "{\"id\": \"escape\"}", "../../evil.png", "x");
        CamoPacksActivity activity = start();
        String result = pick(activity, desert, escape);

        // One line is reported per picked file, joined by newlines in pick order. The refused
        // zip's line starts with its file name and names the offending entry.
        assertTrue(result, result.startsWith("Desert 2 installed\nescape.zip: "));
        assertTrue(result, result.contains("../../evil.png"));
        assertEquals("png", read(new File(game, "camos/desert/desert/camo.png")));
        // The refused zip writes nothing at all, not even its pack.json, whether inside the pack
        // folder or outside it.
        assertFalse(new File(game, "camos/escape").exists());
        assertFalse(new File(game, "evil.png").exists());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.camoInstalledList)).getChildCount());
    }

    @Test
    public void turningAPackOffIsStoredAndLongClickDeletesIt() throws Exception {
        // The manifest has no id, so the pack is keyed by its folder name, desert, as the stored
        // off list shows below.
        File pack = write(new File(game, "camos/desert/pack.json"), "{\"name\": \"Desert\"}").getParentFile();
        CamoPacksActivity activity = start();
        LinearLayout row = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.camoInstalledList)).getChildAt(0);
        CheckBox on = (CheckBox) row.getChildAt(0);
        // An installed pack starts out on. Clicking the first child of its row, the on checkbox,
        // writes the change straight to options.json.
        assertTrue(on.isChecked());
        on.performClick();
        String stored = read(new File(game, "camos/options.json"));
        assertTrue(stored, stored.contains("\"off\":[\"desert\"]"));
        // A second activity reads options.json back, so the off state outlives the first screen.
        CamoPacksActivity again = start();
        LinearLayout rowAgain = (LinearLayout) ((LinearLayout) again.findViewById(R.id.camoInstalledList)).getChildAt(0);
        assertFalse(((CheckBox) rowAgain.getChildAt(0)).isChecked());

        // A long click on the row asks for confirmation, and only the positive button deletes the
        // folder.
        rowAgain.performLongClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(pack.exists());
        assertEquals(0, ((LinearLayout) again.findViewById(R.id.camoInstalledList)).getChildCount());
        stored = read(new File(game, "camos/options.json"));
        // Deleting a pack also drops it from the off list, which leaves the list empty.
        assertTrue(stored, stored.contains("\"off\":[]"));
    }

    @Test
    public void looseFilesAreImportedTogetherAsOnePack() throws Exception {
        File dir = new File(app.getCacheDir(), "picked");
        dir.mkdirs();
        // The upper-case extension shows that loose file names are lower-cased on import: Red.PNG
        // is stored as red.png.
        File png = new File(dir, "Red.PNG");
        File dds = new File(dir, "red_normal.dds");
        Files.write(png.toPath(), new byte[] {1, 2});
        Files.write(dds.toPath(), new byte[] {3});
        CamoPacksActivity activity = start();
        String result = pick(activity, png, dds);

        // The loose files get the name "My camos" and an empty version, so the result line has two
        // spaces where "Arctic 1 installed" has a version.
        assertEquals("My camos  installed", result);
        File pack = new File(game, "camos/my-camos");
        // The lengths of 2 and 1 bytes confirm that both files were copied whole into the one pack
        // folder.
        assertEquals(2, new File(pack, "red.png").length());
        assertEquals(1, new File(pack, "red_normal.dds").length());
        String manifest = read(new File(pack, "pack.json"));
        assertTrue(manifest, manifest.contains("\"name\":\"My camos\""));
        LinearLayout row = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.camoInstalledList)).getChildAt(0);
        assertEquals("My camos", ((CheckBox) row.getChildAt(0)).getText().toString());
    }

    @Test
    public void animateIsStoredOnlyForAPackThatIsOnAndABundledPackIsNotDeleted() throws Exception {
        // A pack marked bundled can still be switched, but it must survive the delete prompt.
        File pack = write(new File(game, "camos/stock/pack.json"), "{\"name\": \"Stock\", \"bundled\": true}").getParentFile();
        CamoPacksActivity activity = start();
        LinearLayout row = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.camoInstalledList)).getChildAt(0);
        // The row's second child is the animate switch, which is stored under animate by folder
        // name only while the pack is on.
        row.getChildAt(1).performClick();
        String stored = read(new File(game, "camos/options.json"));
        assertTrue(stored, stored.contains("\"animate\":[\"stock\"]"));
        row.getChildAt(0).performClick();
        // Turning the pack off rebuilds the rows, so the row is fetched again before its animate
        // switch is checked as disabled.
        row = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.camoInstalledList)).getChildAt(0);
        assertFalse(row.getChildAt(1).isEnabled());

        row.performLongClick();
        // For a bundled pack the long click shows the camo_pack_bundled message instead of a
        // delete prompt, so pressing positive leaves pack.json in place.
        assertEquals(activity.getString(R.string.camo_pack_bundled), message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(pack, "pack.json").isFile());
    }
}
