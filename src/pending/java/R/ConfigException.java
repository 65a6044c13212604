/*
 * Checked exception whose message is the string passed to either constructor.
 */
package R;

import e0.Intrinsics;

public final class ConfigException extends Exception {
    public ConfigException(String str) {
        super(str);
        Intrinsics.e(str, "reason");
    }

    public ConfigException(String message, int variant) {
        super(message);
    }
}
