/*
 * Mutable grouping of camo entries under one folder name; the list starts empty and callers append
 * to it.
 */
package R;

import java.util.ArrayList;
import java.util.List;

public final class CamoGroup {
    public final String folderName;
    public final List entries;

    public CamoGroup(String folderName) {
        ArrayList entries = new ArrayList();
        this.folderName = folderName;
        this.entries = entries;
    }
}
