/*
 * Plain mutable holder for a count, total bytes, ratio and retry count.
 */
package R;

public final class ProgressStats {
    public int count;
    public long totalBytes;
    public float ratio;
    public int retryCount;
}
