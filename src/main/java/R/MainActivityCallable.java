/*
 * Runs one of three MainActivity jobs, chosen by type, and returns the result as a Function0.
 */
package R;

import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;

import app.launcher.task.TaskRunnable;

public final class MainActivityCallable implements kotlin.jvm.functions.Function0 {
    public final int type;
    public final MainActivity activity;

    public MainActivityCallable(MainActivity mainActivity, int i) {
        this.type = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        MainActivity mainActivity = this.activity;
        switch (this.type) {
            case 0: {
                String str = "";
                // The native log tail is read only when the native side is ready. Otherwise the
                // crash report is built with an empty string.
                if (mainActivity.nativeReady) {
                    try {
                        str = NativeBridge.INSTANCE.nativeLogTail();
                    } catch (Throwable th) {
                        // fall back to an empty log tail
                    }
                }
                return CrashReport.buildReport(mainActivity, str);
            }
            case 1: {
                byte[] bytes = InstallerData.bytes;
                // The payload is built on the calling thread. Only the TaskRunnable with code 6
                // that receives it runs on the UI thread.
                H.PayloadHolder payload = GameInstaller.createPayload(mainActivity);
                mainActivity.runOnUiThread(new TaskRunnable(mainActivity, 6, payload));
                return kotlin.Unit.INSTANCE;
            }
            default: {
                // Any other type flushes the queued log entries for the activity and returns Unit.
                Object instance = LogQueueStore.INSTANCE;
                LogQueueStore.flush(mainActivity);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
