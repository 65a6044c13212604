/*
 * Deferred step on a menu option. It first selects the row at index, then steps the option by -1
 * for kind 0 or by +1 for any other kind.
 */
package R;

public final class DelayedAction implements d0.a_2 {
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

    @Override public final Object a() {
        switch (kind) {
            case 0: {
                // The row is selected before stepping, so the change applies while that row is the
                // selected one.
                owner.selectRow(index);
                owner.stepOption(callback, -1);
                return S.e_2.c;
            }
            default: {
                owner.selectRow(index);
                owner.stepOption(callback, 1);
                return S.e_2.c;
            }
        }
    }
}
