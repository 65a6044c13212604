/*
 * Pairs a display name with an action; getLabel returns that name to LabeledEntry users.
 */
package R;

import kotlin.jvm.functions.Function0;

public final class NamedTask implements LabeledEntry {
    public final String name;
    public final Function0 task;

    public NamedTask(String str, Function0 action) {
        this.name = str;
        this.task = action;
    }

    @Override
    public final String getLabel() {
        return name;
    }
}
