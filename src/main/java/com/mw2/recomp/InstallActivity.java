/*
 * Lets the user choose a game image, install content or a folder, and installs it into the app's
 * "game" folder on a worker thread. Each chosen path passes through setSourcePath, which sorts it
 * into sourcePath or installDirPath and refreshes the label, the copy/link radios and the Begin
 * button. Picked documents go through handlePickedUri first, which either uses their file path or
 * offers to import a copy. startInstall checks free space for copies and then calls launchInstall,
 * which sets installing, posts progressTicker to mainHandler and starts an InstallJob thread.
 * onInstallDirChosen saves the installed folder, clears the import folder unless a saved image
 * lies in it, and leads to showInstallPrompt. onDestroy stops the main-thread posts, closes
 * activeStream, unregisters the receiver and cancels a running native install.
 */
package com.mw2.recomp;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AlertDialog;

import R.ActivityResultHandler;
import R.GamePrefs;
import core.BackPressCallback;
import R.BackgroundJob;
import core.ButtonClickListener;
import R.ContentManager;
import core.DialogCallback;
import R.DialogActionListener;
import R.DownloadReceiver;
import core.DriverCallback;
import R.DriverCatalog;
import R.GameInstaller;
import R.GameBuilder;
import core.GameVariant;
import R.ImportConfirmListener;
import R.InstallConfirmListener;
import core.InstallJob;
import R.InstallKind;
import R.LaunchMode;
import core.PathChecks;

import androidx.appcompat.app.AppCompatActivity;

import app.tasks.PollingTask;

import app.launcher.AppUtils;
import app.launcher.task.ProcPaths;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Screen that picks a game source and installs it on a worker thread. */
public final class InstallActivity extends AppCompatActivity {

    /**
     * All three alias constants on the next line share this value of zero.
     */
    public static final int UNSET_CODE = 0;
    /** Other names the helpers read to initialise this class. */
    public static final int REQUEST_CODE = UNSET_CODE, FLAGS = UNSET_CODE, classInitMarker = UNSET_CODE;

    /**
     * Bound in onCreate, so every method that touches these views must run after it and on the
     * main thread.
     */
    public TextView sourceText;
    public ProgressBar progress;
    public TextView progressText;
    public Button begin, choose, pick, cancel;
    public RadioButton linkMode, copyMode;
    public TextView modeNote;
    /** Whether the current install links the source files instead of copying them. */
    public boolean byLink;
    /**
     * Read by onInstallDirChosen: a positive value after a linked install opens the keep-or-delete
     * prompt instead of the result dialog.
     */
    public long importedBytes;
    /** True while an install or patch worker is running. */
    public volatile boolean installing;
    /** Cleared in {@link #onDestroy()}. */
    public volatile boolean alive;
    /** Stream currently read by a worker; closed in {@link #onDestroy()}. */
    public volatile InputStream activeStream;
    public File importTarget;
    /**
     * Created in onCreate; it holds the "installByCopy" flag, the saved disc images and the game
     * directory.
     */
    public GamePrefs prefs;

    /**
     * Bound to the main looper, so worker threads can post UI updates through it; onDestroy drops
     * everything still queued.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Selected game image or game folder; empty until one is chosen. */
    public String sourcePath = "";
    /** Selected install content; empty until one is chosen. */
    public String installDirPath = "";
    /**
     * Starts as an empty list and is replaced by launchInstall with the exact list handed to the
     * worker.
     */
    public Object pendingSources = CollectionsKt.emptyList();
    public long downloadId = -1L;
    /** The game folder a downloaded title update is for, until the download completes. */
    public File pendingFile;
    public final long[] progressSample = new long[2];

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity is started; handler index 0 keeps this picker's results apart from the folder
     * picker's index 1.
     */
    public final ActivityResultLauncher filePicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 0));

    public final ActivityResultLauncher folderPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 1));

    /**
     * Posted to mainHandler by launchInstall when a worker starts.
     */
    public final PollingTask progressTicker = new PollingTask(5, this);
    /**
     * Registered in onCreate for DOWNLOAD_COMPLETE broadcasts and unregistered in onDestroy.
     */
    public final DownloadReceiver downloadReceiver = new DownloadReceiver(0, this);

    /**
     * A content URI never counts as a directory, even if a local file with the same text exists.
     */
    public static boolean isDirectoryPath(String path) {
        return !GameInstaller.isContentUri(path) && new File(path).isDirectory();
    }

    /**
     * Any Throwable from the native check, including a link error, is reported as not installed.
     */
    public static boolean isGameInstalled(File gameDir) {
        try {
            return NativeBridge.INSTANCE.isLoaded()
                    && NativeBridge.INSTANCE.nativeGameInstalled(gameDir.getAbsolutePath());
        } catch (Throwable ignored) {
            return false;
        }
    }

    public final void startInstall() {
        // Does nothing while the native library is missing or a worker is already running, so a
        // second tap cannot start a second install.
        if (NativeBridge.INSTANCE.isLoaded() && !installing) {
            File gameDir = getGameDir();
            // StatFs below needs an existing path, so the folder is created first.
            gameDir.mkdirs();
            // A disabled link radio (folder sources) forces copy mode whatever its checked state.
            boolean byLink = linkMode.isEnabled() && linkMode.isChecked();
            // The mode is only remembered while the user could choose it.
            if (linkMode.isEnabled()) AppUtils.putBoolean(prefs, "installByCopy", !byLink);
            // 7516192768 is 7 × 1073741824, i.e. 7 GiB; with 5 GiB free in copy mode the dialog
            // appears, while link mode skips the check entirely.
            long free = new StatFs(gameDir.getAbsolutePath()).getAvailableBytes();
            // A copy with less than 7 GiB free asks for confirmation first.
            if (!byLink && free < 7516192768L) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.install_title);
                String lowSpace = getString(R.string.install_low_space,
                        Formatter.formatFileSize(this, free));
                dialog.setMessage(lowSpace);
                dialog.setNegativeButton(R.string.dialog_cancel, null);
                // The listener carries the same folder and mode, so a confirmed install runs with
                // the values checked here.
                dialog.setPositiveButton(R.string.install_anyway,
                        new InstallConfirmListener(this, gameDir, byLink));
                dialog.show();
                // Returns so nothing starts until the user confirms.
                return;
            }
            launchInstall(gameDir, byLink);
        }
    }

    /** The game variant named by the "title" extra, else a default from the known list. */
    public final GameVariant resolveGameVariant() {
        // A missing extra is null and never equals a name, so it falls through to the default;
        // first() throws if the variant list is empty.
        String chosenTitle = getIntent().getStringExtra("title");
        GameVariant selected = null;
        for (GameVariant candidate : GameVariant.variants) {
            if (candidate.name().equals(chosenTitle)) { selected = candidate; break; }
        }
        return selected != null ? selected : (GameVariant) CollectionsKt.first(GameVariant.variants);
    }

    /** Record one selected source (game image file, install content, or folder) and refresh the screen. */
    public final void setSourcePath(String path) {
        // Folders are tried in order: install-content layout, then a known image file inside, then
        // a scan of the folder's candidates.
        if (isDirectoryPath(path)) {
            File folder = new File(path);
            if (GameVariant.contentLayout
                    && new File(folder, "content/0000000000000000/41560914/00000002").isDirectory()) {
                installDirPath = path;
            } else {
                boolean hasImage = false;
                for (GameVariant variant : GameVariant.variants) {
                    File marker = new File(folder, variant.fileName);
                    if (marker.isFile()) { hasImage = true; break; }
                }
                // The folder itself becomes the source when it directly holds any variant's image
                // file.
                if (hasImage) sourcePath = path;
                else {
                    Pair found = GameInstaller.scanCandidates(this, folder);
                    ArrayList<?> images = (ArrayList<?>) found.getFirst();
                    ArrayList<?> installs = (ArrayList<?>) found.getSecond();
                    // With nothing found, both paths keep their old values and the screen is not
                    // refreshed.
                    if (images.isEmpty() && installs.isEmpty()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setMessage(getString(R.string.install_dir_no_match, path));
                        dialog.setPositiveButton(R.string.dialog_ok, null);
                        dialog.show();
                        return;
                    }
                    // When the scan returns several candidates, the last of each list wins; an
                    // empty list leaves that path unchanged.
                    File img = (File) CollectionsKt.lastOrNull(images);
                    if (img != null) sourcePath = img.getPath();
                    File inst = (File) CollectionsKt.lastOrNull(installs);
                    if (inst != null) installDirPath = inst.getPath();
                }
            }
        } else if (GameInstaller.classify(this, path) == InstallKind.INSTALL) {
            installDirPath = path;
        } else {
            sourcePath = path;
            // In content layout an image chosen first also pulls in install content lying beside
            // it; content URIs have no usable parent folder and are skipped.
            if (GameVariant.contentLayout && installDirPath.isEmpty() && !GameInstaller.isContentUri(path)) {
                File parent = new File(path).getParentFile();
                if (parent != null) {
                    File inst = (File) CollectionsKt.lastOrNull((ArrayList<?>) GameInstaller.scanCandidates(this, parent).getSecond());
                    if (inst != null) installDirPath = inst.getPath();
                }
            }
        }
        // Shows "none" only when both paths are empty; in content layout each empty part gets a
        // placeholder chosen by the boolean passed to describePath.
        sourceText.setText(sourcePath.isEmpty() && installDirPath.isEmpty()
                ? getString(R.string.install_src_none)
                : !GameVariant.contentLayout
                        ? getString(R.string.install_src_set, GameInstaller.displayName(this, sourcePath))
                        : getString(R.string.install_src_set_dir,
                                describePath(isGameInstalled(getGameDir()), sourcePath),
                                describePath(!DriverCatalog.awaitsSecondDisc(getGameDir().getAbsolutePath(), prefs.getInstallDiscImage()), installDirPath)));

        // Folder sources can only be copied, so link is disabled, the note shown and copy checked;
        // otherwise the saved preference picks the radio.
        boolean isDir = isDirectoryPath(sourcePath) || isDirectoryPath(installDirPath);
        linkMode.setEnabled(!isDir);
        modeNote.setVisibility(isDir ? View.VISIBLE : View.GONE);
        RadioButton enforced = isDir || prefs.getPrefs().getBoolean("installByCopy", false) ? copyMode : linkMode;
        enforced.setChecked(true);
        // Begin needs the native library and at least one chosen path.
        begin.setEnabled(NativeBridge.INSTANCE.isLoaded() && (sourcePath.length() > 0 || installDirPath.length() > 0));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        prefs = new GamePrefs(this);
        setTitle(getString(R.string.install_title));

        sourceText = (TextView) findViewById(R.id.installSourceText);
        progress = (ProgressBar) findViewById(R.id.installProgress);
        progressText = (TextView) findViewById(R.id.installProgressText);
        begin = (Button) findViewById(R.id.installBegin);
        choose = (Button) findViewById(R.id.installChoose);
        pick = (Button) findViewById(R.id.installSourcePick);
        cancel = (Button) findViewById(R.id.installCancel);
        linkMode = (RadioButton) findViewById(R.id.installModeLink);
        copyMode = (RadioButton) findViewById(R.id.installModeCopy);
        modeNote = (TextView) findViewById(R.id.installModeNote);
        sourceText.setText(getString(R.string.install_src_none));
        // The index tells the shared listener class which of the six controls was tapped.
        linkMode.setOnClickListener(new ButtonClickListener(this, 0));
        copyMode.setOnClickListener(new ButtonClickListener(this, 1));
        // The saved mode presets the radio group so a re-install defaults to last time's choice.
        if (prefs.getPrefs().getBoolean("installByCopy", false)) copyMode.setChecked(true);
        pick.setOnClickListener(new ButtonClickListener(this, 2));
        choose.setOnClickListener(new ButtonClickListener(this, 3));
        begin.setOnClickListener(new ButtonClickListener(this, 4));
        cancel.setOnClickListener(new ButtonClickListener(this, 5));
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 1));

        // A path passed as initial_path is pre-filled so Begin is already enabled;
        // auto_start then begins the install without a second tap.
        String initialPath = getIntent().getStringExtra("initial_path");
        // A stale file path that no longer exists is ignored rather than shown.
        if (initialPath != null && !initialPath.isEmpty()
                && (GameInstaller.isContentUri(initialPath) || new File(initialPath).exists())) {
            setSourcePath(initialPath);
        }
        // auto_start only acts when a path was accepted; startInstall still checks the native
        // library and the running flag.
        if ((!sourcePath.isEmpty() || !installDirPath.isEmpty()) && getIntent().getBooleanExtra("auto_start", false)) {
            startInstall();
        }

        // From API 33 the RECEIVER_NOT_EXPORTED constant is available and keeps other apps from
        // sending to this receiver; older versions use the plain overload.
        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(downloadReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(downloadReceiver, filter);
    }

    @Override public final void onDestroy() {
        super.onDestroy();
        // Queued ticker and progress posts are dropped first so none of them runs against the
        // destroyed screen.
        mainHandler.removeCallbacksAndMessages(null);
        alive = false;
        // Closing the stream breaks a worker out of a blocking read; errors are ignored because
        // the screen is going away anyway.
        try { if (activeStream != null) activeStream.close(); } catch (Throwable ignored) {}
        // Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver is
        // not registered.
        try { unregisterReceiver(downloadReceiver); } catch (Throwable ignored) {}
        // The native install is told to stop only if a worker is still running.
        if (installing && NativeBridge.INSTANCE.isLoaded()) NativeBridge.INSTANCE.nativeCancelInstall();
    }

    /** Applies a patch on a worker thread while the progress spinner is shown. */
    public final void applyPatch(File patchFile, File installRoot) {
        // installing is set before the thread starts so startInstall and onDestroy see the running
        // worker.
        installing = true;
        setBusy(true);
        progress.setIndeterminate(true);
        progressText.setText(getString(R.string.patch_applying));
        // Arguments are start, not daemon, default class loader, thread name, default priority,
        // then the job.
        ThreadsKt.thread(true, false, null, "tu6-apply", -1, new BackgroundJob(this, patchFile, installRoot, 2));
    }

    /** Handles a picked document: uses its file path when it resolves to one, else offers to
        import a copy into the app's storage. */
    public final void handlePickedUri(Uri uri) {
        GameInstaller.persistUriPermission(this, uri);
        String uriText = uri.toString();
        // A null path means the document has no file path and must be imported.
        String path = GameInstaller.filePath(this, uriText);
        if (path == null) {
            String name = null;
            try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
                int idx; if (c != null && (idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) >= 0
                        && c.moveToFirst()) name = c.getString(idx);
            } catch (Throwable ignored) {}
            String raw = name != null ? name : (uri.getLastPathSegment() != null
                    ? uri.getLastPathSegment() : "source.iso");
            // Keeps the part after the last slash, e.g. "dir/My Game (EU).iso" becomes "My Game
            // (EU).iso" and then "My_Game__EU_.iso" after the loop below.
            String display = StringsKt.substringAfterLast(raw, '/', raw);
            StringBuilder safeBuilder = new StringBuilder();
            for (int i = 0; i < display.length(); i++) {
                char c = display.charAt(i);
                safeBuilder.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' ? c : '_');
            }
            String safe = safeBuilder.toString();
            // A name ending in a slash leaves nothing after it, so the default name is used.
            if (safe.isEmpty()) safe = "source.iso";
            // The size counts only if the cursor also closes cleanly.
            long size = 0;
            try {
                long found = 0;
                try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
                    int idx; if (c != null && (idx = c.getColumnIndex(OpenableColumns.SIZE)) >= 0
                            && c.moveToFirst() && !c.isNull(idx)) found = c.getLong(idx);
                }
                size = found;
            } catch (Throwable ignored) {}
            File ext = getExternalFilesDir(null);
            File importDir = new File(ext != null ? ext : getFilesDir(), "import");
            importDir.mkdirs();
            File dest = new File(importDir, safe);
            long free = new StatFs(importDir.getAbsolutePath()).getAvailableBytes();
            // A size of zero, from an unknown or missing size column, selects the message without
            // sizes.
            String message = size > 0 ? getString(R.string.import_confirm_sized,
                    Formatter.formatFileSize(this, size), Formatter.formatFileSize(this, free))
                    : getString(R.string.import_confirm_unknown);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.import_confirm_title);
            dialog.setMessage(message);
            dialog.setNegativeButton(R.string.dialog_cancel, null);
            dialog.setPositiveButton(R.string.import_confirm_title,
                    new ImportConfirmListener(size, free, this, uri, dest, size));
            dialog.show();
            // The source is not set here; that waits for the import dialog's answer.
            return;
        }
        GameInstaller.recordPath(path);
        // The resolved path is recorded, but the source keeps the URI text itself.
        setSourcePath(uri.toString());
    }

    /** Display name for a chosen path, or one of two placeholder texts when none is set. */
    public final String describePath(boolean isDir, String path) {
        String text;
        // A chosen path always wins; the flag only picks between the two placeholders.
        if (path.length() > 0) {
            text = GameInstaller.displayName(this, path);
        } else if (isDir) {
            text = getString(R.string.install_game_folder_add);
        } else {
            text = getString(R.string.install_game_folder_set);
        }
        return text;
    }

    /** The "game" folder under the app's external (else internal) files dir. */
    public final File getGameDir() {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        File ext = getExternalFilesDir(null);
        File root = ext != null ? ext : getFilesDir();
        return new File(root, "game");
    }

    /** Records the installed game folder, clears the import folder unless a saved image still
        lies in it, then asks about the imported data or shows the result. */
    public final void onInstallDirChosen(File chosen) {
        prefs.setGameDirectory(chosen.getAbsolutePath());
        progressText.setText(getString(byLink ? R.string.install_result_link : R.string.install_result_copy));
        File ext = getExternalFilesDir(null);
        File importDir = new File(ext != null ? ext : getFilesDir(), "import");
        String live = prefs.getDiscImage(), installImg = prefs.getInstallDiscImage();
        // Both saved images are checked, the running image and the install image.
        List<?> nomination = CollectionsKt.listOf(new String[]{live, installImg});
        boolean installedToSelected = false;
        if (!nomination.isEmpty()) {
            for (Object p : nomination) {
                String imp = importDir.getAbsolutePath();
                // Case-sensitive prefix match: an image saved as ".../import/a.iso" keeps the
                // whole import folder.
                if (StringsKt.startsWith((String) p, imp, false)) { installedToSelected = true; break; }
            }
        }
        if (!installedToSelected) FilesKt.deleteRecursively(importDir);

        if (byLink && importedBytes > 0L) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.install_title);
            String precopy = getString(R.string.install_precopy_message,
                    Formatter.formatFileSize(this, importedBytes));
            dialog.setMessage(precopy);
            // Not cancelable, so the user must pick keep or delete.
            dialog.setCancelable(false);
            dialog.setNegativeButton(R.string.install_delete_import, new DialogCallback(this, 0));
            dialog.setPositiveButton(R.string.install_keep_import, new DialogActionListener(this, 5, chosen));
            dialog.show();
            // Returns without the result prompt; only the dialog's buttons continue from here.
            return;
        }
        showInstallPrompt();
    }

    public final void showInstallPrompt() {
        String layoutMessage = getString(byLink ? R.string.install_result_link : R.string.install_result_copy);
        // Re-read so the static LaunchMode fields reflect current state before they are checked.
        LaunchMode.initialize(this);
        boolean sharedInstall = LaunchMode.enabled
                && (LaunchMode.flag || !LaunchMode.list.isEmpty());
        // Launching is offered only without a shared install and for a variant PathChecks accepts.
        boolean canLaunch = !sharedInstall && PathChecks.supports(this, resolveGameVariant());
        // With auto_start the dialog is skipped and the driver check runs directly.
        if (canLaunch && getIntent().getBooleanExtra("auto_start", false)) {
            DriverCatalog.ensureDriver(this, resolveGameVariant(), null, null,
                    new DriverCallback(this, 0));
            return;
        }

        AlertDialog.Builder notice = new AlertDialog.Builder(this);
        notice.setTitle(R.string.install_title);
        notice.setNegativeButton(R.string.dialog_ok, new DialogCallback(this, 1));
        if (canLaunch) {
            notice.setMessage(layoutMessage);
            notice.setPositiveButton(R.string.step_install, new DialogCallback(this, 2));
        } else if (sharedInstall) {
            String shared = ProcPaths.concat(layoutMessage, "\n\n",
                    getString(R.string.install_allow_all_android));
            notice.setMessage(shared);
            notice.setPositiveButton(R.string.dialog_settings, new DialogCallback(this, 3));
        } else {
            // The closing hint depends on GameBuilder.isSupported.
            int hint = GameBuilder.INSTANCE.isSupported(this) ? R.string.install_gpu_ok : R.string.install_dialog_message;
            notice.setMessage(ProcPaths.concat(layoutMessage, "\n\n", getString(hint)));
        }
        notice.show();
    }

    /** Run the content installer on a worker thread with the non-empty selected paths. */
    public final void launchInstall(File installRoot, boolean byLink) {
        ArrayList<String> sources = new ArrayList<>();
        // Order is image first, then install content; empty ones are dropped, e.g. "/x/game.iso"
        // and "" give ["/x/game.iso"].
        for (Object candidate : CollectionsKt.listOf(new String[]{sourcePath, installDirPath})) {
            if (((String) candidate).length() > 0) sources.add((String) candidate);
        }
        installing = true;
        // Stored so onInstallDirChosen and showInstallPrompt pick the link or copy result text.
        this.byLink = byLink;
        pendingSources = sources;
        setBusy(true);
        // The ticker is posted before the worker starts so progress updates begin right away.
        mainHandler.post(progressTicker);
        ThreadsKt.thread(true, false, null, "install", -1, new InstallJob(sources, this, installRoot, byLink));
    }

    public final void setBusy(boolean busy) {
        // Same Begin rule as in setSourcePath, plus the screen must not be busy.
        begin.setEnabled(!busy && (sourcePath.length() > 0 || installDirPath.length() > 0) && NativeBridge.INSTANCE.isLoaded());
        choose.setEnabled(!busy);
        pick.setEnabled(!busy);
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        cancel.setVisibility(busy ? View.VISIBLE : View.GONE);
        // Cancel is only visible and enabled while a worker runs.
        cancel.setEnabled(busy);
    }

}
