/*
 * Handles a long press on a pack. A bundled pack only gets a message titled with its name. Any
 * other pack gets a confirmation dialog: its positive button hands the pack to
 * DialogActionListener with action 0, and its negative button has no listener.
 */
package R;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.R;

public final class CamoLongClickListener implements View.OnLongClickListener {
    public final CamoPacksActivity activity;
    public final Pack pack;

    public CamoLongClickListener(CamoPacksActivity camoPacksActivity, Pack pack) {
        this.activity = camoPacksActivity;
        this.pack = pack;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        CamoPacksActivity camoPacksActivity = this.activity;
        Pack pack = this.pack;
        String str = pack.name;
        if (pack.bundled) {
            String string = camoPacksActivity.getString(2131689596);
            camoPacksActivity.showMessage(str, string);
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(camoPacksActivity);
            dialogBuilder.setTitle(2131689610);
            dialogBuilder.setNegativeButton(2131689616, null);
            dialogBuilder.setPositiveButton(R.string.camo_pack_delete, new DialogActionListener(camoPacksActivity, 0, pack));
            dialogBuilder.show();
        }
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }
}
