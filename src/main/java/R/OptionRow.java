package R;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** The name MenuAction gives a SettingRow. */
public final class OptionRow extends SettingRow {
    public OptionRow(String title, List labels, int index, boolean modified, Function1 listener) {
        super(title, labels, index, modified, listener);
    }
}
