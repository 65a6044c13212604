package R;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.SettingsActivity;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Completion step posted back after background work; {@code id} selects which step runs.
 */
public final class UiTask implements Runnable {

    public final int id;

    public final Object owner;

    public final Object second;

    public final Object first;

    /**
     * The parameter order differs from the field order: file goes into first and result into
     * second. Case 2 relies on this.
     */
    public UiTask(InstallActivity installActivity, Serializable result, File file, int id) {
        this.id = id;
        this.owner = installActivity;
        this.second = result;
        this.first = file;
    }

    /**
     * Fields match the parameter names. Case 4 uses this to pass the progress dialog, the activity
     * and the message on to case 5.
     */
    public UiTask(Object owner, Object first, Object second, int id) {
        this.id = id;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                BuildActivity buildActivity = (BuildActivity) this.owner;
                File file = (File) this.first;
                File targetFile = (File) this.second;
                buildActivity.busy = false;
                // A null file means the step failed. In that case pendingResume stays false and
                // the chosen image is left as it was.
                buildActivity.pendingResume = file != null;
                if (file != null) {
                    new GamePrefs(buildActivity).setChosenImage(file.getPath());
                }
                // The dialog is skipped while the activity is finishing. On failure targetFile
                // must not be null, because its path goes into the message.
                if (file == null && !buildActivity.isFinishing()) {
                    DialogBuilder dialogBuilder = new DialogBuilder(buildActivity);
                    String string = buildActivity.getString(2131689540, targetFile.getPath());
                    f.c_2 alertParams = (f.c_2) dialogBuilder.params;
                    alertParams.f = string;
                    dialogBuilder.setPositiveButton(2131689629, null);
                    dialogBuilder.show();
                }
                break;
            case 1:
                BuildActivity buildActivity2 = (BuildActivity) this.owner;
                String error = (String) this.first;
                String path = (String) this.second;
                buildActivity2.busy = false;
                // A null error means success. A successful result with a null path still clears
                // busy but keeps the previous image choice.
                boolean succeeded = error == null;
                buildActivity2.pendingResume = succeeded;
                if (succeeded && path != null) {
                    new GamePrefs(buildActivity2).setChosenImage(path);
                }
                if (error != null && !buildActivity2.isFinishing()) {
                    DialogBuilder dialogBuilder2 = new DialogBuilder(buildActivity2);
                    f.c_2 alertParams2 = (f.c_2) dialogBuilder2.params;
                    alertParams2.f = error;
                    dialogBuilder2.setPositiveButton(2131689629, null);
                    dialogBuilder2.show();
                }
                break;
            case 2:
                InstallActivity installActivity = (InstallActivity) this.owner;
                // The progress bar and busy state are reset before the outcome is checked, so both
                // paths leave the screen idle.
                installActivity.installing = false;
                ProgressBar progressBar = installActivity.progress;
                if (progressBar == null) {
                    e0.f_2.g("progress");
                    throw null;
                }
                progressBar.setIndeterminate(false);
                installActivity.setBusy(false);
                String installError = (String) this.second;
                File installDir = (File) this.first;
                if (installError == null) {
                    installActivity.onInstallDirChosen(installDir);
                } else {
                    TextView textView = installActivity.progressText;
                    if (textView == null) {
                        e0.f_2.g("progressText");
                        throw null;
                    }
                    textView.setText(installActivity.getString(2131689842, installError));
                    DialogBuilder dialogBuilder3 = new DialogBuilder(installActivity);
                    dialogBuilder3.setTitle(2131689843);
                    ((f.c_2) dialogBuilder3.params).f = installActivity.getString(2131689842, installError);
                    dialogBuilder3.setPositiveButton(2131689629, null);
                    dialogBuilder3.show();
                }
                break;
            case 3:
                InstallActivity installActivity2 = (InstallActivity) this.owner;
                installActivity2.alive = false;
                ProgressBar progressBar2 = installActivity2.progress;
                if (progressBar2 == null) {
                    e0.f_2.g("progress");
                    throw null;
                }
                progressBar2.setIndeterminate(false);
                installActivity2.setBusy(false);
                e0.l_2 resultRef = (e0.l_2) this.second;
                Object errorText = resultRef.b;
                File sourceFile = (File) this.first;
                // A null b in the holder means success. Otherwise b must be a CharSequence,
                // because it is shown as the error text.
                if (errorText == null) {
                    TextView textView2 = installActivity2.progressText;
                    if (textView2 == null) {
                        e0.f_2.g("progressText");
                        throw null;
                    }
                    textView2.setText("");
                    String absolutePath = sourceFile.getAbsolutePath();
                    e0.f_2.d(absolutePath, "getAbsolutePath(...)");
                    installActivity2.setSourcePath(absolutePath);
                } else {
                    TextView textView3 = installActivity2.progressText;
                    if (textView3 == null) {
                        e0.f_2.g("progressText");
                        throw null;
                    }
                    textView3.setText((CharSequence) errorText);
                }
                break;
            case 4:
                d0.a_2 action = (d0.a_2) this.owner;
                int flags = SettingsActivity.defaultFlags;
                String message = null;
                try {
                    action.a();
                } catch (Exception e) {
                    message = e.getMessage();
                    if (message == null) {
                        message = e.toString();
                    }
                }
                f.g progressDialog = (f.g) this.second;
                SettingsActivity settingsActivity = (SettingsActivity) this.first;
                // The result goes to the UI thread as case 5: the dialog as owner, the activity as
                // first and the message as second.
                settingsActivity.runOnUiThread(new UiTask(progressDialog, settingsActivity, message, 5));
                break;
            case 5:
                int dialogFlags = SettingsActivity.defaultFlags;
                ((f.g) this.owner).dismiss();
                SettingsActivity settingsActivity2 = (SettingsActivity) this.first;
                DialogBuilder dialogBuilder4 = new DialogBuilder(settingsActivity2);
                dialogBuilder4.setTitle(2131689556);
                String failure = (String) this.second;
                f.c_2 alertParams3 = (f.c_2) dialogBuilder4.params;
                // A non-null failure shows an error with one button. Null shows the success text,
                // plus a button that runs SettingsClickListener 2.
                if (failure != null) {
                    alertParams3.f = settingsActivity2.getString(2131689559, failure);
                    dialogBuilder4.setPositiveButton(2131689629, null);
                } else {
                    boolean enabled = FlavorLabels.enabled;
                    alertParams3.f = settingsActivity2.getString(2131689558, FlavorLabels.label(FeatureFlags.CAMPAIGN), FlavorLabels.label(FeatureFlags.MULTIPLAYER));
                    dialogBuilder4.setNegativeButton(2131689629, null);
                    dialogBuilder4.setPositiveButton(2131689560, new SettingsClickListener(settingsActivity2, 2));
                }
                dialogBuilder4.show();
                break;
            default:
                B.d_2 loader = (B.d_2) this.owner;
                A.b_2 callback = (A.b_2) this.first;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.second;
                // Throws NullPointerException here if loader is null, before the try block.
                loader.getClass();
                try {
                    androidx.emoji2.text.q_2 config = A.b_2.n((Context) loader.b);
                    if (config == null) {
                        // This exception is caught below, so the callback receives it and the
                        // executor is shut down.
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    androidx.emoji2.text.p_2 metadataLoader = (androidx.emoji2.text.p_2) config.a;
                    // The executor is assigned under the lock on d, and only then does loading
                    // start.
                    synchronized (metadataLoader.d) {
                        metadataLoader.f = executor;
                    }
                    config.a.l(new androidx.emoji2.text.k_2(callback, executor));
                } catch (Throwable e) {
                    callback.z(e);
                    executor.shutdown();
                }
                break;
        }
    }
}
