/*
 * Filters files during a folder scan by kind. Kind 0 accepts regular files whose name passes
 * m0.q_2.H with ".iso" and true. Kind 1 applies the same test but also requires a size over
 * 500000000 bytes. Any other kind accepts a file only when its name passes both m0.q_2.K with
 * "ppc_recomp." and m0.q_2.H with ".cpp" and false.
 */
package R;

import com.mw2.recomp.BuildActivity;

import java.io.File;
import java.io.FileFilter;

public final class BuildFileFilter implements FileFilter {
    public final int kind;

    public BuildFileFilter(int i) {
        this.kind = i;
    }

    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        boolean match = true;
        switch (this.kind) {
            case 0:
                int i = BuildActivity.DEFAULT_FLAGS;
                String name = file.getName();
                // Directories and other non-regular entries are rejected before the name is
                // tested.
                if (!file.isFile()) {
                    return false;
                }
                return m0.q_2.H(name, ".iso", true);
            case 1:
                String name2 = file.getName();
                // only images big enough to be a whole game disc
                if (file.isFile() && m0.q_2.H(name2, ".iso", true) && file.length() > 500000000L) {
                    return match;
                }
                return false;
            default:
                String name3 = file.getName();
                if (!m0.q_2.K(name3, "ppc_recomp.") || !m0.q_2.H(file.getName(), ".cpp", false)) {
                    return false;
                }
                return true;
        }
    }
}
