/*
 * a() returns CoroutineSignals.scope for type 0. Other types return "game" or "launcher" as the
 * role of the current process, judged from its command line.
 */
package R;

import java.io.File;

import S.CoroutineSignals;

public final class ProcessRoleSupplier implements d0.a_2 {
    public final int type;

    public ProcessRoleSupplier(int type) {
        this.type = type;
    }

    @Override // d0.a_2
    public final Object a() {
        switch (this.type) {
            case 0:
                return CoroutineSignals.scope;
            default:
                String commandLine = "";
                try {
                    // /proc/self/cmdline holds the process arguments separated by NUL characters.
                    // Any failure while reading it is swallowed, and commandLine keeps its initial
                    // value.
                    commandLine = m0.i_2.m0(b0.m_2.a0(new File("/proc/self/cmdline"), m0.a_2.a), (char) 0);
                } catch (Throwable ignored) {
                }
                return m0.q_2.H(commandLine, ":game", false) ? "game" : "launcher";
        }
    }
}
