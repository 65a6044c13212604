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
    /** The build's own figures, for its report: the least free memory seen (MiB). */
    public long leastFreeMemoryMb;
    /** Object files compiled in this run, and those kept from the run before. */
    public int filesCompiled;
    public int filesKept;
    /** The most compile jobs that ran at once. */
    public int maxCompilers;
    /** The hottest battery seen (°C) and the worst thermal status (PowerManager's scale). */
    public float hottestBattery;
    public int worstThermalStatus;
}
