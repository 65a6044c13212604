package R;

import d0.Action;

/**
 * The label is the name given at construction. The task is held for whoever runs the entry.
 */
public final class NamedTask implements LabeledEntry {
    public final String name;
    public final Action task;

    public NamedTask(String str, Action action) {
        this.name = str;
        this.task = action;
    }

    @Override
    public final String getLabel() {
        return name;
    }
}
