/*
 * Runs on a worker thread as a Kotlin function and installs each source into installRoot through
 * NativeBridge.nativeInstall. It stops at the first error or as soon as the install screen clears
 * installing. Each source becomes a file path first: a content URI goes through
 * GameInstaller.filePath, and when that finds nothing the document is copied into the import
 * folder. Whatever the outcome, the message (null on success) and the bytes copied are handed back
 * to the install screen through its main handler.
 */
package core;

import android.net.Uri;

import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.R;

import R.GameInstaller;
import R.GamePrefs;
import R.UiTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The install worker ("install" thread): installs each source into the game folder through the
 * engine, in order, and posts the outcome to the install screen (UiTask 2). A content URI that
 * names no readable file is first copied into the import folder; a saved disc image that named
 * it then names the copy.
 */
public final class InstallJob implements Function0 {
    public final ArrayList<String> sources;
    public final InstallActivity activity;
    public final File installRoot;
    /**
     * Passed straight to nativeInstall for every source.
     */
    public final boolean byLink;

    public InstallJob(ArrayList<String> sources, InstallActivity activity, File installRoot, boolean byLink) {
        this.sources = sources;
        this.activity = activity;
        this.installRoot = installRoot;
        this.byLink = byLink;
    }

    @Override
    public final Object invoke() {
        NativeBridge bridge = NativeBridge.INSTANCE;
        String error = null;
        long imported = 0L;
        try {
            for (String source : sources) {
                // Cancel clears installing; the sources not started yet are left alone.
                if (!activity.installing) {
                    error = activity.getString(R.string.install_cancelled);
                    break;
                }
                // A plain path is used as given; a content URI becomes the file behind it when
                // GameInstaller.filePath can find one.
                String path = GameInstaller.isContentUri(source) ? GameInstaller.filePath(activity, source) : source;
                if (path == null) {
                    File copy = importCopy(Uri.parse(source));
                    // imported sums the size of every copy and is reported to the screen even when
                    // a later source fails.
                    imported += copy.length();
                    path = copy.getAbsolutePath();
                }
                // The path recorded is the one actually installed, which is the copy's path when a
                // copy was made.
                GameInstaller.recordPath(path);
                // nativeInstall returns null on success or an error message. The first message
                // stops the loop, so later sources are not installed.
                error = bridge.nativeInstall(path, installRoot.getAbsolutePath(), byLink);
                if (error != null) {
                    break;
                }
            }
        } catch (Throwable t) {
            // Link errors of the engine and failed copies alike end the install with a message.
            String message = t.getMessage();
            // While installing is false, a throw (such as a copy whose stream was closed by
            // cancel) is reported as the cancel message rather than the stream's own error.
            error = !activity.installing ? activity.getString(R.string.install_cancelled)
                    : message != null ? message : t.toString();
        }
        // Cleared on every outcome, success, error or cancel.
        GameInstaller.pendingPath = null;
        activity.importedBytes = imported;
        // A screen that is gone shows nothing more.
        if (!activity.isDestroyed()) {
            // UiTask kind 2 carries error, which is null when every source went in.
            activity.mainHandler.post(new UiTask(activity, error, installRoot, 2));
        }
        return Unit.INSTANCE;
    }

    /** Copies the document into import/ under a file-safe form of its name, keeping the stream on the screen so cancel and onDestroy can close it. */
    private File importCopy(Uri uri) throws java.io.IOException {
        File ext = activity.getExternalFilesDir(null);
        // Falls back to internal storage when external files are unavailable.
        File importDir = new File(ext != null ? ext : activity.getFilesDir(), "import");
        importDir.mkdirs();
        // getName keeps only the last path segment of the provider's name.
        String name = new File(GameInstaller.displayName(activity, uri.toString())).getName();
        StringBuilder safe = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Example: "Disc 1 (EU).iso" becomes "Disc_1__EU_.iso".
            safe.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' ? c : '_');
        }
        // An empty name falls back to source.iso, and a file already there under the same name is
        // overwritten.
        File target = new File(importDir, safe.length() > 0 ? safe.toString() : "source.iso");
        InputStream input = activity.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new java.io.IOException("no stream");
        }
        // Published before copying so that closing it from the screen ends a copy that would
        // otherwise keep reading.
        activity.activeStream = input;
        try (InputStream in = input; OutputStream out = new FileOutputStream(target)) {
            // The copy moves 1 MiB at a time; read returns -1 at the end of the stream, which ends
            // the loop.
            byte[] buffer = new byte[1048576];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (java.io.IOException e) {
            // The partial copy is removed before the error passes on, so no truncated image is
            // left in import/.
            target.delete();
            throw e;
        } finally {
            // Cleared on success and failure alike, so the screen never holds a finished stream.
            activity.activeStream = null;
        }
        GamePrefs prefs = new GamePrefs(activity);
        // Saved images that still name the URI are pointed at the copy, so later starts read the
        // file and need no grant.
        if (prefs.getDiscImage().equals(uri.toString())) {
            prefs.setDiscImage(target.getAbsolutePath());
        }
        if (prefs.getInstallDiscImage().equals(uri.toString())) {
            prefs.setInstallDiscImage(target.getAbsolutePath());
        }
        return target;
    }
}
