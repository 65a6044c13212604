/*
 * Handles clicks on GameActivity's in-game HUD controls by switching on id. Ids 0 to 2 swap
 * between the compact stats text and the expanded HUD card, and keep the shared hudExpanded flag
 * in step with what is shown. Id 3 builds a console dialog whose preset buttons work on one edit
 * text. Ids 4 and 5 share a crash report built from the native log tail. Id 6 asks for
 * confirmation, and every other id opens the pause menu. The activity views read here must be
 * initialized before any click, or Kotlin's uninitialized-property exception is thrown.
 */
package R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.R;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler for the in-game HUD buttons; {@code id} selects which button it serves.
 */
public final class HudButtonListener implements View.OnClickListener {

    public final int id;

    public final GameActivity activity;

    public HudButtonListener(GameActivity gameActivity, int id) {
        this.id = id;
        this.activity = gameActivity;
    }

    @Override
    public final void onClick(View view) {
        GameActivity gameActivity = this.activity;
        switch (this.id) {
            // Expands the HUD: the stats text goes GONE (8) and the card goes VISIBLE (0). The
            // stats view is hidden before the card is checked, so an uninitialized card still
            // leaves the stats hidden when the exception is thrown.
            case 0:
                gameActivity.hudExpanded = true;
                View view2 = gameActivity.statsText;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statsText");
                    throw null;
                }
                view2.setVisibility(8);
                View view3 = gameActivity.hudExpandedCard;
                if (view3 != null) {
                    view3.setVisibility(0);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("hudExpandedCard");
                    throw null;
                }
            // Ids 1 and 2 both collapse the HUD, the reverse of id 0: the card goes GONE first,
            // then the stats text becomes VISIBLE again.
            case 1:
                gameActivity.hudExpanded = false;
                View view4 = gameActivity.hudExpandedCard;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hudExpandedCard");
                    throw null;
                }
                view4.setVisibility(8);
                View view5 = gameActivity.statsText;
                if (view5 != null) {
                    view5.setVisibility(0);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("statsText");
                    throw null;
                }
            case 2:
                gameActivity.hudExpanded = false;
                View view6 = gameActivity.hudExpandedCard;
                if (view6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hudExpandedCard");
                    throw null;
                }
                view6.setVisibility(8);
                View view7 = gameActivity.statsText;
                if (view7 != null) {
                    view7.setVisibility(0);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("statsText");
                    throw null;
                }
            // Builds the console dialog in code: a vertical LinearLayout holds the edit text, then
            // a horizontally scrolling row of preset buttons.
            case 3:
                int flags = GameActivity.defaultFlags;
                GameActivity gameActivity2 = this.activity;
                gameActivity2.getClass();
                LinearLayout linearLayout = new LinearLayout(gameActivity2);
                linearLayout.setOrientation(1);
                linearLayout.setPadding(gameActivity2.toPixels(16), gameActivity2.toPixels(12), gameActivity2.toPixels(16), gameActivity2.toPixels(8));
                EditText editText = new EditText(gameActivity2);
                editText.setHint(gameActivity2.getString(2131689636));
                editText.setTextColor(-1);
                editText.setHintTextColor(-7829368);
                editText.setPadding(gameActivity2.toPixels(12), gameActivity2.toPixels(10), gameActivity2.toPixels(12), gameActivity2.toPixels(10));
                linearLayout.addView(editText);
                HorizontalScrollView horizontalScrollView = new HorizontalScrollView(gameActivity2);
                // Fill-viewport stretches the button row to the scroll view's width when the
                // presets are narrower than it.
                horizontalScrollView.setFillViewport(true);
                horizontalScrollView.setPadding(0, gameActivity2.toPixels(8), 0, 0);
                LinearLayout linearLayout2 = new LinearLayout(gameActivity2);
                linearLayout2.setOrientation(0);
                // Preset console commands paired with their button labels
                Pair[] presets = {new Pair("cg_fov 85", gameActivity2.getString(R.string.console_fov_85)), new Pair("cg_fov 65", gameActivity2.getString(R.string.console_fov_65)), new Pair("cg_drawFPS 1", gameActivity2.getString(R.string.console_show_fps)), new Pair("god", gameActivity2.getString(R.string.console_god)), new Pair("give all", gameActivity2.getString(R.string.console_give_all)), new Pair("ufo", gameActivity2.getString(R.string.console_ufo)), new Pair("r_fullbright 1", gameActivity2.getString(R.string.console_fullbright)), new Pair("cg_drawGun 0", gameActivity2.getString(R.string.console_hide_gun))};
                // One button per preset, in array order. The label comes from a string resource,
                // while the command text is fixed in the pair.
                for (Pair pair : CollectionsKt.listOf(presets)) {
                    String command = (String) pair.getFirst();
                    String label = (String) pair.getSecond();
                    Button button = new Button(gameActivity2);
                    button.setText(label);
                    button.setTextSize(9.5f);
                    button.setAlpha(0.85f);
                    button.setPadding(gameActivity2.toPixels(8), gameActivity2.toPixels(2), gameActivity2.toPixels(8), gameActivity2.toPixels(2));
                    button.setMinHeight(gameActivity2.toPixels(28));
                    button.setMinWidth(gameActivity2.toPixels(48));
                    // Binds this button's command to the shared edit text through dispatcher id 0,
                    // so every preset works on the field the dialog's positive button reads.
                    button.setOnClickListener(new OnClickDispatcher(editText, 0, command));
                    // -2 is WRAP_CONTENT for width and height; the end margin spaces the buttons
                    // apart in the row.
                    ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams.setMarginEnd(gameActivity2.toPixels(6));
                    linearLayout2.addView(button, layoutParams);
                }
                horizontalScrollView.addView(linearLayout2);
                linearLayout.addView(horizontalScrollView);
                AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(gameActivity2);
                dialogBuilder2.setTitle(2131689639);
                dialogBuilder2.setView(linearLayout);
                // The positive button passes the edit text to DialogClickHandler id 3. Cancel has
                // no listener, so it only closes the dialog.
                dialogBuilder2.setPositiveButton(2131689637, new DialogClickHandler(3, editText));
                dialogBuilder2.setNegativeButton(android.R.string.cancel, null);
                dialogBuilder2.show();
                break;
            // Ids 4 and 5 do the same thing: fetch the native log tail, wrap it with
            // CrashReport.buildReport and offer the result through LogSharer.
            case 4:
                int flags2 = GameActivity.defaultFlags;
                LogSharer.showShareDialog(gameActivity, CrashReport.buildReport(gameActivity, NativeBridge.INSTANCE.nativeLogTail()));
                break;
            case 5:
                int flags3 = GameActivity.defaultFlags;
                LogSharer.showShareDialog(gameActivity, CrashReport.buildReport(gameActivity, NativeBridge.INSTANCE.nativeLogTail()));
                break;
            // Shows a confirmation first. Only the positive button runs GameDialogListener id 4;
            // the negative one just closes the dialog.
            case 6:
                AlertDialog.Builder dialogBuilder3 = new AlertDialog.Builder(gameActivity);
                dialogBuilder3.setTitle(2131690011);
                dialogBuilder3.setMessage(2131690012);
                dialogBuilder3.setNegativeButton(2131689616, null);
                dialogBuilder3.setPositiveButton(2131690010, new GameDialogListener(gameActivity, 4));
                dialogBuilder3.show();
                break;
            // Any id outside 0 to 6 opens the pause menu.
            default:
                gameActivity.showPauseMenu();
                break;
        }
    }
}
