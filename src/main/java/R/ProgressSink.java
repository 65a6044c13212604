/*
 * A one-method callback, so a caller can pass a lambda to follow a copy.
 */
package R;

/** Told how far a copy has come: done of total bytes. */
public interface ProgressSink {
    void report(long done, long total);
}
