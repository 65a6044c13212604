/*
 * Pairs a non-null file with its NamedFlag owner; the constructor lets the owner be null.
 */
package R;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class PendingFile {
    public final File file;
    public final NamedFlag owner;

    public PendingFile(File file, NamedFlag namedFlag) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.file = file;
        this.owner = namedFlag;
    }
}
