package R;

import com.mw2.recomp.NativeBridge;

import java.io.File;

public final class RuntimeInfoSupplier implements d0.a_2 {
    public final int kind;
    public RuntimeInfoSupplier(int kind) { this.kind = kind; }
    @Override public final Object a() {
        switch (kind) {
            case 0: return NativeBridge.INSTANCE.nativeLanJoinable();
            case 1: return NativeBridge.INSTANCE.nativeInvitable();
            case 2: return S.e_2.c;
            case 3: {
                Object state = GlobalState.INSTANCE;
                return S.e_2.c;
            }
            default: {
                // The process name suffix in the command line tells which process this is.
                String cmdline = "";
                try {
                    // Arguments in /proc/self/cmdline are separated by NUL characters.
                    cmdline = m0.j_2.z0(b0.m_2.Z(new File("/proc/self/cmdline"), m0.a_2.a), '\0');
                } catch (Throwable ignored) {}
                // Any command line without either suffix, including an unreadable or empty one,
                // counts as "launcher".
                return m0.r_2.O(cmdline, ":game", false) ? "game"
                        : m0.r_2.O(cmdline, ":drivertest", false) ? "drivertest" : "launcher";
            }
        }
    }
}
