/*
 * Click listener tied to one settings tab: every click passes the stored index to the activity's
 * selectTab, whatever view was clicked.
 */
package R;

import android.view.View;

import com.mw2.recomp.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {

    public final SettingsActivity activity;
    public final int index;

    public SettingsClickListener(SettingsActivity activity, int tabIndex) {
        this.activity = activity;
        this.index = tabIndex;
    }

    @Override
    public final void onClick(View clickedView) {
        this.activity.selectTab(this.index);
    }
}
