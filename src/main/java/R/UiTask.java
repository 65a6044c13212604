/*
 * Finishes work for three screens, picking the step by id; owner, first and second hold whatever
 * that step needs. Steps 0 and 1 end a build on BuildActivity: they clear busy, set pendingResume
 * on success, record the chosen image and show any failure. Steps 2 and 3 end install work on
 * InstallActivity, where they stop the progress bar and then either pass the result on or show the
 * error. Step 4 runs an action and posts step 5 to the UI thread, which dismisses the progress
 * dialog and reports the import outcome. Any other id does nothing.
 */
package R;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.R;
import com.mw2.recomp.SettingsActivity;

import core.GameVariant;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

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
     * Stores the File as first and the Serializable as second, the reverse of the parameter order,
     * which is how steps 2 and 3 read them.
     */
    public UiTask(InstallActivity installActivity, Serializable result, File file, int id) {
        this.id = id;
        this.owner = installActivity;
        this.second = result;
        this.first = file;
    }

    /**
     * Fields take the arguments in the given order. Step 4 uses this form to post step 5, with the
     * dialog as owner, the activity as first and the message as second.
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
            // A null file means no image was produced: pendingResume stays false and a dialog
            // names the target path. A non-null file is saved as the chosen image.
            case 0:
                BuildActivity buildActivity = (BuildActivity) this.owner;
                File file = (File) this.first;
                File targetFile = (File) this.second;
                buildActivity.busy = false;
                buildActivity.pendingResume = file != null;
                if (file != null) {
                    new GamePrefs(buildActivity).setChosenImage(file.getPath());
                }
                // No dialog is built while the activity is finishing, since its window is going
                // away.
                if (file == null && !buildActivity.isFinishing()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(buildActivity);
                    String string = buildActivity.getString(2131689540, targetFile.getPath());
                    dialogBuilder.setMessage(string);
                    dialogBuilder.setPositiveButton(2131689629, null);
                    dialogBuilder.show();
                }
                break;
            case 1:
                BuildActivity buildActivity2 = (BuildActivity) this.owner;
                String error = (String) this.first;
                String path = (String) this.second;
                buildActivity2.busy = false;
                // A null error means success. The path is recorded only when it is present too, so
                // a success with a null path leaves the chosen image unchanged.
                boolean succeeded = error == null;
                buildActivity2.pendingResume = succeeded;
                if (succeeded && path != null) {
                    new GamePrefs(buildActivity2).setChosenImage(path);
                }
                // The executables taken change what the screen offers: read its state again.
                buildActivity2.onBuildFinished();
                if (error != null && !buildActivity2.isFinishing()) {
                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(buildActivity2);
                    dialogBuilder2.setMessage(error);
                    dialogBuilder2.setPositiveButton(2131689629, null);
                    dialogBuilder2.show();
                }
                break;
            case 2:
                InstallActivity installActivity = (InstallActivity) this.owner;
                // The installing flag, the bar and busy state are reset before the outcome is
                // handled, so the screen is idle again on both paths.
                installActivity.installing = false;
                ProgressBar progressBar = installActivity.progress;
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                progressBar.setIndeterminate(false);
                installActivity.setBusy(false);
                String installError = (String) this.second;
                File installDir = (File) this.first;
                // A null error passes the chosen directory on. Otherwise the error text fills both
                // the progress line and an alert dialog.
                if (installError == null) {
                    installActivity.onInstallDirChosen(installDir);
                } else {
                    TextView textView = installActivity.progressText;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressText");
                        throw null;
                    }
                    textView.setText(installActivity.getString(2131689842, installError));
                    AlertDialog.Builder dialogBuilder3 = new AlertDialog.Builder(installActivity);
                    dialogBuilder3.setTitle(2131689843);
                    dialogBuilder3.setMessage(installActivity.getString(R.string.err_msg, installError));
                    dialogBuilder3.setPositiveButton(2131689629, null);
                    dialogBuilder3.show();
                }
                break;
            case 3:
                InstallActivity installActivity2 = (InstallActivity) this.owner;
                // Clears alive and resets the bar before the result is read.
                installActivity2.alive = false;
                ProgressBar progressBar2 = installActivity2.progress;
                if (progressBar2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                progressBar2.setIndeterminate(false);
                installActivity2.setBusy(false);
                Ref.ObjectRef resultRef = (Ref.ObjectRef) this.second;
                Object errorText = resultRef.element;
                File sourceFile = (File) this.first;
                // A null element in the holder means success. Otherwise it must be a CharSequence,
                // because it is shown as the error text.
                if (errorText == null) {
                    TextView textView2 = installActivity2.progressText;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressText");
                        throw null;
                    }
                    textView2.setText("");
                    // On success the progress text is emptied and the file's absolute path becomes
                    // the new source path.
                    String absolutePath = sourceFile.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                    installActivity2.setSourcePath(absolutePath);
                } else {
                    TextView textView3 = installActivity2.progressText;
                    if (textView3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressText");
                        throw null;
                    }
                    textView3.setText((CharSequence) errorText);
                }
                break;
            // Runs the action on whichever thread executes this task. Only Exception is caught, so
            // an Error escapes and step 5 is never posted. An exception with no message is
            // reported by toString: a bare NullPointerException gives
            // java.lang.NullPointerException.
            case 4:
                Function0 action = (Function0) this.owner;
                String message = null;
                try {
                    action.invoke();
                } catch (Exception e) {
                    message = e.getMessage();
                    if (message == null) {
                        message = e.toString();
                    }
                }
                AlertDialog progressDialog = (AlertDialog) this.second;
                SettingsActivity settingsActivity = (SettingsActivity) this.first;
                // runOnUiThread moves the outcome to the main thread. In the new task the progress
                // dialog becomes owner and the message becomes second.
                settingsActivity.runOnUiThread(new UiTask(progressDialog, settingsActivity, message, 5));
                break;
            case 5:
                ((AlertDialog) this.owner).dismiss();
                SettingsActivity settingsActivity2 = (SettingsActivity) this.first;
                AlertDialog.Builder dialogBuilder4 = new AlertDialog.Builder(settingsActivity2);
                dialogBuilder4.setTitle(2131689556);
                String failure = (String) this.second;
                // A non-null message means failure and gets a single positive button. Null means
                // success: the message lists the campaign and multiplayer labels and offers a next
                // step.
                if (failure != null) {
                    dialogBuilder4.setMessage(settingsActivity2.getString(R.string.import_result_failed, failure));
                    dialogBuilder4.setPositiveButton(2131689629, null);
                } else {
                    boolean enabled = FlavorLabels.enabled;
                    dialogBuilder4.setMessage(settingsActivity2.getString(R.string.import_result_done, FlavorLabels.label(GameVariant.CAMPAIGN), FlavorLabels.label(GameVariant.MULTIPLAYER)));
                    dialogBuilder4.setNegativeButton(2131689629, null);
                    // The next button calls SettingsClickListener id 2 directly, with a null view.
                    dialogBuilder4.setPositiveButton(R.string.import_result_next, (dialog, which) -> new SettingsClickListener(settingsActivity2, 2).onClick(null));
                }
                dialogBuilder4.show();
                break;
        }
    }
}
