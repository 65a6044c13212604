/*
 * Builds an editor panel for one on-screen control and loads a selected OverlayControl into it.
 * The constructor inflates the layout and keeps the two seek bars and two switches that it later
 * refreshes. It sets both bar ranges to 0..100 and attaches listeners that receive this editor and
 * the activity. bind then stores the control and copies its size, opacity, visible and toggle
 * values into those widgets, or disables them when nothing is selected. The constructor must run
 * after the activity's rootLayout has been set.
 */
package R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class BindingEditor {
    public final GameActivity activity;
    /**
     * The control currently shown; it is null until bind is called and again after bind(null).
     */
    public OverlayControl binding;
    public final SwitchCompat invertX;
    public final SwitchCompat invertY;
    public final TextView label;
    public final View root;
    public final SeekBar xSeek;
    public final SeekBar ySeek;
    public boolean updating;

    public BindingEditor(GameActivity activity) {
        this.activity = activity;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        FrameLayout frameLayout = activity.rootLayout;
        // rootLayout must already be initialized, or construction fails with an
        // uninitialized-property exception that names root.
        if (frameLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        // attachToRoot is false, so rootLayout only supplies layout parameters and the inflated
        // panel is not added to it here.
        View inflate = layoutInflater.inflate(R.layout.binding_editor, frameLayout, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        this.root = inflate;
        View findViewById2 = inflate.findViewById(R.id.binding_title);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.label = (TextView) findViewById2;
        View findViewById3 = inflate.findViewById(R.id.binding_x);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.xSeek = (SeekBar) findViewById3;
        View findViewById4 = inflate.findViewById(R.id.binding_y);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.ySeek = (SeekBar) findViewById4;
        View findViewById5 = inflate.findViewById(R.id.binding_invert_x);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.invertX = (SwitchCompat) findViewById5;
        View findViewById6 = inflate.findViewById(R.id.binding_invert_y);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
        this.invertY = (SwitchCompat) findViewById6;
        // The enabled switch stays a local variable: its listener gets the activity but not this
        // editor, and bind never updates it.
        View findViewById7 = inflate.findViewById(R.id.binding_enabled);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(...)");
        SwitchCompat switchCompat = (SwitchCompat) findViewById7;
        SeekBar seekBar = this.xSeek;
        // Both bars run from 0 to 100, so progress reads directly as a percentage, which matches
        // the scaling in bind.
        seekBar.setMax(100);
        SeekBar seekBar2 = this.ySeek;
        seekBar2.setMax(100);
        // Listener index 0 goes to the x bar and index 1 to the y bar; the two switches use the
        // same 0/1 split.
        seekBar.setOnSeekBarChangeListener(new OverlaySeekBarListener(this, activity, 0));
        seekBar2.setOnSeekBarChangeListener(new OverlaySeekBarListener(this, activity, 1));
        this.invertX.setOnCheckedChangeListener(new OverlayToggleListener(this, activity, 0));
        this.invertY.setOnCheckedChangeListener(new OverlayToggleListener(this, activity, 1));
        switchCompat.setOnCheckedChangeListener(new SwitchToggleListener(activity, 1));
        ((Button) inflate.findViewById(R.id.binding_reset)).setOnClickListener(new OnClickDispatcher(this, 1, activity));
        ((Button) inflate.findViewById(R.id.binding_mouse)).setOnClickListener(new HudButtonListener(activity, 6));
        ((Button) inflate.findViewById(R.id.binding_touch)).setOnClickListener(new HudButtonListener(activity, 7));
    }

    public final void bind(OverlayControl binding) {
        boolean adjustable = true;
        this.binding = binding;
        TextView textView = this.label;
        SwitchCompat switchCompat = this.invertY;
        SwitchCompat switchCompat2 = this.invertX;
        SeekBar seekBar = this.ySeek;
        SeekBar seekBar2 = this.xSeek;
        // With no selection the title becomes a prompt and all four adjustable widgets are
        // disabled; they keep showing their previous values.
        if (binding == null) {
            textView.setText(R.string.pick_a_row);
            seekBar2.setEnabled(false);
            seekBar.setEnabled(false);
            switchCompat2.setEnabled(false);
            switchCompat.setEnabled(false);
            return;
        }
        String string = this.activity.getString(R.string.editing, binding.name);
        textView.setText(string);
        seekBar2.setEnabled(true);
        seekBar.setEnabled(true);
        switchCompat2.setEnabled(true);
        BindingType bindingType = BindingType.BUTTON;
        BindingType bindingType2 = binding.type;
        // The invertY switch shows binding.toggle and is enabled only for BUTTON and TRIGGER
        // types; every other type leaves it greyed out.
        if (bindingType2 != bindingType && bindingType2 != BindingType.TRIGGER) {
            adjustable = false;
        }
        switchCompat.setEnabled(adjustable);
        boolean isLook = bindingType2 == BindingType.LOOK;
        // Map the size range of this binding type onto 0..100.
        float f = isLook ? 120.0f : 36.0f;
        // For a non-LOOK type with size 118: (118 - 36) / (200 - 36) * 100 = 50. A LOOK size of
        // 510 also gives 50: (510 - 120) / (900 - 120) * 100 = 50. Sizes outside the range clamp
        // to 0 or 100.
        seekBar2.setProgress(RangesKt.coerceIn(MathKt.roundToInt((((binding.size - f) / ((isLook ? 900.0f : 200.0f) - f)) * 100.0f)), 0, 100));
        // Opacity is read as a 0..1 fraction, so 0.75 shows as 75, and any value above 1 clamps to
        // 100.
        seekBar.setProgress(RangesKt.coerceIn(MathKt.roundToInt(binding.opacity * 100.0f), 0, 100));
        switchCompat2.setChecked(binding.visible);
        switchCompat.setChecked(binding.toggle);
    }
}
