package R;

import android.widget.SeekBar;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lets subclasses implement only onProgressChanged. The start and stop callbacks are final and do
 * nothing beyond the null check on the bar.
 */
public abstract class EmptySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "bar");
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "bar");
    }
}
