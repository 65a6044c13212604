package R;

/**
 * All counters start at zero, including the fields that rely on Java defaults.
 */
public final class ProgressCounters {
    public long elapsedMillis;
    public int errors;
    public float speed;
    public int done = 0;
    public int total = 0;
    public int skipped = 0;
}
