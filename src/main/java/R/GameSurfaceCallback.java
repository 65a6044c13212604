package R;

import android.view.SurfaceHolder;

import kotlin.Pair;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

/**
 * Forwards surface lifecycle events to the native renderer. The surface buffer is forced to the
 * size computed by the activity; the native side is only notified once the surface has that size.
 */
public final class GameSurfaceCallback implements SurfaceHolder.Callback {
    public final GameActivity activity;

    public GameSurfaceCallback(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Intentionally empty, the native side is notified from surfaceChanged.
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Pair size = activity.computeSurfaceSize();
        int virtualW = ((Number) size.getFirst()).intValue();
        int virtualH = ((Number) size.getSecond()).intValue();
        // Wait for the buffer to take the requested size before notifying native code.
        if (width != virtualW || height != virtualH) {
            holder.setFixedSize(virtualW, virtualH);
            return;
        }
        // The native side receives the final size together with the activity's current refresh
        // rate.
        NativeBridge.INSTANCE.nativeSurfaceChanged(
            holder.getSurface(),
            width,
            height,
            GameActivity.getRefreshRate(activity)
        );
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        NativeBridge.INSTANCE.nativeSurfaceDestroyed();
    }
}
