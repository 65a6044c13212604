/*
 * Receives results of activities launched from setup and feeds them back to SetupActivity, with
 * the type deciding how each result is read. Type 0 reads one or more URIs and type 1 a "path"
 * extra. Type 2 marks the DLC question answered, and any other type marks the installer as not
 * running. Every branch ends by handing off to SetupActivity, through startDiscSetup or
 * updateStep.
 */
package R;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.SetupActivity;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.RangesKt;

public final class SetupResultCallback implements ActivityResultCallback {
    public final int type;
    public final SetupActivity activity;

    public SetupResultCallback(SetupActivity setupActivity, int i) {
        this.type = i;
        this.activity = setupActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        SetupActivity setupActivity = this.activity;
        switch (this.type) {
            case 0: {
                ActivityResult activityResult = (ActivityResult) obj;
                // A result other than RESULT_OK, or one with no data, is ignored without calling
                // startDiscSetup.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        ArrayList arrayList = new ArrayList();
                        ClipData clipData = data.getClipData();
                        // Multi-item results arrive in ClipData. getData is read only when
                        // ClipData gave no URIs, so a single-item result is not added twice.
                        if (clipData != null) {
                            Iterator it = RangesKt.until(0, clipData.getItemCount()).iterator();
                            while (((IntProgressionIterator) it).hasNext()) {
                                arrayList.add(clipData.getItemAt(((IntProgressionIterator) it).nextInt()).getUri());
                            }
                        }
                        if (arrayList.isEmpty()) {
                            Uri data2 = data.getData();
                            if (data2 != null) {
                                arrayList.add(data2);
                            }
                        }
                        // Each URI's permission is persisted before the URIs' string forms are
                        // handed to startDiscSetup.
                        Iterator it2 = arrayList.iterator();
                        while (it2.hasNext()) {
                            Uri uri = (Uri) it2.next();
                            byte[] bytes = InstallerData.bytes;
                            GameInstaller.persistUriPermission(setupActivity, uri);
                        }
                        ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                        Iterator it3 = arrayList.iterator();
                        while (it3.hasNext()) {
                            arrayList3.add(((Uri) it3.next()).toString());
                        }
                        // If neither source held a URI, startDiscSetup still runs, with an empty
                        // list.
                        setupActivity.startDiscSetup(arrayList3);
                    }
                }
                return;
            }
            case 1: {
                ActivityResult activityResult2 = (ActivityResult) obj;
                Intent data3 = activityResult2.getData();
                String stringExtra = data3 != null ? data3.getStringExtra("path") : null;
                // The path is used only with RESULT_OK. It is passed as a one-item list, so both
                // branches share startDiscSetup.
                if (activityResult2.getResultCode() == Activity.RESULT_OK && stringExtra != null) {
                    setupActivity.startDiscSetup(CollectionsKt.listOf(stringExtra));
                }
                return;
            }
            case 2:
                setupActivity.dlcAnswered = true;
                setupActivity.updateStep();
                return;
            default:
                // The running flag is cleared before updateStep, so the step is computed with the
                // run already finished.
                GameInstaller.setRunning(setupActivity, false);
                setupActivity.updateStep();
                return;
        }
    }
}
