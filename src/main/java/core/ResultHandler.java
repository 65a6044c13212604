/*
 * Turns the results of BuildActivity's launched screens into builds, with one handler per
 * registered launcher and type choosing how result is cast and read. A picked document or a
 * browsed path becomes a runBuild call, paired with a task that carries the same URI or path. A
 * permission answer only refreshes the build state. The handler keeps no state beyond the activity
 * and type fixed at construction, and a result of the wrong class for its type throws
 * ClassCastException.
 */
package core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.GameBuildService;

import java.io.File;

import R.BuildState;
import R.FileImportTask;
import R.SettingsTask;

/**
 * Result handler for BuildActivity. Type 0 takes a picked document URI, type 1 a returned file
 * path, and any other type a permission answer.
 */
public final class ResultHandler implements androidx.activity.result.ActivityResultCallback {
    public final int type;
    public final BuildActivity activity;

    public ResultHandler(BuildActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        BuildActivity buildActivity = this.activity;
        switch (this.type) {
            case 0: {
                // The cast assumes the launcher registered with type 0 delivers an ActivityResult;
                // anything else throws here.
                androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) result;
                int flags = BuildActivity.DEFAULT_FLAGS;
                // Fails at once on a null result, before getData is called.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activityResult, "result");
                Intent intent = activityResult.getData();
                Uri data = intent != null ? intent.getData() : null;
                // -1 is Activity.RESULT_OK. A cancelled result, or one with no URI, starts no
                // build.
                if (activityResult.getResultCode() == Activity.RESULT_OK && data != null) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(buildActivity, "context");
                    try {
                        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, so only read access is kept.
                        // If this fails, the build still runs with the access granted for now.
                        buildActivity.getContentResolver().takePersistableUriPermission(data, 1);
                    } catch (Throwable ignored) {
                        // Keeping access across restarts is optional.
                    }
                    // runBuild receives the document as a string, while SettingsTask gets kind 0
                    // and the Uri object itself, so both name the same document.
                    buildActivity.runBuild(data.toString(), new SettingsTask(buildActivity, 0, data));
                    return;
                }
                return;
            }
            case 1: {
                androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) result;
                int flags = BuildActivity.DEFAULT_FLAGS;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activityResult, "result");
                Intent intent = activityResult.getData();
                // The file browser answers with its pick in the "path" string extra; a missing
                // extra reads as null and is treated like a cancel.
                String stringExtra = intent != null ? intent.getStringExtra("path") : null;
                if (activityResult.getResultCode() == Activity.RESULT_OK && stringExtra != null) {
                    // A directory is passed as null to runBuild, and the task is given the
                    // directory. A file path is passed both to runBuild and to the task.
                    if (new File(stringExtra).isDirectory()) {
                        // The argument order selects a different FileImportTask constructor from
                        // the one used for a file below.
                        buildActivity.runBuild(null, new FileImportTask(buildActivity, stringExtra));
                        return;
                    } else {
                        buildActivity.runBuild(stringExtra, new FileImportTask(stringExtra, buildActivity));
                        return;
                    }
                }
                return;
            }
            default: {
                // For any other type the result must be the Boolean a permission request returns.
                Boolean granted = (Boolean) result;
                // A null result throws here. Otherwise the build state is refreshed whether or not
                // the permission was granted.
                granted.getClass();
                int flags = BuildActivity.DEFAULT_FLAGS;
                // getClass throws if the activity is null, before refresh uses it.
                buildActivity.getClass();
                int serviceFlags = GameBuildService.flags;
                BuildState.refresh(buildActivity);
                return;
            }
        }
    }
}
