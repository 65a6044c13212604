/*
 * Drives the app's own update in Robolectric, from the launch check to the package installer. Each
 * test writes releases as folders under a temporary directory, a ReleasesServer serves that root,
 * and the GitHub hosts are routed to its port, so the check that startMain begins reads these
 * releases. start() joins "update-check" before any assertion on the changelog dialog. No download
 * really runs: a test fills the request's destination itself, sets its status and sends the
 * completion broadcast, then reads which Intent the activity started next. The installed version
 * code is fixed at 100, so notes with 101 mean newer and 100 means equal.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import standin.ReleasesServer;
import standin.StandInUrls;

/** Issue 14 (J22): the app's own update, from the releases server to the package installer. */
public class UpdateTest extends Screens {
    /**
     * A fresh folder per test; release() makes one subfolder per tag under its root, and setup
     * hands that root to the server.
     */
    @Rule
    public TemporaryFolder releases = new TemporaryFolder();

    @Before
    public void releasesServer() throws Exception {
        // The installed app is version code 100; the user lets it install packages.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(100);
        // Granted by default so the positive button downloads at once; the permission test turns
        // it off before its own start.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ReleasesServer server = serve(new ReleasesServer(releases.getRoot()));
        // Both hosts go to the one server: the API host and the download host, whose asset URL the
        // first test opens with URL.openStream.
        StandInUrls.route("api.github.com", server.port());
        StandInUrls.route("github.com", server.port());
    }

    /** A release on the server: its notes and its assets. */
    private void release(String tag, String notes, String... assets) throws Exception {
        // newFolder throws when the folder already exists, so a tag can be released only once per
        // test.
        File dir = releases.newFolder(tag);
        write(new File(dir, "notes.md"), notes);
        for (String asset : assets) {
            // Every asset holds the same text, so the first test can check the downloaded file as
            // "apk of " plus the tag.
            write(new File(dir, asset), "apk of " + tag);
        }
    }

    private ActivityController<MainActivity> start() throws InterruptedException {
        ActivityController<MainActivity> controller = startMain();
        // Joins the check that the launch began, so callers see its dialog, or its absence,
        // already settled.
        join("update-check");
        return controller;
    }

    @Test
    public void newerReleaseShowsItsNotesThenInstallDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        // The notes give 101, one above the installed 100, so this release is newer; of its two
        // assets only the tu0 one is expected to be requested.
        release("v1.2.0", "## Changes\n- faster menus\n- a crash in the lobby is fixed\n\nAPK versionCode: 101\n",
                "mw2-recomp-tu0.apk", "mw2-recomp-tu6.apk");
        MainActivity activity = start().get();
        assertEquals("Update v1.2.0", title());
        // endsWith, since the shown notes begin with a version-code line; the "## " heading and "-
        // " bullet markers are gone from the text.
        assertTrue(notes().endsWith("Changes\nfaster menus\na crash in the lobby is fixed\n"));

        press(DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // Exactly one request: the tu6 asset is not downloaded.
        assertEquals(1, shadowDownloads.getRequestCount());
        long id = activity.getDownloadId();
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        assertEquals(Uri.parse("https://github.com/example-user/aw-recomp/releases/download/v1.2.0/mw2-recomp-tu0.apk"),
                shadowOf(request).getUri());

        // The system downloads the file and reports it done.
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The shadow only records the request, so the test writes the file at its destination
        // itself, fetching the asset through the routed URL.
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(apk.toPath(), in.readAllBytes());
        }
        // SUCCESSFUL with this id must lead to the installer intent; the failure test sends the
        // same broadcast after STATUS_FAILED.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The broadcast has to be handled before the next started activity is read.
        idle();

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is the DownloadManager's URI for the file, not its path, so the installer needs
        // the read grant checked next.
        assertEquals(downloads.getUriForDownloadedFile(id), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("apk of v1.2.0", read(apk));
    }

    @Test
    public void withNoNewerReleaseOnlyTheUpdatesButtonSaysSo() throws Exception {
        // Version code 100 equals the installed one, so the launch check shows no dialog; only the
        // manual check says there is no update.
        release("v1.1.0", "APK versionCode: 100\n", "mw2-recomp-tu0.apk");
        MainActivity activity = start().get();
        assertNull(ShadowDialog.getLatestDialog());
        activity.updatesButton.performClick();
        // The button begins another check, so it is joined again.
        join("update-check");
        assertEquals("No update found.", title());
    }

    @Test
    public void ignoredReleaseIsRememberedAndTheNextCheckStaysQuiet() throws Exception {
        release("v1.2.0", "APK versionCode: 101\n", "mw2-recomp-tu0.apk");
        MainActivity activity = start().get();
        AlertDialog changelog = dialog();
        // The negative button ignores the release, and its tag is stored under seenUpdateTag.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("v1.2.0", activity.prefs.getPrefs().getString("seenUpdateTag", ""));

        // A second launch with the same release: the latest dialog is still the first changelog,
        // so nothing new was shown.
        start();
        assertSame(changelog, dialog());
    }

    @Test
    public void unreachableServerEndsInTheFallbackMessage() throws Exception {
        // With no routes the server cannot be reached; the launch stays silent and the button
        // gives the same message as having no update.
        StandInUrls.clear();
        MainActivity activity = start().get();
        assertNull(ShadowDialog.getLatestDialog());
        activity.updatesButton.performClick();
        join("update-check");
        assertEquals("No update found.", title());
    }

    @Test
    public void failedDownloadOffersTheDownloadPage() throws Exception {
        release("v1.2.0", "APK versionCode: 101\n", "mw2-recomp-tu0.apk");
        MainActivity activity = start().get();
        press(DialogInterface.BUTTON_POSITIVE);
        long id = activity.getDownloadId();
        // The request is marked failed and no file is written.
        shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();

        assertEquals("The update could not be installed.", message());
        // The positive button of the failure dialog must open the download page.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://downloads.example/releases"), page.getData());
    }

    @Test
    public void installWithoutPermissionAsksForItThenDownloadsOnReturn() throws Exception {
        // Withdrawn before start, so the positive button cannot download yet.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        release("v1.2.0", "APK versionCode: 101\n", "mw2-recomp-tu0.apk");
        ActivityController<MainActivity> home = start();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals(Uri.parse("package:com.mw2.recomp"), settings.getData());
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // Nothing is requested until the permission is granted.
        assertEquals(0, downloads.getRequestCount());

        // The player allows installs and comes back.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // pause().resume() imitates coming back from settings; the resume must begin the pending
        // download of the same asset.
        home.pause().resume();
        assertEquals(Uri.parse("https://github.com/example-user/aw-recomp/releases/download/v1.2.0/mw2-recomp-tu0.apk"),
                shadowOf(downloads.getRequest(home.get().getDownloadId())).getUri());
    }

    @Test
    public void theNewestPublishedReleaseWithThisBuildsApkIsTheOneChecked() throws Exception {
        // Newest first: a draft, a release with only the title update 6 build, then one whose
        // notes give no version code (its tag does: 1.5.0 is 10500).
        release("v3.0.0", "APK versionCode: 300\n", "mw2-recomp-tu0.apk");
        // An empty file named draft marks v3.0.0 as a draft on the server, so it is passed over.
        Files.write(new File(releases.getRoot(), "v3.0.0/draft").toPath(), new byte[0]);
        // Has only the tu6 asset, so it is passed over as well.
        release("v2.0.0", "APK versionCode: 200\n", "mw2-recomp-tu6.apk");
        release("v1.5.0", "Small fixes.\n", "mw2-recomp-tu0.apk");
        start();
        assertEquals("Update v1.5.0", title());
        // The shown notes begin with the installed and the new version code joined by an arrow.
        assertTrue(notes().startsWith("Version code 100 \u2192 10500\n"));
    }

    @Test
    public void changelogRendersTheMarkdownOfTheNotes() throws Exception {
        // CRLF line ends, a run of blank lines, bold, a link, a nested item and a "---" rule; the
        // version-code line is left out of the rendered text.
        release("v1.2.0", "# Release 1.2\r\n\r\n\r\nHighlights\r\n- **Faster** menus ([notes](https://example.invalid/n))\r\n"
                + "  - nested item\r\n---\r\n\r\nSome fixes landed.\r\n- a crash in the lobby\r\nAPK versionCode: 101\r\n\r\n",
                "mw2-recomp-tu0.apk");
        start();
        Spanned notes = (Spanned) scrolledText().getText();
        // Markers are gone, the link keeps only its text, and both the triple blank lines and the
        // rule with its blank line become one empty line.
        assertEquals("Version code 100 \u2192 101\n\nRelease 1.2\n\nHighlights\nFaster menus (notes)\nnested item\n\n"
                + "Some fixes landed.\na crash in the lobby\n", notes.toString());
        // The heading and the plain line before the list are bold; all three list items are
        // bulleted, the nested one also gets a margin, and only the two empty separator lines are
        // resized.
        assertEquals(List.of("Release 1.2\n", "Highlights\n"), spanned(notes, StyleSpan.class));
        assertEquals(List.of("Faster menus (notes)\n", "nested item\n", "a crash in the lobby\n"), spanned(notes, BulletSpan.class));
        assertEquals(List.of("nested item\n"), spanned(notes, LeadingMarginSpan.Standard.class));
        assertEquals(List.of("\n", "\n"), spanned(notes, RelativeSizeSpan.class));
    }

    private static String notes() {
        // The changelog's scrolled text as a plain string, without spans.
        return scrolledText().getText().toString();
    }

    /** The text under each span of the kind, in order. */
    private static List<String> spanned(Spanned text, Class<?> kind) {
        List<String> parts = new ArrayList<>();
        // The lists are compared in the order getSpans returns them, which the tests expect to
        // match the text.
        for (Object span : text.getSpans(0, text.length(), kind)) {
            parts.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        return parts;
    }
}
