/*
 * Forwards the game surface's lifecycle to NativeBridge, after first forcing the surface buffer to
 * the size the activity asks for. When a changed surface does not match that size, setFixedSize
 * makes the system report the change again. Only the matching report reaches native code.
 */
package R;

import android.view.SurfaceHolder;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

import storage.MemoryPair;

public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final GameActivity activity;

    public SurfaceCallback(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        e0.f_2.e(surfaceHolder, "holder");
        int companionId = GameActivity.companionId;
        GameActivity activity = this.activity;
        MemoryPair size = activity.surfaceSize();
        int intValue = ((Number) size.first).intValue();
        int intValue2 = ((Number) size.second).intValue();
        // Ask for the wanted buffer size first; the native side only sees the final size.
        if (width != intValue || height != intValue2) {
            // For example, a 1920x1080 surface with a wanted size of 1280x720 is resized, and this
            // call returns without notifying native code.
            surfaceHolder.setFixedSize(intValue, intValue2);
            return;
        }
        NativeBridge.INSTANCE.nativeSurfaceChanged(surfaceHolder.getSurface(), width, height, GameActivity.surfaceFlags(activity));
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        e0.f_2.e(surfaceHolder, "holder");
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        e0.f_2.e(surfaceHolder, "holder");
        NativeBridge.INSTANCE.nativeSurfaceDestroyed();
    }
}
