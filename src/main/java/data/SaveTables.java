package data;

/**
 * The tables "unlock everything" writes into an mpdata save (MiscFunctions 13): slotEntries holds
 * 480 triples (slot, byte value, int value), primaryFlagBits 571, secondaryFlagBits 303 and
 * extraFlagBits 26 bit numbers. The code holds none of these values, so the tables are empty
 * until they are supplied: reading the first entry then fails before any byte of the save
 * changes, and SaveTools reports that nothing was edited.
 */
public final class SaveTables {
    private SaveTables() {
    }

    public static final int[] slotEntries = new int[0];
    public static final int[] primaryFlagBits = new int[0];
    public static final int[] secondaryFlagBits = new int[0];
    public static final int[] extraFlagBits = new int[0];
}
