/*
 * Dispatches the setup screen's actions to SetupActivity, chosen by the type fixed at
 * construction. The actions cover picking or browsing for disc files, opening a help page and
 * replaying a stored launch intent. They also cover asking for notification permission, building
 * the install payload, moving through the DLC step and closing setup.
 */
package R;

import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.FileBrowserActivity;
import com.mw2.recomp.SetupActivity;

import app.core.AppState;
import app.launcher.task.TaskRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SetupActionCallable implements Function0 {
    /**
     * Several values share an action: 0 and 2 open the file picker, 1 and 3 the file browser, and
     * 6 to 8 the notification permission check.
     */
    public final int type;
    public final SetupActivity activity;

    public SetupActionCallable(SetupActivity setupActivity, int i) {
        this.type = i;
        this.activity = setupActivity;
    }

    @Override
    public final Object invoke() {
        SetupActivity setupActivity = this.activity;
        switch (this.type) {
            case 0:
                setupActivity.openFilePicker();
                return Unit.INSTANCE;
            case 1:
                setupActivity.browserLauncher.launch(new Intent(setupActivity, FileBrowserActivity.class));
                return Unit.INSTANCE;
            case 2:
                setupActivity.openFilePicker();
                return Unit.INSTANCE;
            case 3:
                setupActivity.browserLauncher.launch(new Intent(setupActivity, FileBrowserActivity.class));
                return Unit.INSTANCE;
            case 4: {
                boolean statusEnabled = GameStatus.enabled;
                Uri uri = Uri.parse("https://docs.example/setup#quick-start");
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                setupActivity.startActivity(intent);
                return Unit.INSTANCE;
            }
            case 5: {
                // launchHandled and launchIntent are read and changed only while holding
                // AppState.lock. The test, the set and the read of the intent therefore act as one
                // step against other threads using that lock.
                Object lock = AppState.lock;
                synchronized (lock) {
                    AppState.launchHandled = false;
                }
                Intent intent2;
                synchronized (lock) {
                    if (AppState.launchHandled) {
                        return Unit.INSTANCE;
                    }
                    AppState.launchHandled = true;
                    intent2 = AppState.launchIntent;
                }
                // Nothing is started when no launch intent is stored. An exception from
                // startActivity is dropped, and the action still returns Unit.
                if (intent2 != null) {
                    try {
                        setupActivity.startActivity(intent2);
                    } catch (Exception unused) {
                    }
                }
                return Unit.INSTANCE;
            }
            case 6:
                setupActivity.checkNotificationPermission();
                return Unit.INSTANCE;
            case 7:
                setupActivity.checkNotificationPermission();
                return Unit.INSTANCE;
            case 8:
                setupActivity.checkNotificationPermission();
                return Unit.INSTANCE;
            case 9: {
                byte[] bytes = InstallerData.bytes;
                H.PayloadHolder payload = GameInstaller.createPayload(setupActivity);
                // The payload is created on the calling thread and then posted through the
                // activity's handler inside a TaskRunnable with code 13.
                setupActivity.handler.post(new TaskRunnable(setupActivity, 13, payload));
                return Unit.INSTANCE;
            }
            case 10:
                // The flag is set before updateStep so that the recomputed step already sees the
                // DLC question as answered.
                setupActivity.dlcAnswered = true;
                setupActivity.updateStep();
                return Unit.INSTANCE;
            case 11:
                setupActivity.dlcLauncher.launch(new Intent(setupActivity, DlcActivity.class));
                return Unit.INSTANCE;
            case 12:
                // -1 is Activity.RESULT_OK. The default branch finishes without setting a result,
                // so the caller gets the platform's default canceled result.
                setupActivity.setResult(-1);
                setupActivity.finish();
                return Unit.INSTANCE;
            default:
                setupActivity.finish();
                return Unit.INSTANCE;
        }
    }
}
