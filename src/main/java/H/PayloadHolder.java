/*
 * Holds the result of a disc image search. The caller's first-disc and second-disc lists are kept
 * as passed. A combined list is built once, at construction.
 */
package H;

import java.io.File;
import java.util.ArrayList;

/**
 * The result of a search for disc images (GameInstaller.createPayload): every image found, and
 * the same split into first-disc images and second-disc (install content) packages.
 */
public final class PayloadHolder {
    /** Every image found, first-disc images first, each list in the order the search met them. */
    public final ArrayList<File> files;
    public final ArrayList<File> firstDisc;
    public final ArrayList<File> secondDisc;

    public PayloadHolder(ArrayList<File> firstDisc, ArrayList<File> secondDisc) {
        this.firstDisc = firstDisc;
        this.secondDisc = secondDisc;
        // files is a new list holding the first-disc entries, then the second-disc ones. Later
        // changes to the caller's lists do not reach it, although firstDisc and secondDisc still
        // share those lists.
        ArrayList<File> all = new ArrayList<>(firstDisc);
        all.addAll(secondDisc);
        this.files = all;
    }
}
