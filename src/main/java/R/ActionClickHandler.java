/*
 * Dialog button listener that runs a MenuAction on a click. Both branches of the switch call
 * invoke, so every kind value and every button behave the same.
 */
package R;

import android.content.DialogInterface;

public final class ActionClickHandler implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface _dialog, int _which)
    {
        switch (kind) {
            case 0:
                target.invoke();
                return;
            default:
                target.invoke();
        }
    }
    public final int kind;
    public final MenuAction target;
    public ActionClickHandler(MenuAction target, int kind)
    {
        this.target = target;
        this.kind = kind;
    }
}
