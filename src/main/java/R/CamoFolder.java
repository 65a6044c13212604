/*
 * Immutable record for one camo folder: its order, folder name, title and name map; the
 * constructor rejects a null folder name with a Kotlin null-check exception.
 */
package R;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class CamoFolder {
    public final int order;
    public final String folderName;
    public final String title;
    public final Map names;

    public CamoFolder(int order, String str, String models, Map names) {
        Intrinsics.checkNotNullParameter((Object) str, "folder");
        this.order = order;
        this.folderName = str;
        this.title = models;
        this.names = names;
    }
}
