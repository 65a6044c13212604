package R;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.SetupActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class SetupResultCallback implements b.b_2 {
    public final int type;
    public final SetupActivity activity;

    public SetupResultCallback(SetupActivity setupActivity, int i) {
        this.type = i;
        this.activity = setupActivity;
    }

    @Override
    public final void a(Object obj) {
        SetupActivity setupActivity = this.activity;
        switch (this.type) {
            case 0: {
                b.a_2 activityResult = (b.a_2) obj;
                // -1 is Activity.RESULT_OK. Cancelled or failed picks do nothing.
                if (activityResult.a == -1) {
                    Intent data = activityResult.b;
                    if (data != null) {
                        ArrayList arrayList = new ArrayList();
                        // A multi-select result arrives as ClipData. A single pick arrives in
                        // getData, which is read only when ClipData gave no URIs.
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            Iterator it = c.a_2.K(0, clipData.getItemCount()).iterator();
                            while (((j0.b_2) it).c) {
                                arrayList.add(clipData.getItemAt(((j0.b_2) it).a()).getUri());
                            }
                        }
                        if (arrayList.isEmpty()) {
                            Uri data2 = data.getData();
                            if (data2 != null) {
                                arrayList.add(data2);
                            }
                        }
                        // Access is granted for every URI before the URIs are handed on as strings
                        // to disc setup.
                        Iterator it2 = arrayList.iterator();
                        while (it2.hasNext()) {
                            Uri uri = (Uri) it2.next();
                            byte[] bytes = InstallerData.bytes;
                            GameInstaller.grantUriAccess(setupActivity, uri);
                        }
                        ArrayList arrayList3 = new ArrayList(T.l_2.Y(arrayList));
                        Iterator it3 = arrayList.iterator();
                        while (it3.hasNext()) {
                            arrayList3.add(((Uri) it3.next()).toString());
                        }
                        setupActivity.startDiscSetup(arrayList3);
                    }
                }
                return;
            }
            case 1: {
                b.a_2 activityResult2 = (b.a_2) obj;
                Intent data3 = activityResult2.b;
                String stringExtra = data3 != null ? data3.getStringExtra("path") : null;
                // Setup starts only when the result is OK and a "path" extra is present.
                if (activityResult2.a == -1 && stringExtra != null) {
                    setupActivity.startDiscSetup(A.b_2.y(stringExtra));
                }
                return;
            }
            // The answer is recorded first so that updateStep sees it when it recomputes the step.
            case 2:
                setupActivity.dlcAnswered = true;
                setupActivity.updateStep();
                return;
            default:
                // The running flag is cleared before updateStep, so the recomputed step does not
                // treat setup as still running.
                GameInstaller.setRunning(setupActivity, false);
                setupActivity.updateStep();
                return;
        }
    }
}
