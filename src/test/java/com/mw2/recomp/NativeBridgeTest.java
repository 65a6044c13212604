package com.mw2.recomp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import R.BuildState;
import R.GameBuilder;
import R.GamePrefs;
import R.LibraryDescriptor;
import core.GameVariant;

/** Issue 4: the engine stand-in behind NativeBridge, reached through the app's own callers. */
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device: activities on a display, a Vulkan GPU, room to spare. */
    @Before
    public void device() {
        System.setProperty("robolectric.createActivityContexts", "true");
        standin.StandInUrls.offline(); // no network in a run
        ShadowStatFs.registerStats(new File("/"), 4_000_000, 4_000_000, 4_000_000);
        FeatureInfo vulkan = new FeatureInfo();
        vulkan.name = "android.hardware.vulkan.version";
        vulkan.version = 0x401000;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(vulkan);
    }

    @After
    public void done() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    private MainActivity home() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * The install screen as the home screen opens it for a source it found: the path and
     * auto_start in the Intent, the install begun without a tap.
     */
    private InstallActivity autoInstall(File source) {
        home();
        Intent intent = new Intent(app, InstallActivity.class).putExtra("title", GameVariant.MULTIPLAYER.name())
                .putExtra("initial_path", source.getAbsolutePath()).putExtra("auto_start", true);
        return Robolectric.buildActivity(InstallActivity.class, intent).setup().get();
    }

    /** The worker of that name, started by the screen; null once it has ended. */
    private static Thread worker(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(name)) {
                return thread;
            }
        }
        return null;
    }

    private static void join(String name) throws InterruptedException {
        Thread thread = worker(name);
        if (thread != null) {
            thread.join(10_000);
        }
    }

    @Test
    public void installFromAFolderCopiesItsFilesWithProgressReachingTheTotal() throws Exception {
        File source = new File(app.getCacheDir(), "disc");
        new File(source, "zone").mkdirs();
        Files.write(new File(source, "default_mp.xex").toPath(), new byte[300_000]);
        Files.write(new File(source, "zone/common.ff").toPath(), "zone".getBytes(StandardCharsets.UTF_8));
        InstallActivity install = autoInstall(source);
        join("install");
        shadowOf(Looper.getMainLooper()).idle();

        File game = install.getGameDir();
        assertArrayEquals(new byte[300_000], Files.readAllBytes(new File(game, "default_mp.xex").toPath()));
        assertEquals("zone", new String(Files.readAllBytes(new File(game, "zone/common.ff").toPath()), StandardCharsets.UTF_8));
        assertEquals(300_004L, install.progressSample[1]);
        assertEquals(install.progressSample[1], install.progressSample[0]);
        assertEquals(1000, install.progress.getProgress());
        assertTrue(InstallActivity.isGameInstalled(game));
        assertEquals(game.getAbsolutePath(), new GamePrefs(app).getGameDirectory());
    }

    @Test
    public void cancelStopsTheInstall() throws Exception {
        File source = new File(app.getCacheDir(), "disc");
        source.mkdirs();
        try (RandomAccessFile big = new RandomAccessFile(new File(source, "default_mp.xex"), "rw")) {
            big.setLength(512L << 20);
        }
        InstallActivity install = autoInstall(source);
        Thread worker = worker("install");
        long[] progress = new long[2];
        while (progress[0] == 0 && worker.isAlive()) {
            NativeBridge.INSTANCE.nativeInstallProgress(progress);
        }
        install.cancel.performClick();
        join("install");
        shadowOf(Looper.getMainLooper()).idle();

        NativeBridge.INSTANCE.nativeInstallProgress(progress);
        assertTrue(progress[0] + " of " + progress[1], progress[0] < progress[1]);
        File game = install.getGameDir();
        assertFalse(new File(game, "default_mp.xex").exists());
        assertFalse(new File(game, "default_mp.xex.part").exists());
        assertFalse(InstallActivity.isGameInstalled(game));
        assertTrue(install.progressText.getText().toString(), install.progressText.getText().toString().contains("cancelled"));
    }

    @Test
    public void optionsSetInTheAppReachTheEngineStatus() throws Exception {
        File game = new File(app.getFilesDir(), "game");
        game.mkdirs();
        Files.write(new File(game, "default_mp.xex").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(game, ".installed").toPath(), "default_mp.xex\t3\n".getBytes(StandardCharsets.UTF_8));
        GamePrefs prefs = new GamePrefs(app);
        prefs.setGameDirectory(game.getAbsolutePath());
        prefs.getPrefs().edit().putBoolean("setupFinished", true).commit();
        prefs.setFpsLimit(30);
        prefs.setSunShadows(2);
        // The game's libraries, as the build made them.
        for (LibraryDescriptor unit : GameBuilder.INSTANCE.pendingPackages(app)) {
            File library = BuildState.gameDirFile(app, unit.catalogEntry);
            library.getParentFile().mkdirs();
            Files.write(library.toPath(), new byte[]{0x7f, 'E', 'L', 'F'});
            Files.write(GameBuilder.INSTANCE.abiFile(library).toPath(), unit.expectedAbi.getBytes(StandardCharsets.UTF_8));
        }

        MainActivity home = home();
        home.play.performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), play.getComponent().getClassName());
        Robolectric.buildActivity(GameActivity.class, play).setup();

        String status = NativeBridge.INSTANCE.nativeStatus();
        assertTrue(status, status.contains("\nMW2_FPS_LIMIT=30\n"));
        assertTrue(status, status.contains("\nMW2_SHADOWS=0\n"));
    }

    @Test
    public void theLauncherLoadsTheFirstTitleAndKeepsIt() {
        home();
        assertTrue(NativeBridge.isLoaded());
        assertSame(GameVariant.values()[0], NativeBridge.INSTANCE.title());
        assertTrue(NativeBridge.INSTANCE.nativeStatus().contains("data=" + app.getFilesDir().getAbsolutePath() + "\n"));
        // One title's library per process: another title is refused, the first stays.
        assertFalse(NativeBridge.INSTANCE.load(GameVariant.values()[1]));
        assertSame(GameVariant.values()[0], NativeBridge.INSTANCE.title());
    }
}
