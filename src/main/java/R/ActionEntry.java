/*
 * Pairs a path inside a pack with a deferred byte source, so a file's contents are fetched only
 * when read is called.
 */
package R;

import kotlin.jvm.functions.Function0;

/**
 * One file of a camo pack being imported: its path inside the pack and a function that reads its
 * bytes only when the pack is written (a zip entry, or a picked document through ImportTask).
 */
public final class ActionEntry {
    public final String name;
    public final Function0 supplier;

    public ActionEntry(String name, Function0 supplier) {
        this.name = name;
        this.supplier = supplier;
    }

    /**
     * Each call invokes the supplier again. A supplier that returns anything but a byte[] makes
     * the cast throw ClassCastException.
     */
    public byte[] read() {
        return (byte[]) supplier.invoke();
    }
}
