package L;

/** The hash step of the app's value classes, shared by their callers. */
public final class d_2 {
    private d_2() {
    }

    /** One step of a value class's hashCode: (hash + s.hashCode()) * factor. */
    public static int a(String s, int hash, int factor) {
        return (hash + s.hashCode()) * factor;
    }
}
