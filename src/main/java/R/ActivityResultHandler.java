/*
 * Routes an activity result to InstallActivity according to kind. Kind 0 reads a "path" string
 * extra and hands it to setSourcePath. Any other kind passes picked Uris to handlePickedUri,
 * taking them from ClipData when it is present and otherwise from the intent's data Uri. A result
 * other than RESULT_OK, a missing intent or a missing value leads to no call at all.
 */
package R;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.InstallActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import kotlin.jvm.internal.Intrinsics;

/**
 * kind is fixed at construction and selects the branch in onActivityResult: 0 for the path extra,
 * any other value for picked Uris.
 */
public final class ActivityResultHandler implements ActivityResultCallback {
    public final int kind;
    public final InstallActivity activity;

    public ActivityResultHandler(InstallActivity installActivity, int i) {
        this.kind = i;
        this.activity = installActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        InstallActivity installActivity = this.activity;
        int i = this.kind;
        ActivityResult result = (ActivityResult) obj;
        switch (i) {
            case 0:
                int i2 = InstallActivity.UNSET_CODE;
                Intrinsics.checkNotNullParameter(result, "result");
                // Only RESULT_OK is acted on, so a cancelled pick, or an OK result without a
                // "path" extra, leaves the current source path unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    String string = intent != null ? intent.getStringExtra("path") : null;
                    if (string != null) {
                        installActivity.setSourcePath(string);
                        break;
                    }
                }
                break;
            default:
                int i3 = InstallActivity.UNSET_CODE;
                Intrinsics.checkNotNullParameter(result, "result");
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent2 = result.getData();
                    ClipData clipData = intent2 != null ? intent2.getClipData() : null;
                    if (clipData != null) {
                        int itemCount = clipData.getItemCount();
                        // Items are handed over in clip order, one call each: three selected files
                        // give three calls for indices 0 to 2. An item without a Uri makes
                        // checkNotNullExpressionValue throw partway through the loop.
                        for (int i4 = 0; i4 < itemCount; i4++) {
                            Uri uri = clipData.getItemAt(i4).getUri();
                            Intrinsics.checkNotNullExpressionValue(uri, "getUri(...)");
                            installActivity.handlePickedUri(uri);
                        }
                        break;
                    } else if (intent2 != null) {
                        Uri data = intent2.getData();
                        if (data != null) {
                            installActivity.handlePickedUri(data);
                            break;
                        }
                    }
                }
                break;
        }
    }
}
