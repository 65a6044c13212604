package com.mw2.recomp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import R.BuildState;
import R.GameBuilder;
import R.LibraryDescriptor;
import standin.DiscStandIn;
import standin.ReleasesServer;
import standin.StandInUrls;

/** What the install and setup tests share: the device, the game's files, and driving the screens. */
final class Screens {
    private Screens() {
    }

    /** The device: room to spare, a display for activities, a Vulkan GPU, a releases server with no newer release. */
    static ReleasesServer device(Application app) throws Exception {
        ShadowStatFs.registerStats(new File("/"), 4_000_000, 4_000_000, 4_000_000);
        System.setProperty("robolectric.createActivityContexts", "true");
        FeatureInfo vulkan = new FeatureInfo();
        vulkan.name = "android.hardware.vulkan.version";
        vulkan.version = (1 << 22) | (3 << 12);
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(vulkan);
        File none = new File(app.getCacheDir(), "releases");
        none.mkdirs();
        ReleasesServer releases = new ReleasesServer(none);
        StandInUrls.route("api.github.com", releases.port());
        return releases;
    }

    static void close(ReleasesServer releases) {
        StandInUrls.clear();
        releases.close();
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** The home screen as the launcher starts it. */
    static MainActivity startMain(Application app) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** A game folder "mw2" in parent, as a player copies it off the disc. */
    static File gameFolder(File parent) throws Exception {
        File folder = new File(parent, "mw2");
        new File(folder, "zone").mkdirs();
        for (Map.Entry<String, byte[]> file : DiscStandIn.gameFiles().entrySet()) {
            Files.write(new File(folder, file.getKey()).toPath(), file.getValue());
        }
        Files.write(new File(folder, "zone/common.ff").toPath(), new byte[70_000]);
        return folder;
    }

    /** The game libraries as a finished build leaves them in the game folder. */
    static void buildDone(Application app) throws Exception {
        for (LibraryDescriptor unit : GameBuilder.INSTANCE.pendingPackages(app)) {
            File library = BuildState.gameDirFile(app, unit.catalogEntry);
            library.getParentFile().mkdirs();
            Files.write(library.toPath(), new byte[4096]);
            Files.write(GameBuilder.INSTANCE.abiFile(library).toPath(), unit.expectedAbi.getBytes("UTF-8"));
        }
    }

    /** Waits for the worker thread of that name to end, then runs what it posted to the main thread. */
    static void join(String name) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (name.equals(thread.getName())) {
                thread.join(10_000);
            }
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Opens the file browser that screen started, taps rows (from where it opens) and, unless a
     * file row ended it, "use this folder"; hands its answer back to screen.
     */
    static void browse(Activity screen, String... rows) {
        Intent toBrowser = shadowOf(screen).getNextStartedActivity();
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, toBrowser).setup().get();
        for (String row : rows) {
            tapRow(browser.list, row);
        }
        if (!browser.isFinishing()) {
            browser.useFolder.performClick();
        }
        assertTrue(browser.isFinishing());
        shadowOf(screen).receiveResult(toBrowser, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
    }

    private static void tapRow(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(label + " is not listed");
    }

    /** A document provider that names no file path for its documents, as the Downloads one does; its streams are registered with the resolver. */
    public static class Documents extends ContentProvider {
        static File served;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(OpenableColumns.DISPLAY_NAME) ? "MW2 (EU).iso"
                        : columns[i].equals(OpenableColumns.SIZE) && served != null ? served.length() : null;
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A downloaded disc image, as the Downloads provider offers it; a null image is one it cannot open. */
    static Uri document(Application app, File image, String id) {
        Documents.served = image;
        Robolectric.setupContentProvider(Documents.class, "com.android.providers.downloads.documents");
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/" + id);
        if (image != null) {
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(document, () -> {
                try {
                    return new FileInputStream(image);
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
        }
        return document;
    }
}
