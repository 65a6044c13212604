/*
 * Chaining step over a class's strings folds each one into the hash; int overflow wraps silently,
 * as Java defines.
 */
package R;

/** The hash step of the app's value classes, shared by their callers. */
public final class ValueHash {
    private ValueHash() {
    }

    /** One step of a value class's hashCode: (hash + s.hashCode()) * factor. */
    public static int step(String s, int hash, int factor) {
        return (hash + s.hashCode()) * factor;
    }
}
