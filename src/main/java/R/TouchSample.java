/*
 * Mutable holder for one touch sample: four float values, an active flag and a timestamp.
 */
package R;

public final class TouchSample {
    public final float[] values = new float[4];
    public boolean active;
    public long timestamp;
}
