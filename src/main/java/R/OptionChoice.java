package R;

import kotlin.jvm.functions.Function0;

/** The name MenuAction gives an OptionItem. */
public final class OptionChoice extends OptionItem {
    public OptionChoice(String label, Function0 action) {
        super(label, action);
    }
}
