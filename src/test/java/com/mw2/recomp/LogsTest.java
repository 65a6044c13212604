/*
 * Checks the launcher's log handling the way a user meets it. The uncaught-exception handler that
 * the application's onCreate installs saves one crash file per process, and the next home screen
 * start shows that crash. The crash report button summarises the latest run in game.log. The
 * report dialog's neutral button opens a list: the first row shares the logs through a
 * FileProvider, and the second copies a report that decodes the game process's native tombstone.
 * field, varint and concat build the protobuf bytes for that tombstone by hand.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;

import core.DebugLog;

/** Issue 13 (J21): the crash dialog, the log report, and sharing or copying it. */
public class LogsTest extends Screens {
    /** The home screen as the launcher starts it, once its start-up threads are done. */
    private MainActivity start() throws InterruptedException {
        MainActivity activity = startMain().get();
        join("update-check");
        return activity;
    }

    private void pickRow(int row) {
        // The row is clicked with a null view, and idle() runs before the caller reads the result.
        dialog().getListView().performItemClick(null, row, row);
        idle();
    }

    /** The text of the open text dialog (MainActivity.showTextDialog). */
    private static String shownText() {
        return scrolledText().getText().toString();
    }

    private String clipboard() {
        // Reads the first item of the primary clip; it throws if nothing has been copied.
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void write(String name, String... lines) throws Exception {
        // Lines are joined with "\n" and no trailing newline, and the file goes into filesDir,
        // where the report looks for game.log.
        write(new File(app.getFilesDir(), name), String.join("\n", lines));
    }

    @Test
    public void crashRecordedByTheHandlerIsHandedOnAndShowsOnTheNextStart() throws Exception {
        // The launcher's process, then the game's (GameActivity's, ":game" in the manifest).
        for (String role : new String[]{"launcher", "game"}) {
            // Each pass sets the process name so the handler names its file by role: the bare
            // package for the launcher, and the package plus ":game" for the game.
            ShadowApplication.setProcessName(app.getPackageName() + (role.equals("game") ? ":game" : ""));
            Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
            Throwable[] handedOn = new Throwable[1];
            try {
                // The lambda records whatever the application's handler passes on, which proves
                // that handler chains to the default that was in place before it.
                Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
                // onCreate runs again so that its handler wraps the lambda just installed.
                app.onCreate();
                Thread crashing = new Thread(() -> {
                    throw new IllegalStateException("boom in the " + role);
                }, "worker");
                crashing.start();
                crashing.join();
            } finally {
                // Restored in finally so that a failed pass does not leave the lambda as the
                // JVM-wide handler.
                Thread.setDefaultUncaughtExceptionHandler(before);
            }
            assertEquals("boom in the " + role, handedOn[0].getMessage());
            // The handler writes last-crash-<role>.txt into filesDir.
            assertTrue(new File(app.getFilesDir(), "last-crash-" + role + ".txt").exists());
            start();
            AlertDialog crashDialog = dialog();
            assertTrue(message().contains("java.lang.IllegalStateException: boom in the " + role));

            // OK drops the crash, so the next start shows none.
            press(DialogInterface.BUTTON_POSITIVE);
            assertFalse(new File(app.getFilesDir(), "last-crash-" + role + ".txt").exists());
            start();
            // assertSame shows the newest dialog is still the earlier crash dialog, so this start
            // showed no new one.
            assertSame(crashDialog, dialog());
        }
    }

    @Test
    public void logsButtonReportsTheLatestRunWithAddressesMasked() throws Exception {
        // Two runs are logged; only the part after the last "===== new run" line is reported, so
        // the "left over" line must not appear.
        write("game.log",
                "===== new run 2026-01-01 10:00:00",
                "[E] left over from the run before",
                "===== new run 2026-01-02 10:00:00",
                "[w] texture miss at 0xdeadbeef",
                "[w] texture miss at 0x8200cafe",
                "[E] shader failed at 0x10",
                "[i] level loaded",
                "---- guest fault at 0x82001234");
        MainActivity activity = start();
        activity.findViewById(R.id.crashReportButton).performClick();
        idle();
        String report = shownText();
        // The last "----" line is reported as the cause.
        assertTrue(report, report.contains("Cause:\n---- guest fault at 0x82001234\n"));
        // The summary counts [E] lines as errors and [w] lines as warnings, masks each hex number
        // to "0x…" and merges equal masked lines with "×2".
        assertTrue(report, report.contains("1 errors, 2 warnings before the end\n"
                + "[w] texture miss at 0x…  ×2\n[E] shader failed at 0x…\n"));
        assertTrue(report, report.contains("Last lines:\n"));
        // Among the last lines only the repeated pair is merged and masked; the single shader line
        // keeps 0x10, and 0xdeadbeef appears nowhere.
        assertTrue(report, report.contains("[w] texture miss at 0x…  ×2\n[E] shader failed at 0x10\n[i] level loaded\n"));
        assertFalse(report, report.contains("0xdeadbeef"));
        assertFalse(report, report.contains("left over"));

        // The negative button copies exactly the text that was shown.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(report, clipboard());
    }

    @Test
    public void withoutAGameLogTheReportReadsTheLauncherLog() throws Exception {
        MainActivity activity = start();
        // No game.log exists, so the report falls back to launcher.log, where DebugLog.log wrote
        // this line after a prefix that ends in a space.
        DebugLog.log(app, "driver: the system driver");
        activity.findViewById(R.id.crashReportButton).performClick();
        idle();
        assertTrue(shownText(), shownText().contains(" driver: the system driver\n"));
    }

    @Test
    public void reportAProblemSharesTheLogsThroughTheFileProvider() throws Exception {
        write("game.log", "===== new run 2026-01-02 10:00:00", "[E] shader failed at 0x10");
        // This version name has to show up in the shared file's name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.4.2";
        MainActivity activity = start();
        activity.findViewById(R.id.reportButton).performClick();
        idle();
        // Neutral opens the list, and row 0 shares the logs.
        press(DialogInterface.BUTTON_NEUTRAL);
        pickRow(0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is that of the logs FileProvider.
        assertEquals("com.mw2.recomp.logs", uri.getAuthority());
        File[] shared = new File(app.getCacheDir(), "shared-logs").listFiles();
        assertEquals(1, shared.length);
        // The name is mw2-log-, then the version, then a group of eight digits and a group of
        // four.
        assertTrue(shared[0].getName(), shared[0].getName().matches("mw2-log-1\\.4\\.2-\\d{8}-\\d{4}\\.txt"));
        assertEquals(shared[0].getName(), uri.getLastPathSegment());
        String text = read(shared[0]);
        // Each log is included under a "===== name =====" banner.
        assertTrue(text, text.contains("===== game.log =====\n===== new run 2026-01-02 10:00:00\n[E] shader failed at 0x10"));
        assertTrue(text, text.contains("===== launcher.log ====="));
    }

    /** One protobuf field: a varint (Long), a string or a message (byte[]). */
    private static byte[] field(int number, Object value) {
        // The key is number << 3 with wire type 0 for a varint or 2 for length-delimited bytes.
        // Any type other than String or byte[], an Integer included, leaves bytes null and then
        // fails the (Long) cast, which is why every number here carries L. Example: field(6,
        // 4321L) gives key 48, then 0xE1 0x21.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8)
                : value instanceof byte[] ? (byte[]) value : null;
        varint(out, (number << 3) | (bytes == null ? 0 : 2));
        if (bytes == null) {
            varint(out, (Long) value);
        } else {
            varint(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /**
     * Writes a base-128 varint, low seven bits first, with 0x80 set on every byte but the last.
     * 4321 is 0x10E1: its low bits 0x61 go out as 0xE1, then 4321 >>> 7 = 33 goes out as 0x21. The
     * unsigned shift makes a negative value end after ten bytes instead of looping forever.
     */
    private static void varint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    /**
     * Joins fields that are already encoded; wrapping the result in field(n, bytes) turns it into
     * a nested message.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Test
    public void reportTellsHowTheGameEndedFromItsTombstone() throws Exception {
        // Android's tombstone of the game process's native crash (tombstone.proto).
        byte[] tombstone = concat(
                field(6, 4321L),
                field(10, concat(field(1, 11L), field(2, "SIGSEGV"), field(3, 1L), field(4, "SEGV_MAPERR"),
                        field(8, 1L), field(9, 0x10L))),
                field(15, concat(field(1, "null pointer dereference"))),
                field(16, concat(field(1, 1000L), field(2, concat(field(1, 1000L), field(2, "main"))))),
                field(16, concat(field(1, 4321L), field(2, concat(field(1, 4321L), field(2, "GameThread"),
                        field(4, concat(field(1, 0x4a1c0L), field(4, "Render::draw"), field(5, 16L),
                                field(6, "/data/app/lib/arm64/libgame.so"))))))));
        // Registers an exit record for the ":game" process whose trace stream is the tombstone
        // bytes; the expected report shows status 11, the signal and code names, the cause and the
        // backtrace of thread 4321.
        shadowOf(app.getSystemService(ActivityManager.class)).addApplicationExitInfo(
                ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                        .setProcessName("com.mw2.recomp:game").setReason(5).setStatus(11).setTimestamp(1_700_000_000_000L)
                        .setTraceInputStream(new ByteArrayInputStream(tombstone)).build());
        MainActivity activity = start();
        activity.findViewById(R.id.reportButton).performClick();
        idle();
        press(DialogInterface.BUTTON_NEUTRAL);
        // Row 1 copies the report to the clipboard.
        pickRow(1);
        // The pc is printed as 16 zero-padded hex digits, and the function is followed by its
        // offset, +16.
        assertTrue(clipboard(), clipboard().contains("com.mw2.recomp:game: native crash (status 11)\n"
                + "    signal 11 (SIGSEGV), code 1 (SEGV_MAPERR), fault addr 0x10\n"
                + "    Cause: null pointer dereference\n"
                + "    backtrace of thread 4321 (GameThread):\n"
                + "      #00 pc 000000000004a1c0  /data/app/lib/arm64/libgame.so (Render::draw+16)\n"));
    }
}
