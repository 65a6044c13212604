/*
 * Robolectric tests for the game screen's touch controls and their editor, which is opened from
 * the pause menu. The editor pauses the game, lets each control be picked, dragged, resized and
 * faded through two seek bars, and resets one control or all of them. Leaving the editor saves
 * controls.json, which the next start reads back. Touches are sent as MotionEvents through the
 * window's root view, so they reach whatever view lies on top at that point. Native state is
 * checked by reading key=value lines from nativeStatus.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import R.BindingType;
import R.ControlStore;
import R.OptionMenu;
import R.OverlayControl;
import R.OverlayView;

/** J28: the touch controls of the game screen and their editor. */
public class TouchControlsTest extends Screens {
    @Before
    public void gameInstalled() throws Exception {
        // Every test starts with the game installed through installGame.
        installGame();
    }

    /**
     * Returns the text after "key=" on the first matching status line, for example "0" from
     * "buttons=0"; it returns null when no line matches, which makes a later comparison fail.
     */
    private static String status(String key) {
        for (String line : NativeBridge.INSTANCE.nativeStatus().split("\n")) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1);
            }
        }
        return null;
    }

    /** The pause menu's row label, clicked. */
    private static void menuRow(GameActivity game, int label) {
        // Matches each row's first child, a TextView, against the label and clicks the first
        // match; fails when no row matches.
        OptionMenu menu = game.getMenuController();
        for (int i = 0; i < menu.itemList.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) menu.itemList.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(game.getString(label))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + game.getString(label));
    }

    /** A finger at (x, y) of view, sent through the window as the screen gets it. */
    private static void touch(View view, int action, float x, float y) {
        // Turns view-local coordinates into window coordinates by adding the view's location in
        // the window, then dispatches from the root view so the event follows the path of a real
        // touch.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger down and up at the centre of control id. */
    private static void tap(OverlayView overlay, String id) {
        // A control's x and y are fractions of the overlay's size, so its centre lies at x times
        // width; for example, 0.5 on a 1000 px overlay is 500 px.
        OverlayControl c = overlay.getLayout().findControl(id);
        touch(overlay, MotionEvent.ACTION_DOWN, c.x * overlay.getWidth(), c.y * overlay.getHeight());
        touch(overlay, MotionEvent.ACTION_UP, c.x * overlay.getWidth(), c.y * overlay.getHeight());
    }

    /** A finger on the bar at fraction of its track, as the player drags it. */
    private static void drag(SeekBar bar, float fraction) {
        // Maps the fraction onto the track between the paddings; for example, padding 10 on each
        // side, width 210 and fraction 0.9 give 10 + 0.9 × 190 = 181.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    @Test
    public void editorPicksEveryControlPausesResizesFadesResetsAndSavesForTheNextStart() throws Exception {
        GameActivity game = null;
        OverlayView overlay = null;
        View panel = null;
        TextView title = null;
        // On each screen, every control as placed at first lies above the strip and is picked by a finger.
        for (String screen : new String[]{"w915dp-h412dp-land", "w1280dp-h800dp-land", "w800dp-h384dp-land"}) {
            if (game != null) {
                game.finish();
            }
            RuntimeEnvironment.setQualifiers(screen);
            game = startGame();
            game.menuButton.performClick();
            menuRow(game, R.string.pause_edit_controls);
            idle();
            // Opening the editor pauses the native game and hides the pause menu.
            assertEquals("paused", status("state"));
            assertFalse(game.getMenuController().isShowing());
            overlay = game.overlay;
            panel = game.controlsPanel.view;
            assertTrue(panel.isAttachedToWindow());
            title = panel.findViewById(R.id.binding_title);
            float density = game.getResources().getDisplayMetrics().density;
            for (Object o : OverlayControl.defaults()) {
                OverlayControl c = (OverlayControl) o;
                // Apart from LOOK controls, each control's bottom edge (its centre plus half its
                // size, converted from dp by density) must sit at or above the panel's top, so the
                // panel never covers it and a tap can pick it.
                assertTrue(screen + " " + c.id, c.type == BindingType.LOOK || c.y * overlay.getHeight() + c.size * density / 2 <= panel.getTop());
                tap(overlay, c.id);
                assertEquals(screen, game.getString(R.string.editing, c.name), title.getText().toString());
            }
        }
        // In this panel, the binding_x bar sets the size and the binding_y bar sets the opacity.
        SeekBar size = panel.findViewById(R.id.binding_x);
        SeekBar opacity = panel.findViewById(R.id.binding_y);

        // A: picked, resized and faded, then reset to its default.
        OverlayControl a = overlay.getLayout().findControl("a");
        tap(overlay, "a");
        assertEquals(game.getString(R.string.editing, "A"), title.getText().toString());
        drag(size, 0.9f);
        drag(opacity, 0.2f);
        // Size maps progress 0–100 linearly onto 36–200; for example, progress 90 gives 0.9 × 164
        // + 36 = 183.6. Opacity is progress / 100.
        assertEquals(size.getProgress() / 100f * (200f - 36f) + 36f, a.size, 0.01f);
        assertTrue(a.size > 60f);
        assertEquals(opacity.getProgress() / 100f, a.opacity, 0.001f);
        assertTrue(a.opacity < 0.5f);
        // Reset brings A back to size 60 and opacity 0.5; A is looked up again afterwards, and the
        // opacity bar moves back to 50.
        panel.findViewById(R.id.binding_reset).performClick();
        OverlayControl reset = overlay.getLayout().findControl("a");
        assertEquals(60f, reset.size, 0f);
        assertEquals(0.5f, reset.opacity, 0f);
        assertEquals(50, opacity.getProgress());

        // B: dragged to a new place and resized, then the editor is left.
        OverlayControl b = overlay.getLayout().findControl("b");
        float bx = b.x * overlay.getWidth();
        float by = b.y * overlay.getHeight();
        // Dragging B left by a tenth of the overlay's width lowers x by 0.1, to about 0.86.
        touch(overlay, MotionEvent.ACTION_DOWN, bx, by);
        touch(overlay, MotionEvent.ACTION_MOVE, bx - overlay.getWidth() / 10f, by);
        touch(overlay, MotionEvent.ACTION_UP, bx - overlay.getWidth() / 10f, by);
        assertEquals(0.86f, b.x, 0.01f);
        // Progress 0 gives the minimum size of 36, below 45.
        drag(size, 0f);
        float bSize = b.size;
        assertTrue(bSize < 45f);
        // Leaving the editor resumes the game, detaches the panel, ends editing and saves the
        // layout.
        panel.findViewById(R.id.binding_touch).performClick();
        assertEquals("running", status("state"));
        assertFalse(panel.isAttachedToWindow());
        assertFalse(overlay.editing);

        // The saved file carries version 2 and one element for each default control.
        JSONObject saved = new JSONObject(read(new File(app.getFilesDir(), "controls.json")));
        assertEquals(2, saved.getInt("version"));
        JSONArray elements = saved.getJSONArray("elements");
        assertEquals(OverlayControl.defaults().size(), elements.length());
        for (int i = 0; i < elements.length(); i++) {
            JSONObject e = elements.getJSONObject(i);
            if (e.getString("id").equals("b")) {
                assertEquals(bSize, e.getDouble("size"), 0.01);
                assertEquals(0.86, e.getDouble("x"), 0.01);
            }
            if (e.getString("id").equals("a")) {
                assertEquals(60.0, e.getDouble("size"), 0.0);
            }
        }

        // The next start reads the layout back.
        game.finish();
        // A new game screen reads the saved layout, so B's size and place and A's reset size
        // survive.
        OverlayView next = startGame().overlay;
        assertEquals(bSize, next.getLayout().findControl("b").size, 0.01f);
        assertEquals(0.86f, next.getLayout().findControl("b").x, 0.01f);
        assertEquals(60f, next.getLayout().findControl("a").size, 0f);
    }

    @Test
    public void switchesHideAndLatchControlsUntilEverythingIsReset() throws Exception {
        GameActivity game = startGame();
        OverlayView overlay = game.overlay;
        game.menuButton.performClick();
        menuRow(game, R.string.pause_edit_controls);
        View panel = game.controlsPanel.view;
        tap(overlay, "a");
        // In this editor, binding_invert_x hides A and binding_invert_y makes B latch, as the
        // checks below show.
        panel.findViewById(R.id.binding_invert_x).performClick();
        tap(overlay, "b");
        panel.findViewById(R.id.binding_invert_y).performClick();
        panel.findViewById(R.id.binding_touch).performClick();

        // A hidden button is not pressed; a toggling one stays down until it is tapped again.
        tap(overlay, "a");
        // "buttons" is a hex bitmask; the hidden A adds nothing, so it stays "0".
        assertEquals("0", status("buttons"));
        tap(overlay, "b");
        // The latched B holds its bit after the finger lifts; a second tap releases it.
        assertEquals(Integer.toHexString(NativeBridge.B), status("buttons"));
        tap(overlay, "b");
        assertEquals("0", status("buttons"));

        // Reset all, confirmed: every control as it was at first, and so saved.
        game.menuButton.performClick();
        menuRow(game, R.string.pause_edit_controls);
        // binding_mouse opens the confirmation for resetting every control.
        panel.findViewById(R.id.binding_mouse).performClick();
        assertEquals("Reset all touch controls?", title());
        assertEquals("Every touch control goes back to its default place, size and settings.", message());
        press(DialogInterface.BUTTON_POSITIVE);
        panel.findViewById(R.id.binding_touch).performClick();
        OverlayControl a = overlay.getLayout().findControl("a");
        // After the reset, A presses on finger down alone and the touch status reports one finger.
        touch(overlay, MotionEvent.ACTION_DOWN, a.x * overlay.getWidth(), a.y * overlay.getHeight());
        assertEquals(Integer.toHexString(NativeBridge.A), status("buttons"));
        assertTrue(status("touch"), status("touch").startsWith("1 at"));
        touch(overlay, MotionEvent.ACTION_UP, a.x * overlay.getWidth(), a.y * overlay.getHeight());
        // B no longer latches, so a tap leaves no bit set.
        tap(overlay, "b");
        assertEquals("0", status("buttons"));
        // The saved file equals the default layout's JSON.
        assertEquals(ControlStore.createDefault().toJson(), read(new File(app.getFilesDir(), "controls.json")));
    }
}
