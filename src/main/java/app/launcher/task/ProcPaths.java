/*
 * Plain string joins kept as static methods. None adds a separator, so callers pass any slash, dot
 * or newline themselves.
 */
package app.launcher.task;

/** String joins the code makes of paths and messages. */
public final class ProcPaths {
    private ProcPaths() {
    }

    /** first + second + third, e.g. a message, "\n\n" and a hint. */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * "a" and "b" give "ab".
     */
    public static String concatTwo(String first, String second) {
        return first + second;
    }

    /** path with suffix appended, e.g. "a.pkg" and ".part" give "a.pkg.part". */
    public static String withSuffix(String path, String suffix) {
        return path + suffix;
    }
}
