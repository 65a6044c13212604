/*
 * Handles a click on one menu row: it first selects the row's position in the OptionMenu, then
 * runs the item's callback, but only when the item is an OptionItem.
 */
package R;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final OptionMenu adapter;
    public final int position;
    public final MenuItem2 action;

    public ButtonClickListener(OptionMenu adapter, int position, MenuItem2 action) {
        this.adapter = adapter;
        this.position = position;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        adapter.selectItem(position);
        MenuItem2 item = this.action;
        if (item instanceof OptionItem) {
            ((OptionItem) item).callback.invoke();
        }
    }
}
