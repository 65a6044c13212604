/*
 * Runnable that shows a loaded backdrop bitmap in MainActivity. It records the art id, hands the
 * bitmap to the backdrop view, and sets the background alpha of two panels. A null bitmap clears
 * the art and makes the panels opaque again.
 */
package R;

import android.graphics.Bitmap;

import com.mw2.recomp.BackdropView;
import com.mw2.recomp.MainActivity;
import com.mw2.recomp.R;

public final class BackdropUpdater implements Runnable {
    public final MainActivity activity;
    public final Bitmap art;
    public final long artId;

    public BackdropUpdater(MainActivity activity, Bitmap art, long artId) {
        this.activity = activity;
        this.art = art;
        this.artId = artId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int alpha;
        MainActivity mainActivity = this.activity;
        Bitmap bitmap = this.art;
        long id = this.artId;
        int flags = MainActivity.flags;
        if (mainActivity.isDestroyed()) {
            return;
        }
        // A null bitmap records id 0, whatever artId was passed.
        mainActivity.artId = bitmap == null ? 0L : id;
        ((BackdropView) mainActivity.findViewById(R.id.backdrop)).setArt(bitmap);
        // Panels turn translucent while backdrop art is shown.
        if (bitmap != null) {
            alpha = 160;
        } else {
            alpha = 255;
        }
        for (int viewId : new int[]{R.id.controls_panel, R.id.lobby_overlay}) {
            // mutate() gives this view its own drawable state, so the alpha change does not reach
            // other views that share the same background.
            mainActivity.findViewById(viewId).getBackground().mutate().setAlpha(alpha);
        }
    }
}
