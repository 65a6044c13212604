/*
 * Holds one immutable string that the comparator orders entries by.
 */
package R;

/** An entry that sorts by its key (SortKeyComparator kind 1). */
public final class SortItem {
    public final String key;

    public SortItem(String key) {
        this.key = key;
    }
}
