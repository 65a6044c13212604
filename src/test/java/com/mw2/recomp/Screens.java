/*
 * Provides the Robolectric base every screen test extends. device() prepares the device before
 * each test: reported free storage, activity contexts, a Vulkan 1.3 feature and no network
 * routing. close() undoes this and closes the servers handed to serve(). The remaining helpers
 * build game folders, installs and finished builds on disk, start the home, game and settings
 * screens, and drive dialogs and the file browser. They synchronise with background work by
 * joining worker threads by name and idling the main looper. Dialog helpers always look at the
 * dialog shown last.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import R.BuildState;
import R.GameBuilder;
import R.GamePrefs;
import R.LibraryDescriptor;
import standin.DiscStandIn;
import standin.StandInUrls;
import standin.ToolchainStandIn;

/**
 * What every test class shares: the device, the game's files, and driving the screens. A test
 * class's own @Before and @After take other names than device and close, which they would replace.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    /**
     * One application per test, which Robolectric resets between tests; every file helper below
     * writes into its folders.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Everything passed to serve() during one test; close() closes them in the order they were
     * added.
     */
    private final List<AutoCloseable> servers = new ArrayList<>();

    /** The device: room to spare, activities on a display, a Vulkan 1.3 GPU, and no network. */
    @Before
    public void device() {
        // Registers 4,000,000 blocks total, free and available for the root path, so free-space
        // checks under it see room to spare.
        ShadowStatFs.registerStats(new File("/"), 4_000_000, 4_000_000, 4_000_000);
        // A system property, so it stays set for every test in the same JVM; close() clears it
        // again.
        System.setProperty("robolectric.createActivityContexts", "true");
        FeatureInfo vulkan = new FeatureInfo();
        vulkan.name = "android.hardware.vulkan.version";
        // The Vulkan version packing puts the major number at bit 22 and the minor at bit 12:
        // 1<<22 is 4,194,304, 3<<12 is 12,288, and together they give 4,206,592 for version 1.3.0.
        vulkan.version = (1 << 22) | (3 << 12);
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(vulkan);
        // Every host starts unrouted; a test that needs a server routes its host after this has
        // run.
        StandInUrls.offline();
    }

    @After
    public void close() throws Exception {
        // The routes are cleared first, so nothing still running is pointed at a server after it
        // closes. If one close() throws, the later servers stay open and the property stays set.
        StandInUrls.clear();
        for (AutoCloseable server : servers) {
            server.close();
        }
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** A stand-in server, closed when the test ends; the test routes its hosts to it (StandInUrls.route). */
    protected <T extends AutoCloseable> T serve(T server) {
        // Returned unchanged, so a test can register and keep the server in one expression.
        servers.add(server);
        return server;
    }

    /** The home screen as the launcher starts it. */
    protected ActivityController<MainActivity> startMain() {
        // The launcher action and category make the Intent look like a launcher start; setup()
        // then runs the lifecycle up to resume.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** A game folder "mw2" in parent, as a player copies it off the disc. */
    protected static File gameFolder(File parent) throws Exception {
        File folder = new File(parent, "mw2");
        // Creates the folder and its zone subfolder before the disc files are written, so entries
        // under zone/ can be written.
        new File(folder, "zone").mkdirs();
        for (Map.Entry<String, byte[]> file : DiscStandIn.gameFiles().entrySet()) {
            Files.write(new File(folder, file.getKey()).toPath(), file.getValue());
        }
        // Written after the disc files, so it replaces any zone/common.ff among them with 70,000
        // zero bytes.
        Files.write(new File(folder, "zone/common.ff").toPath(), new byte[70_000]);
        return folder;
    }

    /** The game libraries as a finished build leaves them in the game folder. */
    protected void buildDone() throws Exception {
        // For each package the builder still reports as pending, writes a 4,096-byte library and
        // its ABI file holding the expected ABI. The builder should then treat the build as
        // finished.
        for (LibraryDescriptor unit : GameBuilder.INSTANCE.pendingPackages(app)) {
            File library = BuildState.libraryFile(app, unit.catalogEntry);
            library.getParentFile().mkdirs();
            Files.write(library.toPath(), new byte[4096]);
            Files.write(GameBuilder.INSTANCE.abiFile(library).toPath(), unit.expectedAbi.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The game installed in files/game and built, setup finished; the home screen does not start it by itself. */
    protected GamePrefs installGame() throws Exception {
        File game = new File(app.getFilesDir(), "game");
        game.mkdirs();
        // The install record lists the executable's name and size, a tab apart, and the size 3
        // matches the three bytes written here.
        Files.write(new File(game, "default_mp.xex").toPath(), new byte[]{1, 2, 3});
        write(new File(game, ".installed"), "default_mp.xex\t3\n");
        GamePrefs prefs = new GamePrefs(app);
        prefs.setGameDirectory(game.getAbsolutePath());
        // setupFinished skips the first-run setup, and autoLaunch false keeps the home screen from
        // opening the game by itself.
        prefs.getPrefs().edit().putBoolean("setupFinished", true).putBoolean("autoLaunch", false).commit();
        buildDone();
        return prefs;
    }

    /** The game screen as the game's start leaves it: the run it asks for, and the Intent it is given. */
    protected GameActivity startGame() throws Exception {
        // The run request must exist before the activity is built, because the game screen reads
        // it while it starts.
        write(new File(app.getFilesDir(), "run_request.txt"), "MULTIPLAYER\n");
        GameActivity game = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class)).setup().get();
        idle();
        return game;
    }

    /** The toolchain package installed, its package file apk written before; gives its tools' folder. */
    protected File installToolchain(File apk) throws Exception {
        File tools = new File(app.getCacheDir(), "toolchain-lib");
        // The tools folder doubles as the package's native library folder below, so the app finds
        // the tools where the package manager says they are.
        ToolchainStandIn.writeTools(tools);
        PackageInfo info = new PackageInfo();
        info.packageName = ToolchainStandIn.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = ToolchainStandIn.PACKAGE;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nativeLibraryDir = tools.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return tools;
    }

    protected static File write(File file, String text) throws IOException {
        // Creates missing parent folders, then returns the same file so callers can chain calls
        // such as setLastModified.
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Waits for the worker threads of those names to end, then runs what they posted to the main thread. */
    protected static void join(String... names) throws InterruptedException {
        // Only threads alive at this moment are found, and a name with no running thread is
        // skipped. Each found thread gets up to 20 seconds, after which the wait simply moves on.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (List.of(names).contains(thread.getName())) {
                thread.join(20_000);
            }
        }
        // Runs what the joined threads posted to the main looper, such as dialogs or status
        // updates.
        idle();
    }

    protected static void idle() {
        // Runs only what is already due on the main looper; work posted later from another thread
        // needs another call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last, once the main thread has run what waits. */
    protected static AlertDialog dialog() {
        // Idles first, so a dialog posted from a worker thread is shown before the cast and
        // return. The result is null if no dialog was ever shown.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message() {
        // Does not idle, unlike dialog(), so it reads the dialog that is already latest;
        // awaitDialog calls it after idling.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static String title() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The scrolling text of the dialog shown last (MainActivity.showTextDialog, the changelog). */
    protected static TextView scrolledText() {
        // The custom panel holds a ScrollView whose only child is the text; a dialog with another
        // layout fails the casts.
        ViewGroup custom = dialog().findViewById(androidx.appcompat.R.id.custom);
        return (TextView) ((ScrollView) custom.getChildAt(0)).getChildAt(0);
    }

    /** Runs the main looper until a dialog other than before shows (a worker thread's result); gives its message. */
    protected static String awaitDialog(Dialog before) throws InterruptedException {
        // Tries 500 times with 20 ms pauses, about 10 seconds. Identity with before, not equality,
        // decides whether a new dialog appeared.
        for (int i = 0; i < 500; i++) {
            idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != before && latest != null && latest.isShowing()) {
                return message();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no result dialog");
    }

    /** Presses a button of the dialog shown last. */
    protected static void press(int which) {
        // performClick runs the button's listener and the dialog's dismissal; idle() then runs
        // whatever the listener posted.
        dialog().getButton(which).performClick();
        idle();
    }

    /**
     * Opens the file browser that screen started, taps rows (from where it opens) and, unless a
     * file row ended it, "use this folder"; hands its answer back to screen.
     */
    protected static void browse(Activity screen, String... rows) {
        // Consumes the next started activity, so a call must match exactly one browser launch by
        // screen.
        Intent toBrowser = shadowOf(screen).getNextStartedActivity();
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, toBrowser).setup().get();
        for (String row : rows) {
            // Rows are matched by their exact label in list order; a missing label fails with an
            // AssertionError.
            tapRow(browser.list, row);
        }
        // Tapping a file row finishes the browser at once, so the folder button is pressed only
        // while it is still open.
        if (!browser.isFinishing()) {
            browser.useFolder.performClick();
        }
        assertTrue(browser.isFinishing());
        // The browser's result is always delivered as RESULT_OK with its result Intent, whatever
        // code it set.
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

    /** A document provider that names no file path for its documents, as the Downloads one does; it opens the served image, or none when it is null. */
    public static class Documents extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself; document() sets it before
         * registering, and it persists until set again.
         */
        static File served;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With no projection the cursor offers the two openable columns. Any other requested
            // column comes back null, and so does the size when no image is served.
            String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // The display name is always the same fixed text, whatever the URI's id.
                row[i] = columns[i].equals(OpenableColumns.DISPLAY_NAME) ? "MW2 (EU).iso"
                        : columns[i].equals(OpenableColumns.SIZE) && served != null ? served.length() : null;
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A null image makes opening fail with FileNotFoundException, while query still
            // answers with a name and no size.
            if (served == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A downloaded disc image, as the Downloads provider offers it; a null image is one it cannot open. */
    protected Uri document(File image, String id) {
        // The image is set before the provider registers, so the first query already sees it.
        // Registering under the downloads authority makes the returned URI resolve to this
        // provider.
        Documents.served = image;
        Robolectric.setupContentProvider(Documents.class, "com.android.providers.downloads.documents");
        return Uri.parse("content://com.android.providers.downloads.documents/document/" + id);
    }
}
