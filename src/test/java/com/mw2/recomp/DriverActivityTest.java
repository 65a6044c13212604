/*
 * Covers the driver screen reached from the home screen's drivers button: it lists driver packages
 * under files/drivers, imports zipped packages from the document picker, and selects, clears and
 * deletes them. Helpers build a 64-byte ELF header, a meta.json text, an installed package folder
 * and an in-memory zip. importZip registers the zip bytes with the shadow content resolver under a
 * content Uri before delivering the picker result, then calls join with driver-import so the
 * assertions after it see the finished import. Each choice is checked in GamePrefs and in the text
 * NativeBridge.INSTANCE.nativeDriverDescription returns.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import R.GamePrefs;

/** J14: the driver screen, from the home screen's drivers button. */
public class DriverActivityTest extends Screens {

    /** The first bytes of a shared library: ELF, 64-bit when wide, for machine (183 is aarch64). */
    private static byte[] elf(boolean wide, int machine) {
        // Only the identification bytes and the machine byte are set, and the rest stay zero.
        byte[] header = new byte[64];
        header[0] = 0x7f;
        header[1] = 'E';
        header[2] = 'L';
        header[3] = 'F';
        // Following the ELF layout, byte 4 is the class (2 for 64-bit, 1 for 32-bit) and byte 5 =
        // 1 marks little-endian data. That is why the machine goes in the low byte at offset 18.
        header[4] = (byte) (wide ? 2 : 1);
        header[5] = 1;
        header[18] = (byte) machine;
        return header;
    }

    private static String meta(String name, String library) {
        // driverVersion 24.1 is what the list adds after the name, giving rows such as "Turnip
        // 24.1".
        return "{\"name\": \"" + name + "\", \"libraryName\": \"" + library + "\", \"description\": \"Mesa for Adreno\","
                + " \"author\": \"mesa\", \"driverVersion\": \"24.1\", \"vendor\": \"Qualcomm\"}";
    }

    /** A driver package installed as an earlier import left it. */
    private File installed(String folder, String name, String library) throws Exception {
        // The folder is files/drivers/<folder>, holding meta.json and a 64-bit ELF library with
        // machine 183.
        File dir = new File(new File(app.getFilesDir(), "drivers"), folder);
        write(new File(dir, "meta.json"), meta(name, library));
        Files.write(new File(dir, library).toPath(), elf(true, 183));
        return dir;
    }

    /**
     * A null metaJson leaves meta.json out, and the library entry is always written last. Closing
     * the stream in try-with-resources writes the zip's end before toByteArray reads it.
     */
    private static byte[] zip(String metaJson, String library, byte[] elf) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (metaJson != null) {
                zip.putNextEntry(new ZipEntry("meta.json"));
                zip.write(metaJson.getBytes(StandardCharsets.UTF_8));
            }
            zip.putNextEntry(new ZipEntry(library));
            zip.write(elf);
        }
        return bytes.toByteArray();
    }

    private DriverActivity open() {
        MainActivity home = startMain().get();
        home.findViewById(R.id.driversButton).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DriverActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DriverActivity.class, next).setup().get();
    }

    /** Taps Import and answers the document picker with a zip named name. */
    private static void importZip(DriverActivity screen, String name, byte[] zip) throws Exception {
        screen.findViewById(R.id.import_button).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The document Uri ends in the given name. registerInputStream hands the zip bytes to
        // whatever opens that Uri through the screen's content resolver.
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/" + name);
        shadowOf(screen.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(zip));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        join("driver-import");
    }

    private static String row(DriverActivity screen, int position) {
        ListAdapter adapter = screen.listView.getAdapter();
        // The row view is built with no view to reuse, and its text is read from
        // android.R.id.text1.
        return ((TextView) adapter.getView(position, null, screen.listView).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void theScreenListsTheDriverPackagesInFilesDrivers() throws Exception {
        installed("turnip", "Turnip", "vulkan.turnip.so");
        // This folder has meta.json but no library, and notes.txt is a loose file. Neither is
        // listed, so the count is the system row plus Turnip.
        write(new File(app.getFilesDir(), "drivers/broken/meta.json"), meta("Broken", "vulkan.broken.so"));
        write(new File(app.getFilesDir(), "drivers/notes.txt"), "notes");

        DriverActivity screen = open();

        assertEquals(2, screen.listView.getAdapter().getCount());
        // Row 0 is always the system-driver row, labelled driver_none. Packages start at row 1.
        assertEquals(app.getString(R.string.driver_none), row(screen, 0));
        assertEquals("Turnip 24.1", row(screen, 1));
        assertEquals(app.getString(R.string.driver_current_format, app.getString(R.string.driver_none)), screen.currentText.getText().toString());
    }

    @Test
    public void anImportedZipIsInstalledAndHandedToTheEngine() throws Exception {
        DriverActivity screen = open();

        importZip(screen, "turnip-24.zip", zip(meta("Turnip 24", "vulkan.ad07.so"), "vulkan.ad07.so", elf(true, 183)));

        // The folder is named after the meta name with the space replaced: "Turnip 24" becomes
        // Turnip_24.
        File dir = new File(app.getFilesDir(), "drivers/Turnip_24");
        assertTrue(new File(dir, "vulkan.ad07.so").isFile());
        assertEquals("Turnip 24 24.1", row(screen, 1));
        // An import also selects the driver it installs, so the current text, both prefs and the
        // engine description all name it.
        assertEquals(app.getString(R.string.driver_current_format, "Turnip 24 24.1"), screen.currentText.getText().toString());
        GamePrefs prefs = new GamePrefs(app);
        assertEquals(dir.getAbsolutePath(), prefs.getDriverDirectory());
        assertEquals("vulkan.ad07.so", prefs.getDriverLibrary());
        assertEquals("vulkan.ad07.so in " + dir.getAbsolutePath(), NativeBridge.INSTANCE.nativeDriverDescription());
    }

    @Test
    public void aZipWithABadLibraryOrNoMetadataIsRefusedWithItsReason() throws Exception {
        DriverActivity screen = open();

        // A 32-bit library with a machine other than 183 is refused with imper_invalid_elf.
        importZip(screen, "arm32.zip", zip(meta("Arm32", "vulkan.arm.so"), "vulkan.arm.so", elf(false, 40)));
        assertEquals(app.getString(R.string.driver_import_failed, app.getString(R.string.imper_invalid_elf)),
                message());

        // The library is valid but there is no meta.json, so the import is refused with
        // imper_meta_not_found.
        importZip(screen, "bare.zip", zip(null, "vulkan.bare.so", elf(true, 183)));
        assertEquals(app.getString(R.string.driver_import_failed, app.getString(R.string.imper_meta_not_found)),
                message());

        // Neither refused import leaves anything in files/drivers or lists a row, and no driver
        // directory is stored.
        assertEquals(0, new File(app.getFilesDir(), "drivers").list().length);
        assertEquals(1, screen.listView.getAdapter().getCount());
        assertEquals("", new GamePrefs(app).getDriverDirectory());
    }

    @Test
    public void aTapSelectsADriverAndTheSystemRowClearsIt() throws Exception {
        File dir = installed("turnip", "Turnip", "vulkan.turnip.so");
        DriverActivity screen = open();
        GamePrefs prefs = new GamePrefs(app);

        // Position 1 is the first package, because row 0 is the system driver.
        screen.listView.performItemClick(null, 1, 1);
        assertEquals(dir.getAbsolutePath(), prefs.getDriverDirectory());
        assertEquals("vulkan.turnip.so", prefs.getDriverLibrary());
        assertTrue(prefs.isDriverChoiceMade());
        assertEquals("vulkan.turnip.so in " + dir.getAbsolutePath(), NativeBridge.INSTANCE.nativeDriverDescription());
        assertEquals(app.getString(R.string.driver_current_format, "Turnip 24.1"), screen.currentText.getText().toString());

        // Tapping row 0 clears the directory and library to empty strings, but isDriverChoiceMade
        // stays true, so choosing the system driver still counts as a choice.
        screen.listView.performItemClick(null, 0, 0);
        assertEquals("", prefs.getDriverDirectory());
        assertEquals("", prefs.getDriverLibrary());
        assertTrue(prefs.isDriverChoiceMade());
        assertEquals("the system driver", NativeBridge.INSTANCE.nativeDriverDescription());
        assertEquals(app.getString(R.string.driver_current_format, app.getString(R.string.driver_none)), screen.currentText.getText().toString());
    }

    @Test
    public void deletingTheDriverInUseClearsItAndRemovesItsFolder() throws Exception {
        File dir = installed("turnip", "Turnip", "vulkan.turnip.so");
        DriverActivity screen = open();
        screen.listView.performItemClick(null, 1, 1);

        // The long click first asks for confirmation, naming the package's folder path, and the
        // positive button deletes it.
        screen.listView.getOnItemLongClickListener().onItemLongClick(screen.listView, null, 1, 1);
        assertTrue(message(), message().contains(dir.getAbsolutePath()));
        press(AlertDialog.BUTTON_POSITIVE);

        assertFalse(dir.exists());
        // Deleting the driver in use leaves only the system row, clears the stored directory and
        // switches the engine back to the system driver.
        assertEquals(1, screen.listView.getAdapter().getCount());
        assertEquals("", new GamePrefs(app).getDriverDirectory());
        assertEquals("the system driver", NativeBridge.INSTANCE.nativeDriverDescription());
        assertEquals(app.getString(R.string.driver_deleted), ShadowToast.getTextOfLatestToast());
    }
}
