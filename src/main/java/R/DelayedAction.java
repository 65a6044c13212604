package R;

public final class DelayedAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final MenuDialogManager owner;
    public final int index;
    public final OptionRow callback;

    public DelayedAction(MenuDialogManager owner, int index, OptionRow callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.callback = callback;
    }

    /**
     * kind 0 steps the option back by one, any other kind forward by one; in both cases the row is
     * selected before stepping.
     */
    @Override public final Object invoke() {
        switch (kind) {
            case 0: {
                owner.selectRow(index);
                owner.stepOption(callback, -1);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                owner.selectRow(index);
                owner.stepOption(callback, 1);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
