/*
 * Handles taps on GameActivity's in-game HUD controls, and action chooses what a tap does. Action
 * 0 expands the stats HUD. Actions 1 and 2 collapse it, in both cases by swapping which of
 * statsText and hudExpandedCard is shown. Action 3 opens a console command dialog. Action 4 asks
 * before resetting the controls. Any other action opens the HUD menu.
 */
package R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mw2.recomp.GameActivity;

/** HUD-related click control */
public final class HudActionListener implements View.OnClickListener {
    public final int action;
    public final GameActivity activity;

    public HudActionListener(GameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GameActivity activity = this.activity;
        switch (action) {
            case 0: {
                // hudExpanded is updated together with the views so the activity's flag matches
                // the screen. Here 8 is View.GONE and 0 is View.VISIBLE.
                activity.hudExpanded = true;
                View statsText = activity.statsText;
                statsText.setVisibility(8);
                View hudExpandedCard = activity.hudExpandedCard;
                hudExpandedCard.setVisibility(0);
                return;
            }

            case 1: {
                activity.hudExpanded = false;
                View hudExpandedCard2 = activity.hudExpandedCard;
                hudExpandedCard2.setVisibility(8);
                View statsText2 = activity.statsText;
                statsText2.setVisibility(0);
                return;
            }

            case 2: {
                activity.hudExpanded = false;
                View hudExpandedCard3 = activity.hudExpandedCard;
                hudExpandedCard3.setVisibility(8);
                View statsText3 = activity.statsText;
                statsText3.setVisibility(0);
                return;
            }

            case 3: {
                // Builds a vertical column (orientation 1) holding the command field and, below
                // it, a horizontally scrolling row of shortcut buttons. All sizes are converted
                // from dp through activity.dp.
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(1);
                content.setPadding(activity.dp(16), activity.dp(12), activity.dp(16), activity.dp(8));
                EditText input = new EditText(activity);
                input.setHint("e.g. god, give all, cg_fov 85, cg_drawFPS 1...");
                input.setTextColor(-1);
                input.setHintTextColor(-7829368);
                input.setPadding(activity.dp(12), activity.dp(10), activity.dp(12), activity.dp(10));
                content.addView(input);
                HorizontalScrollView hScroll = new HorizontalScrollView(activity);
                // fillViewport stretches the row to the available width when the buttons take less
                // space than that.
                hScroll.setFillViewport(true);
                hScroll.setPadding(0, activity.dp(8), 0, 0);
                LinearLayout shortcutRow = new LinearLayout(activity);
                shortcutRow.setOrientation(0);

                // Quick command shortcuts: command, button label
                String[][] shortcuts = new String[][]{
                    new String[]{"cg_fov 85", "Ultrawide (85°)"},
                    new String[]{"cg_fov 65", "Default (65°)"},
                    new String[]{"cg_drawFPS 1", "Show FPS"},
                    new String[]{"god", "God Mode"},
                    new String[]{"give all", "All Weapons"},
                    new String[]{"ufo", "UFO / Fly"},
                    new String[]{"r_fullbright 1", "Full Bright"},
                    new String[]{"cg_drawGun 0", "Hide Gun"}
                };

                // Each pair is a command followed by its label. cmd is a fresh local on each pass,
                // so every button's OnClickDispatcher holds its own command along with the shared
                // input field.
                for (String[] pair : shortcuts) {
                    String cmd = pair[0];
                    String label = pair[1];
                    Button btn = new Button(activity);
                    btn.setText(label);
                    btn.setTextSize(9.5f);
                    btn.setAlpha(0.85f);
                    btn.setPadding(activity.dp(8), activity.dp(2), activity.dp(8), activity.dp(2));
                    btn.setMinHeight(activity.dp(28));
                    btn.setMinWidth(activity.dp(48));
                    btn.setOnClickListener(new OnClickDispatcher(input, 0, cmd));
                    // -2 is WRAP_CONTENT for both width and height, and the 6 dp end margin spaces
                    // the buttons apart.
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                    params.setMarginEnd(activity.dp(6));
                    shortcutRow.addView(btn, params);
                }

                hScroll.addView(shortcutRow);
                content.addView(hScroll);
                f.g dialog = new f.g(activity);
                f.c dialogParams = (f.c) dialog.b;
                dialogParams.d = "IW4 Console Command";
                dialogParams.s = content;
                // The Run button gets a DialogActionListener2 bound to the same EditText that the
                // shortcut buttons receive.
                DialogActionListener2 runListener = new DialogActionListener2(input, 1);
                dialogParams.g = "Run";
                dialogParams.h = runListener;
                dialog.c(android.R.string.cancel, null);
                dialog.g();
                return;
            }

            case 4: {
                f.g resetDialog = new f.g(activity);
                resetDialog.f(2131689786);
                resetDialog.b(2131689787);
                resetDialog.c(2131689601, null);
                // GameDialogListener kind 2 falls into its default branch, which replaces the
                // controls with the defaults, redraws and saves them.
                resetDialog.e(2131689785, new GameDialogListener(activity, 2));
                resetDialog.g();
                return;
            }

            default:
                // Every action number other than 0 to 4 reaches this branch.
                GameActivity.openHudMenu(activity);
                return;
        }
    }
}
