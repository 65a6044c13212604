/*
 * Reacts to a pack's checkbox on the camo packs screen. The type fixed at construction decides
 * whether the box edits the pack's animate flag or its on/off state. Each change writes the
 * activity's whole selection for its game directory at once.
 */
package R;

import android.widget.CompoundButton;

import com.mw2.recomp.CamoPacksActivity;

public final class CamoCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 selects the animate toggle; any other value selects the on/off toggle.
     */
    public final int type;
    public final CamoPacksActivity activity;
    public final Pack pack;

    public CamoCheckListener(CamoPacksActivity camoPacksActivity, Pack pack, int i) {
        this.type = i;
        this.activity = camoPacksActivity;
        this.pack = pack;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.type) {
            case 0: {
                Pack pack = this.pack;
                CamoPacksActivity camoPacksActivity = this.activity;
                String packId = pack.packId;
                if (z) {
                    // A checked box adds the pack id to animate, and an unchecked box removes it.
                    camoPacksActivity.selection.animate.add(packId);
                } else {
                    camoPacksActivity.selection.animate.remove(packId);
                }
                String gameDirectory = camoPacksActivity.gameDirectory;
                GameInstaller.saveSelection(gameDirectory, camoPacksActivity.selection);
                return;
            }
            default: {
                Pack pack2 = this.pack;
                CamoPacksActivity camoPacksActivity2 = this.activity;
                String packId2 = pack2.packId;
                if (z) {
                    // This list works the opposite way to the box: checking removes the id from
                    // off, and unchecking adds it.
                    camoPacksActivity2.selection.off.remove(packId2);
                } else {
                    camoPacksActivity2.selection.off.add(packId2);
                }
                String gameDirectory2 = camoPacksActivity2.gameDirectory;
                GameInstaller.saveSelection(gameDirectory2, camoPacksActivity2.selection);
                // Only this branch calls refresh after saving. The animate branch saves without
                // refreshing.
                camoPacksActivity2.refresh();
                return;
            }
        }
    }
}
