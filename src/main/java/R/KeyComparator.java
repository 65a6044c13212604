package R;

import java.util.Comparator;
import java.util.Locale;

/** Orders list entries, picked by kind: 8 orders NamedText entries by their name, case ignored. */
public final class KeyComparator implements Comparator<Object> {
    public final int kind;

    public KeyComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object left, Object right) {
        if (kind == 8) {
            return ((NamedText) left).name.toLowerCase(Locale.ROOT)
                    .compareTo(((NamedText) right).name.toLowerCase(Locale.ROOT));
        }
        throw new IllegalArgumentException("no order of kind " + kind);
    }
}
