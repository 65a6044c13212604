/*
 * DLC screen that lists imported packages, lets the user add more from a folder or from files, and
 * shows one status text built from package, launch-mode and build state. refreshList does most of
 * the work: onCreate and onResume call it, and it rebuilds the status text and the list adapter.
 * While a build is wanted or running it reposts refreshTask every 2000 ms, and onPause removes
 * that post. startAddDlc disables the add buttons, shows the progress bar and runs the copy action
 * on an "add-dlc" thread.
 */
package com.mw2.recomp;

import app.launcher.task.ProcPaths;

import app.tasks.PollingTask;

import core.ActivityCallback;
import core.ClickListener;
import R.ContentManager;
import core.GameVariant;
import R.SortKeyComparator;
import R.GameInstaller;
import R.ItemLongClickListener;
import R.LaunchMode;
import R.NamedFlag;
import R.PackageInfo;
import R.PackageLister;
import R.PendingFile;
import R.GameBuilder;
import R.GameStatus;
import core.PerfHealthAction;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.concurrent.ThreadsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class DlcActivity extends AppCompatActivity {
    /** Read by the poller before it uses the screen; it holds no setting. */
    public static int REQUEST_CODE;
    /**
     * refreshList removes any pending refreshTask before it posts one, so at most one post from it
     * is queued.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PollingTask refreshTask = new PollingTask(2, this);
    /**
     * Volatile, so writes from onDestroy and startAddDlc on the main thread are visible to other
     * threads.
     */
    public volatile boolean destroyed;
    public ListView dlcList;
    public TextView statusText;
    public ProgressBar progressBar;
    public Button addFolderButton;
    public Button addFilesButton;
    public Button buildButton;
    /**
     * PendingFile entries from PackageLister.loadPackages. The list is empty until the first
     * refreshList.
     */
    public List dlcItems = CollectionsKt.emptyList();

    /**
     * The folder and file pickers use ActivityCallback kinds 2 and 3; formatSkippedNames uses kind
     * 0 of the same class.
     */
    public final ActivityResultLauncher pickFolderLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityCallback(this, 2));
    public final ActivityResultLauncher pickFilesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityCallback(this, 3));

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dlc);
        setTitle(getString(R.string.dlc_title));
        statusText = findViewById(R.id.status);
        dlcList = findViewById(R.id.dlc_list);
        progressBar = findViewById(R.id.dlc_progress);
        addFolderButton = findViewById(R.id.dlc_add_folder);
        addFilesButton = findViewById(R.id.dlc_add_files);
        Button button = findViewById(R.id.dlc_build);
        buildButton = button;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("build");
            throw null;
        }
        button.setOnClickListener(new ClickListener(this, 0));
        ((TextView) findViewById(R.id.dlc_hint)).setText(
                getString(
                        PackageLister.mapsSupported ? R.string.dlc_hint_maps_description : R.string.dlc_hint_description,
                        PackageLister.folderName
                )
        );
        // Each missing view throws with the property name. refreshList runs only after every
        // listener is set, and it reads all of these views.
        Button addFolder = addFolderButton;
        if (addFolder != null) {
            addFolder.setOnClickListener(new ClickListener(this, 1));
            Button addFiles = addFilesButton;
            if (addFiles != null) {
                addFiles.setOnClickListener(new ClickListener(this, 2));
                ListView list = dlcList;
                if (list != null) {
                    list.setOnItemLongClickListener(new ItemLongClickListener(this, 0));
                    refreshList();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("list");
                throw null;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("addFiles");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("addFolder");
            throw null;
        }
    }

    @Override
    public final void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Cancels a pending refresh. onResume does not post it directly; refreshList posts it only
        // while a build is wanted or running.
        this.handler.removeCallbacks(this.refreshTask);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Installer data is refreshed before refreshList reads GameInstaller values such as
        // toolchainProblem.
        GameInstaller.refresh(this);
        refreshList();
    }

    public final void startAddDlc(Function0 action) {
        this.destroyed = false;
        Button folder = addFolderButton;
        if (folder != null) {
            folder.setEnabled(false);
            folder = addFilesButton;
            if (folder != null) {
                folder.setEnabled(false);
                ProgressBar bar = progressBar;
                if (bar != null) {
                    // Progress restarts at 0 and becomes visible (0 is View.VISIBLE). While the
                    // bar is visible, refreshList shows only the copying text.
                    bar.setProgress(0);
                    bar = progressBar;
                    if (bar != null) {
                        bar.setVisibility(0);
                        TextView status = statusText;
                        if (status != null) {
                            status.setText(getString(R.string.dlc_copying));
                            // PerfHealthAction kind 6 wraps the action for the "add-dlc" thread,
                            // which starts at once and is not a daemon.
                            ThreadsKt.thread(true, false, null, "add-dlc", -1, new PerfHealthAction(this, 6, action));
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("progress");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("addFiles");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("addFolder");
        throw null;
    }

    /**
     * Returns an empty string when the list is empty or when missingCompatIds finds nothing.
     * Otherwise it returns a message naming each id that was found, with a blank-line separator.
     */
    public final String formatSkippedNames(List list) {
        String string = "";
        if (list.isEmpty()) {
            return string;
        }
        List skipped = PackageLister.missingCompatIds(list);
        if (skipped.isEmpty()) {
            return string;
        }
        // A limit of -1 joins every item, and ActivityCallback kind 0 turns each item into text.
        String joined = CollectionsKt.joinToString(skipped, ", ", "", "", -1, "...", new ActivityCallback(this, 0));
        String fmt = getString(R.string.dlc_skipped_names, joined);
        return ProcPaths.concatTwo("\n\n", fmt);
    }

    public final void refreshList() {
        // LaunchMode.initialize runs before any LaunchMode flag is read below.
        LaunchMode.initialize(this);
        List files = PackageLister.loadPackages(this);
        this.dlcItems = files;
        // Counts packages whose owner is not enabled. Every summary string except the empty and
        // copying texts receives this count.
        int disabledCount = 0;
        if (!files.isEmpty()) {
            Iterator it = files.iterator();
            while (it.hasNext()) {
                boolean enabled = ((PendingFile) it.next()).owner.enabled;
                if (!enabled) {
                    disabledCount++;
                    // throwCountOverflow stops the int count from wrapping negative past
                    // Integer.MAX_VALUE.
                    if (disabledCount < 0) {
                        CollectionsKt.throwCountOverflow();
                        throw null;
                    }
                }
            }
        }
        boolean xboxTitle = LaunchMode.buildable;
        boolean xboxContent = xboxTitle && ContentManager.INSTANCE.isReady(this);
        SharedPreferences sharedPreferences = getSharedPreferences("game-build", 0);
        // done needs a buildable title, ready content, and either the stored "wanted" flag or a
        // running build. Example: buildable true, ready true, wanted false, running true gives
        // done true, so the build button hides and polling continues.
        boolean done = xboxContent
                && (sharedPreferences.getBoolean("wanted", false) || GameBuilder.status.running);
        TextView txt = statusText;
        if (txt != null) {
            String status;
            if (progressBar != null) {
                // A visible bar means a copy is in progress, so the status shows only the copying
                // text.
                if (progressBar.getVisibility() == 0) {
                    status = getString(R.string.dlc_copying);
                } else {
                    String summary;
                    // The summary branches are tried in order and the first match wins: empty
                    // list, no map support, locked, done, stored error, buildable, missing,
                    // installed, and finally the text asking for DLC.
                    if (dlcItems.isEmpty()) {
                        summary = getString(R.string.dlc_empty_state);
                    } else if (!PackageLister.mapsSupported) {
                        // Without map support: if missions are off, the plain description is used;
                        // if they are on, the text depends on whether listMissions finds any.
                        int res = (!GameVariant.missionsEnabled
                                ? R.string.dlc_summary_description
                                : !PackageLister.listMissions(this).isEmpty()
                                        ? R.string.dlc_summary_level_scripts
                                        : R.string.dlc_summary_level_only);
                        summary = getString(res, disabledCount);
                    } else if (LaunchMode.locked) {
                        summary = getString(R.string.dlc_summary_maps_requires_dlc_0, disabledCount);
                    } else if (done) {
                        String toolchainLabel;
                        // A toolchain problem takes precedence over build progress in the ready
                        // text.
                        if (GameInstaller.toolchainProblem != null) {
                            toolchainLabel = getString(R.string.toolchain_missing_description);
                        } else {
                            ContentManager contentManager = ContentManager.INSTANCE;
                            toolchainLabel = GameStatus.getProgressText(this, GameBuilder.status);
                        }
                        summary = getString(R.string.dlc_summary_maps_ready, disabledCount, toolchainLabel);
                    } else {
                        // The stored error is read only when content is ready. Otherwise error is
                        // null and the failure text is skipped.
                        String error = xboxContent ? sharedPreferences.getString("error", "") : null;
                        if (error != null && error.length() > 0) {
                            // The error is read again for the message, and a null result falls
                            // back to an empty string.
                            String message = sharedPreferences.getString("error", "");
                            summary = getString(
                                    R.string.dlc_summary_maps_build_failed,
                                    disabledCount,
                                    message == null ? "" : message
                            );
                        } else if (LaunchMode.buildable) {
                            // When the title is buildable but no build is wanted and no error is
                            // stored, the summary says the build is waiting.
                            summary = getString(
                                    R.string.dlc_summary_maps_preparing_title,
                                    disabledCount,
                                    getString(R.string.status_waiting)
                            );
                        } else if (LaunchMode.missing) {
                            summary = getString(R.string.dlc_summary_maps_requires_dlc_1, disabledCount);
                        } else if (!((Collection) LaunchMode.installed).isEmpty()) {
                            summary = getString(R.string.dlc_summary_maps_installed, disabledCount);
                        } else {
                            summary = getString(R.string.dlc_summary_maps_requires_dlc_1, disabledCount);
                        }
                    }
                    // The final status is the summary, then the skipped-names paragraph, then the
                    // disabled and conflict paragraph. Each extra part is empty when it has
                    // nothing to report.
                    String skipped = formatSkippedNames(dlcItems);
                    int gameId = PackageLister.gameId;
                    ArrayList disabledLines = new ArrayList();
                    // Maps a lower-cased .id file name to the name and priority of the package
                    // that currently holds it.
                    HashMap entries = new HashMap();
                    // Collect unusable packages and packages whose .id file clashes with another one;
                    // on a clash the package with the higher priority is kept.
                    for (File file : (Iterable<File>) CollectionsKt.sortedWith(
                            PackageLister.listPackageFiles(this),
                            new SortKeyComparator(9)
                    )) {
                        // Files are visited in SortKeyComparator order, which decides the winner
                        // when priorities are equal. A non-null header status marks the package
                        // unusable; its description is listed and it takes no part in the id
                        // check.
                        PackageInfo header = PackageLister.readPackageHeader(file);
                        if (header.status != null) {
                            String name = file.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                            disabledLines.add(PackageLister.describeStatus(this, name, header));
                            continue;
                        }
                        // Ignored packages are skipped without any line in the status.
                        if (header.ignored) {
                            continue;
                        }
                        // Takes the first file name that ends in .id, ignoring case. Packages
                        // without one are never checked for clashes.
                        Iterator idIt = GameInstaller.listFileNames(file).iterator();
                        String idName;
                        do {
                            if (!idIt.hasNext()) {
                                idName = null;
                                break;
                            }
                            Object next = idIt.next();
                            if (StringsKt.endsWith((String) next, ".id", true)) {
                                idName = (String) next;
                                break;
                            }
                        } while (true);
                        if (idName != null) {
                            // Locale.ROOT keeps the key independent of the device language, so
                            // "A.ID" and "a.id" clash.
                            String lowerCase = idName.toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                            Pair entry = (Pair) entries.get(lowerCase);
                            String name = header.name;
                            int order = header.priority;
                            // On a clash, the name that loses is listed. If the held priority is 5
                            // and the new one is 7, the held name is listed and replaced. If the
                            // new priority is 5 and the held one is 7, or the two are equal, the
                            // new name is listed and the held entry is kept.
                            if (entry != null) {
                                disabledLines.add(getString(
                                        R.string.dlc_header_name_conflict,
                                        order > ((Number) entry.getSecond()).intValue() ? (String) entry.getFirst() : name
                                ));
                            }
                            if (entry == null || order > ((Number) entry.getSecond()).intValue()) {
                                entries.put(lowerCase, new Pair(name, Integer.valueOf(order)));
                            }
                        }
                    }
                    // The disabled block begins with a blank line, so it forms its own paragraph.
                    String disabledSummary = disabledLines.isEmpty()
                            ? ""
                            : "\n\n" + CollectionsKt.joinToString(disabledLines, "\n", "", "", -1, "...", null);
                    status = ProcPaths.concat(summary, skipped, disabledSummary);
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("progress");
                throw null;
            }
            txt.setText(status);
            Button build = buildButton;
            if (build != null) {
                // The build button shows only when content is ready and done is false; 0 is
                // View.VISIBLE.
                build.setVisibility((!xboxContent || done) ? android.view.View.GONE : 0);
                // Any earlier post is removed first, so repeated calls never stack posts. While
                // done holds, refreshTask is posted again after 2000 ms.
                this.handler.removeCallbacks(this.refreshTask);
                if (done) {
                    this.handler.postDelayed(this.refreshTask, 2000);
                }
                ListView list = dlcList;
                if (list != null) {
                    List files3 = dlcItems;
                    // The row list is presized to the item count.
                    List pairs = new ArrayList(CollectionsKt.collectionSizeOrDefault(files3, 10));
                    Iterator it2 = files3.iterator();
                    while (it2.hasNext()) {
                        PendingFile item = (PendingFile) it2.next();
                        NamedFlag owner = item.owner;
                        // Enabled and disabled packages use different row texts.
                        int row = owner.enabled ? R.string.dlc_row_enabled_size : R.string.dlc_row_disabled_size;
                        // Size is shown in decimal gigabytes: a file of 2,500,000,000 bytes gives
                        // 2.5.
                        double sizeGb = (double) item.file.length() / (double) 1000000000;
                        pairs.add(getString(row, owner.name, sizeGb));
                    }
                    // Each call sets a new adapter built from the fresh rows.
                    list.setAdapter(new ArrayAdapter(
                            this,
                            android.R.layout.simple_list_item_1,
                            pairs
                    ));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("list");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("build");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("status");
            throw null;
        }
    }
}
