/*
 * Holds a Uri with a name and a long size, all set once in the constructor.
 */
package R;

import android.net.Uri;

public final class FileInfo {

    public final Uri uri;

    public final String name;

    public final long size;

    public FileInfo(Uri uri, String name, long size) {
        this.uri = uri;
        this.name = name;
        this.size = size;
    }
}
