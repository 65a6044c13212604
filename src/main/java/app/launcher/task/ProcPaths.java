package app.launcher.task;

/** String joins the code makes of paths and messages. */
public final class ProcPaths {
    private ProcPaths() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatTwo(String first, String second) {
        return first + second;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    /** path with suffix appended, e.g. "a.pkg" and ".part" give "a.pkg.part". */
    public static String withSuffix(String path, String suffix) {
        return path + suffix;
    }
}
