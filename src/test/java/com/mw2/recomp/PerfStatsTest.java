/*
 * Tests the performance-statistics flow from the consent prompt to the upload. A "played" marker
 * in files/perf makes the home screen ask for consent. When the home screen resumes, a finished
 * session file (current.txt) becomes one line of queue.txt. The job with id 20550 then posts the
 * queued reports to a local server routed as stats.example. statisticsServer() must run before the
 * home screen starts so the route already exists. After every start or resume, settle() must run
 * before files are read, because the queueing happens on the "perf-reports" thread.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.PerfServer;
import standin.StandInUrls;

/** Issue 13 (J24): a game session's statistics, from the opt-in prompt to the statistics server. */
public class PerfStatsTest extends Screens {
    /**
     * The statistics folder the game and the home screen share; current.txt, queue.txt and the
     * "played" marker all live here. It is resolved when the test instance is built, so it points
     * into that test's application files folder.
     */
    private final File perf = new File(app.getFilesDir(), "perf");
    private PerfServer server;

    @Before
    public void statisticsServer() throws Exception {
        // serve() records the server so Screens.close() shuts it down after the test, even when an
        // assertion fails.
        server = serve(new PerfServer());
        StandInUrls.route("stats.example", server.port());
        // Created before any test writes a session or a marker, since write() makes only the
        // parent of the file it writes and createNewFile does not make folders.
        perf.mkdirs();
    }

    private ActivityController<MainActivity> start() throws InterruptedException {
        // setup() runs create, start and resume, so the statistics thread is already running when
        // settle() joins it.
        ActivityController<MainActivity> home = startMain();
        settle();
        return home;
    }

    /** Waits for the home screen's statistics thread, then runs what it posted. */
    private static void settle() throws InterruptedException {
        join("perf-reports", "update-check");
    }

    /** What the game leaves of a session it recorded (PollingTask kind 3), ended a minute ago. */
    private void finishedSession(String... lines) throws Exception {
        // The modification time is set a minute back because a fresh current.txt counts as a
        // session still being written and is left alone, as the last test shows. Lines are joined
        // with "\n" into key=value pairs.
        write(new File(perf, "current.txt"), String.join("\n", lines)).setLastModified(System.currentTimeMillis() - 60_000L);
    }

    private List<String> queue() throws Exception {
        // Each line is the day number since the epoch, a tab, and the report's JSON, as the first
        // test splits it.
        return Files.readAllLines(new File(perf, "queue.txt").toPath());
    }

    /** The system runs the scheduled send job; returns whether it asked to be run again. */
    private boolean runSendJob() throws Exception {
        // The job must already be pending with the scheduler under id 20550 and must name
        // PerfSendJob; a missing job fails at assertNotNull instead of running nothing.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(20550);
        assertNotNull(job);
        assertEquals(PerfSendJob.class.getName(), job.getService().getClassName());
        ServiceController<PerfSendJob> service = Robolectric.buildService(PerfSendJob.class).create();
        // Only the job id is filled in; the other arguments stay null, zero or false, which this
        // test's job code has to tolerate.
        JobParameters params = new JobParameters(null, null, 20550, null, null, null, 0, false, false, false, null, null, null);
        // onStartJob returning true means the work continues on another thread, so the loop below
        // polls the shadow until jobFinished is reported.
        assertTrue(service.get().onStartJob(params));
        // Polls at most 400 times at 50 ms each, about 20 seconds, before the assertion below
        // fails.
        for (int i = 0; i < 400 && !shadowOf(service.get()).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service.get()).getIsJobFinished());
        // The reschedule flag passed to jobFinished: false after a successful upload, true after a
        // server error.
        return shadowOf(service.get()).getIsRescheduleNeeded();
    }

    private static void answerPrompt(int button) {
        // title() idles the main looper first, so a dialog posted by the statistics thread is
        // shown before it is checked.
        assertEquals("Send performance statistics?", title());
        assertTrue(dialog().isShowing());
        press(button);
    }

    @Test
    public void agreedSessionIsQueuedThenSentAndTheQueueEmptied() throws Exception {
        // A game was played for a minute before the player was asked.
        new File(perf, "played").createNewFile();
        ActivityController<MainActivity> home = start();
        answerPrompt(DialogInterface.BUTTON_POSITIVE);

        finishedSession("played_s=600", "frames=36000", "game=mw2", "mode=multiplayer", "fps_limit=60");
        // A pause and resume makes the home screen look at current.txt again; the session was
        // written after the first start.
        home.pause().resume();
        settle();
        List<String> queued = queue();
        assertEquals(1, queued.size());
        String[] line = queued.get(0).split("\t", 2);
        // The day stamp is whole days since the epoch: milliseconds divided by 86,400,000, so
        // 1,700,000,000,000 ms gives day 19675.
        assertEquals(String.valueOf(System.currentTimeMillis() / 86400000L), line[0]);
        JSONObject report = new JSONObject(line[1]);
        assertEquals("e1068a5", report.getString("build"));
        assertEquals("multiplayer", report.getJSONObject("session").getString("mode"));
        // Once the session is queued its source file is deleted, so a later resume cannot queue it
        // twice.
        assertFalse(new File(perf, "current.txt").exists());

        // false means no retry was requested; the server must have received exactly the queued
        // JSON, and the queue file is then deleted rather than left empty.
        assertFalse(runSendJob());
        assertEquals(List.of(line[1]), server.reports());
        assertFalse(new File(perf, "queue.txt").exists());
    }

    @Test
    public void askLaterAsksAtTheNextStartAndNeverQueuesNothingNorAsksAgain() throws Exception {
        new File(perf, "played").createNewFile();
        start();
        // The neutral button postpones the choice, so the next start asks again.
        answerPrompt(DialogInterface.BUTTON_NEUTRAL);
        ActivityController<MainActivity> home = start();
        answerPrompt(DialogInterface.BUTTON_NEGATIVE);
        // The negative answer stores choice 2; the other tests preset choice 1 to stand for an
        // agreed player and skip the prompt.
        assertEquals(2, app.getSharedPreferences("perf", 0).getInt("choice", 0));

        finishedSession("played_s=600", "game=mw2", "mode=multiplayer");
        home.pause().resume();
        settle();
        assertFalse(new File(perf, "queue.txt").exists());
        // No new dialog may appear on a later start: the latest dialog must still be the same
        // instance as this declined prompt.
        AlertDialog declined = dialog();
        start();
        assertSame(declined, dialog());
    }

    @Test
    public void failedUploadKeepsTheQueueForTheNextTry() throws Exception {
        // commit() writes synchronously, so the home screen reads the agreement when it starts.
        app.getSharedPreferences("perf", 0).edit().putInt("choice", 1).commit();
        finishedSession("game=mw2", "mode=campaign");
        start();
        List<String> queued = queue();
        // With a 500 answer the job asks to be rescheduled and queue.txt keeps every line
        // unchanged.
        server.answerWith(500);
        assertTrue(runSendJob());
        assertEquals(queued, queue());
    }

    @Test
    public void onlyFinishedSessionsNamingAGameAreQueuedAndTheNewestTwentyKept() throws Exception {
        app.getSharedPreferences("perf", 0).edit().putInt("choice", 1).commit();
        StringBuilder older = new StringBuilder();
        // Fills the queue to 20 lines for days 1 to 20, each with a small JSON body.
        for (int day = 1; day <= 20; day++) {
            older.append(day).append("\t{\"day\":\"").append(day).append("\"}\n");
        }
        write(new File(perf, "queue.txt"), older.toString());
        finishedSession("game=mw2", "mode=campaign");
        ActivityController<MainActivity> home = start();
        List<String> queued = queue();
        // The new session makes 21 lines; only the newest 20 are kept, so the day 1 line is
        // dropped, day 2 comes first and the new campaign session is last.
        assertEquals(20, queued.size());
        assertTrue(queued.get(0).startsWith("2\t"));
        assertTrue(queued.get(19).contains("\"mode\":\"campaign\""));

        // A session that recorded no game is dropped unsent.
        finishedSession("played_s=3");
        home.pause().resume();
        settle();
        assertFalse(new File(perf, "current.txt").exists());
        assertEquals(queued, queue());

        // A session the game still writes (the file is fresh) waits for a later look.
        write(new File(perf, "current.txt"), "game=mw2");
        home.pause().resume();
        settle();
        assertTrue(new File(perf, "current.txt").exists());
        assertEquals(queued, queue());
    }
}
