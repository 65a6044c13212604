/*
 * Build screen that checks whether a toolchain matching the build kit is present and starts builds
 * on background threads. onResume refreshes installer and toolchain state, starts a loader thread
 * unless a build is busy, and posts a PollingTask to the main-thread handler; onPause removes that
 * task, so polling runs only while the screen is in front. runBuild marks the screen busy before
 * it hands the action to a BackgroundJob thread. onBuildFinished, called by the poller, refreshes
 * state and reloads. The build kit is loaded lazily once and shared by refreshState and
 * openDownloadUrl.
 */
package com.mw2.recomp;

import app.ops.BuildState;

import app.tasks.PollingTask;

import R.BackgroundJob;
import R.BuildKitLoader;
import core.ClickHandler;
import R.ContentManager;
import R.RecompilerManifest;
import R.ToolchainConfig;
import R.GameInstaller;
import core.ResultHandler;

import kotlin.Lazy;

import kotlin.collections.CollectionsKt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.concurrent.ThreadsKt;

public final class BuildActivity extends AppCompatActivity {
    /** Read by the build screen's helpers before they use the screen; they hold no setting. */
    public static int REQUEST_CODE;
    public static int DEFAULT_FLAGS;
    public static int defaultFlags;
    /**
     * Main-looper handler, so pollTask always runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Button pickButton;
    public Button browseButton;
    public Button beginButton;
    public TextView statusText;
    public ProgressBar progress;
    public TextView summaryText;
    public TextView hintText;
    /**
     * Set by runBuild before its thread starts; volatile so the value is seen consistently by the
     * main thread and the worker threads.
     */
    public volatile boolean busy;
    public boolean checking;
    public boolean pendingResume;
    /** Whether a build was running at the poller's last tick (PollingTask kind 1). */
    public boolean wasRunning;

    /**
     * Created on the first getValue call from BuildKitLoader kind 0, and cast to
     * RecompilerManifest wherever it is read.
     */
    public final Lazy toolchainChecker = kotlin.LazyKt.lazy(new BuildKitLoader(this, 0));
    /**
     * Starts as an empty list until refreshState replaces it with
     * ContentManager.executablesInPlace.
     */
    public Object toolchainInfo = CollectionsKt.emptyList();
    /**
     * Holds the loaded toolchain only when the build kit's matchesInstall accepts it, otherwise
     * null.
     */
    public ToolchainConfig selectedToolchain;
    public boolean toolchainInstalled;
    public boolean canBuild;
    public BuildState state;
    /**
     * All three launchers are registered while the activity is constructed, because
     * registerForActivityResult must be called before the activity starts. Results go to
     * ResultHandler kinds 0, 1 and 2.
     */
    public final ActivityResultLauncher pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(this, 0));
    public final ActivityResultLauncher browseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(this, 1));
    public final ActivityResultLauncher beginLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ResultHandler(this, 2));
    public final PollingTask pollTask = new PollingTask(1, this);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_build_executable);
        setTitle(getString(R.string.build_title));
        state = new BuildState(this, 12);
        statusText = findViewById(R.id.build_status);
        pickButton = findViewById(R.id.build_pick);
        browseButton = findViewById(R.id.build_browse);
        beginButton = findViewById(R.id.build_begin);
        progress = findViewById(R.id.progress);
        summaryText = findViewById(R.id.toolchain_summary);
        hintText = findViewById(R.id.build_hint);
        // Each button must exist in the layout. A missing one throws with the property name, and
        // listeners are attached in the order pick, browse, begin.
        Button button = pickButton;
        if (button != null) {
            button.setOnClickListener(new ClickHandler(this, 0));
            button = browseButton;
            if (button != null) {
                button.setOnClickListener(new ClickHandler(this, 1));
                button = beginButton;
                if (button != null) {
                    button.setOnClickListener(new ClickHandler(this, 2));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("begin");
                throw null;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("browse");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("pick");
            throw null;
        }
    }

    @Override
    public final void onPause() {
        // Stops the polling loop; onResume posts it again.
        this.handler.removeCallbacks(this.pollTask);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Installer data is refreshed before refreshState reads GameInstaller.loadToolchain.
        GameInstaller.refresh(this);
        refreshState();
        if (!this.busy) {
            // Loads off the main thread. It is skipped while a build started by runBuild still
            // marks the screen busy.
            ThreadsKt.thread(true, false, null, "build-executables", -1, new BuildKitLoader(this, 1));
        }
        // A plain post, not a delayed one, so the first poll runs as soon as the main thread is
        // free.
        this.handler.post(this.pollTask);
    }

    public final void refreshState() {
        ToolchainConfig info = GameInstaller.loadToolchain(this);
        // A toolchain counts only when it loads and the build kit accepts it; otherwise
        // selectedToolchain is cleared.
        if (info != null && ((RecompilerManifest) this.toolchainChecker.getValue()).matchesInstall(info)) {
            this.selectedToolchain = info;
        } else {
            this.selectedToolchain = null;
        }
        // Only look for the separate toolchain app when no usable toolchain was found.
        boolean installed = false;
        if (this.selectedToolchain == null) {
            try {
                // getApplicationInfo throws NameNotFoundException when the package is absent,
                // which leaves installed false.
                getPackageManager().getApplicationInfo("com.recomp.toolchain", 0);
                installed = true;
            } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {
            }
        }
        // When a usable toolchain was selected, this stays false even if the toolchain app is
        // installed.
        this.toolchainInstalled = installed;
        ContentManager contentManager = ContentManager.INSTANCE;
        this.toolchainInfo = contentManager.executablesInPlace(this);
        this.canBuild = contentManager.canBuild(this);
    }

    /**
     * Opens the page the build kit names for downloading its build tools (the other kind of
     * R.BuildDialogClickListener).
     */
    public final void openDownloadUrl() {
        RecompilerManifest kit = (RecompilerManifest) this.toolchainChecker.getValue();
        startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(kit.downloadUrl)));
    }

    /** Called by the poller when a running build ends: what is built and what is missing changed. */
    public final void onBuildFinished() {
        refreshState();
        ThreadsKt.thread(true, false, null, "build-executables", -1, new BuildKitLoader(this, 1));
    }

    public final void runBuild(String string, Function0 action) {
        // busy is set before the thread starts, so an onResume that runs during the build skips
        // the loader thread.
        this.busy = true;
        // BackgroundJob kind 0 receives the action, this screen and the given string.
        ThreadsKt.thread(true, false, null, "build-executables", -1, new BackgroundJob(action, this, string, 0));
    }
}
