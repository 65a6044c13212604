package L;

/** String joins and the hash step of the app's value classes, shared by their callers. */
public final class d_2 {
    private d_2() {
    }

    /** One step of a value class's hashCode: (hash + s.hashCode()) * factor. */
    public static int a(String s, int hash, int factor) {
        return (hash + s.hashCode()) * factor;
    }

    public static String c(String s, int i) {
        return s + i;
    }

    public static String e(String a, String b, String c) {
        return a + b + c;
    }
}
