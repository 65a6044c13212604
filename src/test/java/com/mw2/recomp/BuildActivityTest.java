/*
 * Tests the build screen, GameBuildService and automatic builds, with a toolchain package from
 * ToolchainStandIn and discs from DiscStandIn. The @Before method fixes free memory, a battery
 * broadcast and the notification permission. pick drives the screen's file browser, and runService
 * runs the service the app started until its build thread ends, recording stages and screen text.
 * The tests cover a full build into the build folder and the refusal of an unknown executable.
 * They also cover the failure dialog for a failing tool and the charger wait of automatic builds.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import R.BuildState;
import R.GameBuilder;
import R.Stage;
import core.GameVariant;
import core.PerfHealthAction;
import standin.DiscStandIn;
import standin.ToolchainStandIn;

/** J11 and J12: the build screen, the build service with the stand-in toolchain, automatic builds. */
public class BuildActivityTest extends Screens {
    /** The folder of the installed toolchain's tools. */
    private File tools;

    /** 4 GiB free memory, on battery at 80 %, the toolchain package installed. */
    @Before
    public void toolchainInstalled() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The long literal keeps the shift from overflowing int: 4L << 30 is 4,294,967,296 bytes.
        memory.availMem = 4L << 30;
        memory.totalMem = 8L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        battery(80, 0);
        File apk = new File(app.getCacheDir(), "toolchain.apk");
        ToolchainStandIn.writePackage(apk);
        // The tools folder is kept so that a test can write a file into it before building.
        tools = installToolchain(apk);
        // Granted so that the service can post the end notice endNotice reads.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The last battery broadcast: level in percent, plugged as BatteryManager gives it. */
    private void battery(int level, int plugged) {
        // EXTRA_SCALE 100 makes the level a percentage, and the temperature 310 is 31.0 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_TEMPERATURE, 310));
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        // Each wait has a two-minute deadline; every round sleeps 10 ms and then calls idle to run
        // queued main-thread work.
        long end = System.currentTimeMillis() + 120_000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    /** The build screen, as the build notification and the home screen's repair dialog open it. */
    private BuildActivity open() {
        // setup carries the screen through create, start and resume before idle drains its posted
        // work.
        BuildActivity activity = Robolectric.buildActivity(BuildActivity.class, new Intent(app, BuildActivity.class)).setup().get();
        idle();
        return activity;
    }

    /** Picks a disc image or folder with the app's file browser, and waits until the screen has taken it in. */
    private void pick(BuildActivity activity, File picked) throws Exception {
        activity.browseButton.performClick();
        // The answer is delivered as RESULT_OK with the pick in the "path" extra, the form
        // ResultHandler's type 1 reads.
        ShadowActivity.IntentForResult browse = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), browse.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().putExtra("path", picked.getPath()));
        // busy is polled until the screen has finished taking in the pick.
        waitFor(() -> !activity.busy);
        // The executables' digests are checked off the main thread; the poller shows the outcome.
        for (int i = 0; i < 100 && !activity.canBuild; i++) {
            Thread.sleep(10);
            idle();
        }
        // Another 500 ms of looper time lets delayed posts update the status text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private File disc(Map<String, byte[]> files) throws Exception {
        File disc = new File(app.getExternalFilesDir(null), "disc.iso");
        DiscStandIn.write(disc, files);
        return disc;
    }

    /**
     * Runs the build service the app asked for until its build has ended, recording the build's
     * stages and the screen's progress text (if a screen is given) while it runs.
     */
    private GameBuildService runService(BuildActivity activity, Set<Stage> stages, Set<String> shown) throws Exception {
        // Only a service intent the app itself started is used, so the test fails if nothing asked
        // for a build.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no build service started", started);
        assertEquals(GameBuildService.class.getName(), started.getComponent().getClassName());
        ServiceController<GameBuildService> controller = Robolectric.buildService(GameBuildService.class, started).create();
        GameBuildService service = controller.get();
        java.util.concurrent.atomic.AtomicBoolean ended = new java.util.concurrent.atomic.AtomicBoolean();
        // The sampler reads GameBuilder.status.phase without pause, so even short stages are
        // likely caught, and the LinkedHashSet keeps the order each was first seen.
        Thread sampler = new Thread(() -> {
            while (!ended.get()) {
                stages.add(GameBuilder.status.phase);
            }
        });
        sampler.start();
        // currentBuild must be set once startCommand returns.
        controller.startCommand(0, 1);
        Thread build = service.currentBuild;
        assertNotNull(build);
        long end = System.currentTimeMillis() + 120_000;
        // The main looper advances 500 ms at a time, so the screen's updates run while the build
        // thread works.
        while (build.isAlive()) {
            assertTrue("build timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (activity != null) {
                shown.add(activity.summaryText.getText().toString());
                if (activity.progress.getVisibility() == View.VISIBLE) {
                    // Recorded as "bar progress of max", so a test can look for a bar whose max is
                    // not 1.
                    shown.add("bar " + activity.progress.getProgress() + " of " + activity.progress.getMax());
                }
                if (activity.hintText.getVisibility() == View.VISIBLE) {
                    shown.add(activity.hintText.getText().toString());
                }
            }
            Thread.sleep(20);
        }
        // ended stops the sampler, which is joined so that no phase is added after the method
        // returns.
        ended.set(true);
        sampler.join();
        idle();
        return service;
    }

    private String endNotice() {
        // Reads the text of the notification posted under 19801, or gives null when none was
        // posted.
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(19801);
        return done == null ? null : done.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void assertBuilt() throws Exception {
        for (GameVariant variant : new GameVariant[]{GameVariant.MULTIPLAYER, GameVariant.CAMPAIGN}) {
            File library = BuildState.libraryFile(app, variant);
            assertTrue(library + " not built", library.isFile());
            // Each built library must begin with the header text and a soname naming its variant's
            // library.
            assertTrue(read(library).startsWith("STAND-IN SHARED OBJECT\nsoname lib" + variant.libraryName + ".so"));
            assertTrue(new File(library.getPath() + ".abi").isFile());
        }
        assertTrue(GameBuilder.pendingPackages(app).isEmpty());
    }

    @Test
    public void pickedDiscIsBuiltByTheServiceIntoTheGameFolder() throws Exception {
        // The toolchain package is removed first, so the screen starts with no build tools.
        shadowOf(app.getPackageManager()).removePackage(ToolchainStandIn.PACKAGE);
        ActivityController<BuildActivity> screen = Robolectric.buildActivity(BuildActivity.class, new Intent(app, BuildActivity.class)).setup();
        BuildActivity activity = screen.get();
        assertEquals("Not built yet\nThe build tools are not installed.\nNo game files chosen yet.", activity.statusText.getText().toString());
        File older = new File(app.getCacheDir(), "toolchain-0.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(older))) {
            zip.putNextEntry(new ZipEntry("assets/toolchain.json"));
            // The older package holds only a manifest with its version replaced, which is enough
            // for the screen to report the wrong version.
            zip.write(ToolchainStandIn.manifest("0").replace(ToolchainStandIn.VERSION, "stand-in-0").getBytes(StandardCharsets.UTF_8));
        }
        installToolchain(older);
        // The screen reads the installed package again after a pause and resume.
        screen.pause().resume();
        idle();
        assertEquals("Not built yet\nThe build needs build tools stand-in-1; another version is installed.\nNo game files chosen yet.",
                activity.statusText.getText().toString());
        installToolchain(new File(app.getCacheDir(), "toolchain.apk"));
        screen.pause().resume();
        idle();
        assertEquals("Not built yet\nBuild tools stand-in-1 installed.\nNo game files chosen yet.", activity.statusText.getText().toString());
        // The begin button stays hidden until game files are picked.
        assertEquals(View.GONE, activity.beginButton.getVisibility());
        pick(activity, disc(DiscStandIn.gameFiles()));
        assertEquals("Ready to build.\nBuild tools stand-in-1 installed.", activity.statusText.getText().toString());
        assertEquals(View.VISIBLE, activity.beginButton.getVisibility());
        assertTrue(activity.beginButton.isEnabled());

        activity.beginButton.performClick();
        Set<Stage> stages = new LinkedHashSet<>();
        Set<String> shown = new LinkedHashSet<>();
        // runService drives the build the click asked for, collecting stages and texts for the
        // checks below.
        GameBuildService service = runService(activity, stages, shown);
        // PREPARE lasts a moment here: its work is what shows it ran.
        assertTrue(new File(app.getFilesDir(), "toolchain/.unpacked").isFile());
        File tree = GameBuilder.INSTANCE.buildDir(app);
        assertTrue(new File(tree, "config/mp.toml").isFile() && new File(tree, "XenonRecomp/XenonUtils/ppc_context.h").isFile());
        java.util.List<Stage> seen = new java.util.ArrayList<>(stages);
        // Only the three later stages are kept, and they must have appeared in this order.
        seen.retainAll(java.util.Arrays.asList(Stage.RECOMPILE, Stage.COMPILE, Stage.LINK));
        assertEquals(java.util.Arrays.asList(Stage.RECOMPILE, Stage.COMPILE, Stage.LINK), seen);
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.contains("%")));
        // A bar whose max is not 1 shows that real progress was reported.
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith("bar ") && !text.endsWith(" of 1")));
        // On battery while it builds.
        assertTrue(shown.toString(), shown.contains("On battery: plug in the charger for the build."));
        assertBuilt();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Ready to build.\nBuild tools stand-in-1 installed.", activity.statusText.getText().toString());
        assertEquals(View.GONE, activity.hintText.getVisibility());
        // The end notice says there were no updates, and the service must have stopped itself.
        assertEquals(app.getString(R.string.gamebuild_no_updates), endNotice());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void executableTheKitDoesNotListIsRefused() throws Exception {
        File folder = discFiles(new File(app.getExternalFilesDir(null), "disc"));
        // default_mp.xex is replaced with an executable made for other content, so its digest is
        // not in the kit.
        Files.write(new File(folder, "default_mp.xex").toPath(), DiscStandIn.executable("another game"));
        BuildActivity activity = open();
        pick(activity, folder);
        assertEquals(app.getString(R.string.build_member_mismatch, "default_mp.xex"), message());
        File kept = new File(GameBuilder.INSTANCE.buildDir(app), "game");
        // Neither the file nor its .part copy may remain in the build folder after the refusal.
        assertFalse(new File(kept, "default_mp.xex").exists());
        assertFalse(new File(kept, "default_mp.xex.part").exists());
        assertFalse(activity.canBuild);
        assertFalse(activity.beginButton.isEnabled());
    }

    /** Writes text into the tools' file, builds a picked disc and gives the failure dialog's text. */
    private String buildFailingWith(String file, String text) throws Exception {
        // The text written into the named tools file is what the failing step is expected to
        // report.
        write(new File(tools, file), text);
        BuildActivity activity = open();
        pick(activity, disc(DiscStandIn.gameFiles()));
        activity.beginButton.performClick();
        runService(activity, new LinkedHashSet<>(), new LinkedHashSet<>());
        // A failed build ends with the error notice and a dialog titled as a build failure, whose
        // message is returned.
        assertEquals(app.getString(R.string.gamebuild_finished_err), endNotice());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(app.getString(R.string.build_failed_title), title());
        return message();
    }

    @Test
    public void failingToolShowsTheFailureDialogWithTheReport() throws Exception {
        String text = buildFailingWith("compile.fail", "out of registers");
        File report = GameBuilder.reportFile(app);
        // The dialog carries the tool's output and ends with the hint naming the report file's
        // path.
        assertTrue(text, text.contains("out of registers") && text.endsWith(app.getString(R.string.build_failed_hint, report.getPath())));
        assertTrue(read(report).contains("failed: "));
        // A failed build leaves no multiplayer library behind.
        assertFalse(BuildState.libraryFile(app, GameVariant.MULTIPLAYER).exists());
    }

    @Test
    public void compilerKilledWithOneJobAtATimeFailsTheBuild() throws Exception {
        // Every compile is killed by a signal, as the system kills one when memory runs out.
        String text = buildFailingWith("libclang.so", "#!/bin/sh\nkill -9 $$\n");
        // build_step_failed with two empty arguments, trimmed, leaves only its fixed text, so the
        // check holds whatever step and cause were filled in.
        assertTrue(text, text.contains(app.getString(R.string.build_step_failed, "", "").trim()));
    }

    /** The disc's executables in folder. */
    private static File discFiles(File folder) throws Exception {
        folder.mkdirs();
        for (Map.Entry<String, byte[]> file : DiscStandIn.gameFiles().entrySet()) {
            Files.write(new File(folder, file.getKey()).toPath(), file.getValue());
        }
        return folder;
    }

    /** The executables a picked disc left in the build folder. */
    private void discTaken() throws Exception {
        // Puts the executables into build/game, as a picked disc would, so automatic builds find
        // them.
        discFiles(new File(GameBuilder.INSTANCE.buildDir(app), "game"));
    }

    @Test
    public void packageReplacedStartsTheAutomaticBuildWhichWaitsForTheChargerOnLowBattery() throws Exception {
        discTaken();
        // A stored stopped flag is set first; the package replace must still start the build and
        // mark it automatic.
        app.getSharedPreferences("game-build", 0).edit().putBoolean("stopped", true).commit();
        // setPackage limits the broadcast to this app, as the system does for MY_PACKAGE_REPLACED.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        idle();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertTrue(app.getSharedPreferences("game-build", 0).getBoolean("automatic", false));

        // At 10 % before the build ran: it halts, says why, and waits for the charger.
        battery(10, 0);
        runService(null, new LinkedHashSet<>(), new LinkedHashSet<>());
        assertEquals("Waiting for the charger: the battery is below the level set for background builds.", endNotice());
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The wait is a pending job under CHARGER_JOB, served by ChargerJob.
        assertEquals(ChargerJob.class.getName(), scheduler.getPendingJob(PerfHealthAction.CHARGER_JOB).getService().getClassName());
        // The home screen's start leaves the wanted build to the charger.
        startMain();
        join("game-update");
        // Starting the home screen and joining its game-update thread must start no service while
        // the charger job is pending.
        assertNull(shadowOf(app).peekNextStartedService());

        battery(10, BatteryManager.BATTERY_PLUGGED_AC);
        ServiceController<ChargerJob> job = Robolectric.buildService(ChargerJob.class).create();
        // The job is started once the phone is plugged in on AC; onStartJob returning true means
        // it finishes later on its own.
        assertTrue(job.get().onStartJob(new JobParameters(null, null, PerfHealthAction.CHARGER_JOB, null, null, null, 0, false, false, false, null, null, null)));
        waitFor(() -> shadowOf(job.get()).getIsJobFinished());
        // The job must have started the service again, and this run drives it to a complete build.
        runService(null, new LinkedHashSet<>(), new LinkedHashSet<>());
        assertBuilt();
        // The automatic build ends with its own no-updates notice.
        assertEquals(app.getString(R.string.gamebuild_no_updates_auto), endNotice());
    }

    @Test
    public void lowBatteryWaitsForTheCharger() throws Exception {
        discTaken();
        battery(20, 0);
        // The action built with 9 finds the battery at 20 % and unplugged, and schedules the
        // charger job instead of starting a build.
        new PerfHealthAction(app, 9, (kotlin.jvm.functions.Function0<Object>) () -> null).invoke();
        assertNull(shadowOf(app).peekNextStartedService());
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(PerfHealthAction.CHARGER_JOB);
        // The scheduled job requires charging.
        assertTrue(job.isRequireCharging());
        assertEquals(ChargerJob.class.getName(), job.getService().getClassName());

        battery(20, BatteryManager.BATTERY_PLUGGED_AC);
        // Once plugged in, the same action starts the build service at once.
        new PerfHealthAction(app, 9, (kotlin.jvm.functions.Function0<Object>) () -> null).invoke();
        assertNotNull(shadowOf(app).peekNextStartedService());
    }
}
