/*
 * Holds static arrays only; the private constructor keeps the class from being instantiated.
 * slotEntries is read as triples, so its length has to be a multiple of three.
 */
package data;

/**
 * The tables "unlock everything" writes into an mpdata save (MiscFunctions 13): slotEntries holds
 * 480 triples (slot, byte value, int value), primaryFlagBits 571, secondaryFlagBits 303 and
 * extraFlagBits 26 bit numbers, as MiscFunctions 13 reads them. All four are empty, so reading
 * the first entry fails before any byte of the save changes, and SaveTools reports that nothing
 * was edited.
 */
public final class SaveTables {
    private SaveTables() {
    }

    public static final int[] slotEntries = new int[0];
    public static final int[] primaryFlagBits = new int[0];
    public static final int[] secondaryFlagBits = new int[0];
    public static final int[] extraFlagBits = new int[0];
}
