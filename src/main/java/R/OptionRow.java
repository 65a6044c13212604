package R;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * A menu row that steps through options: index is the option shown, and onChange gets the new
 * index (an Integer) after each step. A modified row shows its name with " *".
 */
public final class OptionRow implements MenuItem2 {
    public final String name;
    public final List options;
    public int index;
    public final boolean modified;
    public final Function1 onChange;

    public OptionRow(String name, List options, int index, boolean modified, Function1 onChange) {
        this.name = name;
        this.options = options;
        this.index = index;
        this.modified = modified;
        this.onChange = onChange;
    }

    @Override
    public final String label() {
        return name;
    }
}
