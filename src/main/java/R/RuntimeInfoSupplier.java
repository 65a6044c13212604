package R;

import com.mw2.recomp.NativeBridge;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class RuntimeInfoSupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public RuntimeInfoSupplier(int kind) { this.kind = kind; }
    @Override public final Object invoke() {
        switch (kind) {
            case 0: return NativeBridge.INSTANCE.nativeLanJoinable();
            case 1: return NativeBridge.INSTANCE.nativeInvitable();
            case 2: return kotlin.Unit.INSTANCE;
            case 3: {
                return kotlin.Unit.INSTANCE;
            }
            default: {
                // The process name suffix in the command line tells which process this is.
                String cmdline = "";
                try {
                    // From Android 9 the system gives the process name; before, the command line does.
                    // Arguments in /proc/self/cmdline are separated by NUL characters.
                    cmdline = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ? android.app.Application.getProcessName()
                            : StringsKt.trim(FilesKt.readText(new File("/proc/self/cmdline"), Charsets.UTF_8), '\0');
                } catch (Throwable ignored) {}
                // Any command line without either suffix, including an unreadable or empty one,
                // counts as "launcher".
                return StringsKt.endsWith(cmdline, ":game", false) ? "game"
                        : StringsKt.endsWith(cmdline, ":drivertest", false) ? "drivertest" : "launcher";
            }
        }
    }
}
