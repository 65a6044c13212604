/*
 * Plays one 160 ms vibration pulse scaled from a 16-bit strength, or stops vibration when the
 * strength is zero or less.
 */
package R;

import android.os.VibrationEffect;
import android.os.Vibrator;

import com.mw2.recomp.GameActivity;

public final class VibrationRunnable implements Runnable {
    public final int strength;
    public final Vibrator vibrator;

    public VibrationRunnable(int i, Vibrator vibrator) {
        this.strength = i;
        this.vibrator = vibrator;
    }

    @Override
    public final void run() {
        // Example: 32768 * 255 / 65535 gives 127 in integer division, while 100 gives 0 and is
        // raised to 1. Anything above 65535 is capped at 255.
        int amplitude = this.strength;
        Vibrator vibrator = this.vibrator;
        try {
            if (amplitude <= 0) {
                vibrator.cancel();
            } else {
                // Scale the 16-bit strength down to the 1..255 amplitude range
                vibrator.vibrate(VibrationEffect.createOneShot(160L, kotlin.ranges.RangesKt.coerceIn((amplitude * VibrationEffect.MAX_AMPLITUDE) / 65535, 1, VibrationEffect.MAX_AMPLITUDE)));
            }
        } catch (Throwable th) {
        }
    }
}
