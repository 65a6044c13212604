package R;

import android.widget.SeekBar;

import e0.f_2;

/**
 * Lets subclasses implement only onProgressChanged. The start and stop callbacks are final and do
 * nothing beyond the f_2.e call on the bar.
 */
public abstract class EmptySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        f_2.e(seekBar, "bar");
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        f_2.e(seekBar, "bar");
    }
}
