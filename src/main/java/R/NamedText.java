/*
 * Pairs a key, which may be null, with a name that must not be null.
 */
package R;

import kotlin.jvm.internal.Intrinsics;

public final class NamedText {
    public final String key;
    public final String name;

    public NamedText(String key, String str) {
        Intrinsics.checkNotNullParameter(str, "name");
        this.key = key;
        this.name = str;
    }
}
