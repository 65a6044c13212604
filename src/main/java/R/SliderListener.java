package R;

import com.mw2.recomp.GameActivity;

import java.util.List;

/** The name MenuAction gives an OptionChangeHandler (0 gyro, 1 vertical, 2 aiming, 3 aim delay). */
public final class SliderListener extends OptionChangeHandler {
    public SliderListener(GameActivity activity, List steps, int id) {
        super(activity, steps, id);
    }
}
