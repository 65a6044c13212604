/*
 * The array is stored as given, not copied, and pixel (x, y) sits at index y * width + x.
 */
package data;

/** A decoded picture: width × height ARGB pixels, row by row. */
public final class Picture {
    public final int width;
    public final int height;
    public final int[] pixels;

    public Picture(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }
}
