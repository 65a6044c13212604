package R;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mw2.recomp.GameActivity;

import kotlin.jvm.functions.Function0;

/**
 * The game's menu (GameActivity.getMenuController()): an OptionMenu over the game's root layout.
 * onDismiss runs each time the menu closes.
 */
public final class MenuDialogManager extends OptionMenu {
    public MenuDialogManager(GameActivity activity, FrameLayout host, Function0 onDismiss) {
        super(activity, host, onDismiss);
    }

    /**
     * Opens the menu on page, over the whole host; when the menu is already open the page is pushed,
     * so Back returns to the page before it.
     */
    public final void show(MenuPage page) {
        if (!isShowing()) {
            if (panel.getParent() == null) {
                root.addView(panel, new FrameLayout.LayoutParams(dp(440), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            // Dim the game behind the panel.
            root.setBackgroundColor(0x99000000);
            host.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pushPage(page);
    }

    public final void dismiss() {
        close();
    }

    public final void selectRow(int index) {
        selectItem(index);
    }

    public final void stepOption(SettingRow row, int delta) {
        adjustValue(row, delta);
    }
}
