/*
 * One listener serves two SeekBars. The bar identical to botsSeekBar sets the bot count, and any
 * other bar is treated as the skill bar. Each change updates a label, stores the value in
 * GamePrefs only when the user moved the bar, and always ends with
 * MainActivity.updateBotsButton().
 */
package R;

import android.widget.SeekBar;
import android.widget.TextView;

import com.mw2.recomp.MainActivity;
import com.mw2.recomp.R;

public final class SkillSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SeekBar botsSeekBar;
    public final TextView valueLabel;
    public final MainActivity activity;
    public final TextView detailLabel;
    public final String[] choices;

    public SkillSeekBarListener(SeekBar botsSeekBar, TextView valueLabel, MainActivity activity, TextView detailLabel, String[] choices) {
        this.botsSeekBar = botsSeekBar;
        this.valueLabel = valueLabel;
        this.activity = activity;
        this.detailLabel = detailLabel;
        this.choices = choices;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(seekBar, "bar");
        SeekBar botsSeekBar = this.botsSeekBar;
        MainActivity mainActivity = this.activity;
        // The branch is chosen by reference identity with the stored bots bar.
        if (seekBar == botsSeekBar) {
            int flags = MainActivity.flags;
            String label;
            // Progress 0 shows bots_off, and any other value fills bots_count, so 3 formats the
            // string with 3.
            if (progress == 0) {
                label = mainActivity.getString(R.string.bots_off);
            } else {
                label = mainActivity.getString(R.string.bots_count, Integer.valueOf(progress));
            }
            kotlin.jvm.internal.Intrinsics.checkNotNull(label);
            this.valueLabel.setText(label);
            if (fromUser) {
                GamePrefs gamePrefs = mainActivity.prefs;
                if (gamePrefs == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                gamePrefs.setBotCount(progress);
            }
        } else {
            // choices is indexed by raw progress, so the skill bar's max must stay below
            // choices.length or this throws ArrayIndexOutOfBoundsException.
            String label = mainActivity.getString(R.string.bot_skill_level, this.choices[progress]);
            this.detailLabel.setText(label);
            if (fromUser) {
                GamePrefs gamePrefs = mainActivity.prefs;
                if (gamePrefs == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The stored skill is clamped to 0..3, so progress 5 saves 3, while the label
                // above uses the unclamped index.
                gamePrefs.getPrefs().edit().putInt("botSkill", kotlin.ranges.RangesKt.coerceIn(progress, 0, 3)).apply();
            }
        }
        int flags = MainActivity.flags;
        // This runs for changes made from code as well, so the button is refreshed whether or not
        // the user moved a bar.
        mainActivity.updateBotsButton();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(seekBar, "bar");
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(seekBar, "bar");
    }
}
