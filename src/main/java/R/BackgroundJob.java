/*
 * Runs one of two background jobs chosen by kind, then posts the outcome to the owning activity's
 * handler as a UiTask. Kind 0 runs a caller-supplied action for a BuildActivity and turns any
 * exception into a message. Any other kind asks NativeBridge to apply one file against another for
 * an InstallActivity and posts the returned string. The three Object slots are cast differently
 * per kind, so the caller must fill them in the order that kind expects: action, activity, label
 * for kind 0; activity, source file, target file otherwise.
 */
package R;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import java.io.File;

public final class BackgroundJob implements Function0 {
    /**
     * Picks the branch in invoke: 0 for the build action, any other value for the native apply.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The kind comes last even though it decides how the three preceding objects are cast.
     */
    public BackgroundJob(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                final Function0 action = (Function0) this.first;
                final BuildActivity buildActivity = (BuildActivity) this.second;
                final String str3 = (String) this.third;
                int requestCode = BuildActivity.REQUEST_CODE;
                // Stays null when the action finishes normally, so the posted UiTask gets null in
                // that case.
                Object result = null;
                try {
                    action.invoke();
                } catch (Exception error) {
                    InstallException installException = null;
                    if (error instanceof InstallException) {
                        installException = (InstallException) error;
                    }
                    if (installException != null) {
                        // A null label is passed on as "" so describeError always gets a string.
                        result = BuildSupport.describeError(installException, buildActivity, str3 == null ? "" : str3);
                    } else {
                        String message = error.getMessage();
                        // Falls back to toString when the exception has no message, so a failure
                        // never posts null.
                        result = message == null ? error.toString() : message;
                    }
                }
                // UiTask kind 1 receives the activity, the result and the label, and runs on the
                // handler's thread.
                buildActivity.handler.post(new UiTask(buildActivity, result, str3, 1));
                return Unit.INSTANCE;
            }
            default: {
                final InstallActivity installActivity = (InstallActivity) this.first;
                final File file = (File) this.second;
                final File file2 = (File) this.third;
                int requestCode = InstallActivity.REQUEST_CODE;
                String str;
                try {
                    final NativeBridge bridge = NativeBridge.INSTANCE;
                    // When the native library is not loaded, the native call is skipped and a
                    // localized message is reported instead.
                    if (!bridge.isLoaded()) {
                        str = installActivity.getString(R.string.msg_apply_driver_library_not_loaded);
                    } else {
                        String absolutePath = file.getAbsolutePath();
                        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                        String absolutePath2 = file2.getAbsolutePath();
                        Intrinsics.checkNotNullExpressionValue(absolutePath2, "getAbsolutePath(...)");
                        str = bridge.nativeApplyTu6(absolutePath, absolutePath2);
                    }
                } catch (Throwable error2) {
                    str = error2.getMessage();
                    if (str == null) {
                        str = installActivity.getString(R.string.msg_apply_driver_failed);
                        Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
                    }
                }
                // The target file goes with the message so the UI task can refer to it.
                installActivity.mainHandler.post(new UiTask(installActivity, str, file2, 2));
                return Unit.INSTANCE;
            }
        }
    }
}
