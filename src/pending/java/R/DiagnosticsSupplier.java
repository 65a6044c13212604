/*
 * Produces one piece of diagnostics text chosen by kind. Kind 0 describes device memory, and kind
 * 1 describes installed DLC packages. Any other value returns GameInstaller.logTail of
 * files/game.log with a limit of 1048576. Each call reads fresh state.
 */
package R;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.List;

public final class DiagnosticsSupplier
implements d0.a_2 {
    public final int kind;
    public final Context context;

    public DiagnosticsSupplier(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object a() {
        String empty = "";
        Context context = this.context;
        switch (this.kind) {
            case 0: {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                context.getSystemService(ActivityManager.class).getMemoryInfo(memoryInfo);
                // Byte counts are divided by 1048576 and truncated, e.g. totalMem 8589934592 gives
                // "8192 MB". The shortage note is added only when the system reports lowMemory.
                return memoryInfo.totalMem / 1048576L + " MB, " + memoryInfo.availMem / 1048576L
                        + " MB available (the system starts killing below " + memoryInfo.threshold / 1048576L + " MB)"
                        + (memoryInfo.lowMemory ? ", and it is short now" : empty);
            }
            case 1: {
                List list = DlcManager.loadPackages(context);
                if (list.isEmpty()) {
                    return "none";
                }
                // Title updates are not counted as packages, so a list holding only a title update
                // reports "0 packages".
                int count = 0;
                for (Object entry : list) {
                    if (!((DlcPackage) entry).info.titleUpdate) {
                        count++;
                    }
                }
                String report = count + " packages";
                // In detailed mode, the report also says whether any title update is present. When
                // missingCompatIds returns any ids, a "; not here: " part built from them follows.
                if (DlcManager.detailedReport) {
                    List missing = DlcManager.missingCompatIds(list);
                    boolean hasTitleUpdate = false;
                    for (Object entry : list) {
                        if (((DlcPackage) entry).info.titleUpdate) {
                            hasTitleUpdate = true;
                            break;
                        }
                    }
                    String update = hasTitleUpdate ? "the title update" : "no title update";
                    report = report + " and " + update + (!missing.isEmpty()
                            ? "; not here: ".concat(T.j_2.g0(missing, ", ", null, null, new B.i_2(21), 30)) : empty);
                }
                return report;
            }
            default: {
                return GameInstaller.logTail(new File(context.getFilesDir(), "game.log"), 1048576);
            }
        }
    }
}
