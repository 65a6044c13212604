package R;

import kotlin.jvm.functions.Function0;

/** A menu row that runs its callback when clicked (ButtonClickListener). */
public class OptionItem implements MenuItem2 {
    public final String label;
    public final Function0 callback;

    public OptionItem(String label, Function0 callback) {
        this.label = label;
        this.callback = callback;
    }

    @Override
    public final String label() {
        return label;
    }
}
