package R;

import com.mw2.recomp.NativeBridge;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One on-screen control of the touch overlay (ControlStore keeps the list, OverlayView draws it,
 * BindingEditor edits the selected one). x and y place its centre as fractions of the overlay's
 * width and height; size is its diameter in dp (36..200, 120..900 for the look area); opacity is
 * 0.05..1. The editor's first switch sets visible (a hidden control is neither drawn nor
 * touched); its second sets toggle (a toggling button stays down until tapped again). bits is the
 * pad bit a button sends, trigger tells the left trigger (0) from the right one (1).
 */
public final class OverlayControl {
    public final String id;
    public final String name;
    public final BindingType type;
    public final int bits;
    public final int trigger;
    public float x;
    public float y;
    public float size;
    public float opacity;
    public boolean visible;
    public boolean toggle;

    public OverlayControl(String id, String name, BindingType type, int bits, int trigger,
                          float x, float y, float size, float opacity, boolean visible, boolean toggle) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.bits = bits;
        this.trigger = trigger;
        this.x = x;
        this.y = y;
        this.size = size;
        this.opacity = opacity;
        this.visible = visible;
        this.toggle = toggle;
    }

    /** Takes the place, size, opacity and switches a saved element of controls.json gives (ControlStore.load). */
    public void readFrom(JSONObject row) {
        x = (float) row.optDouble("x", x);
        y = (float) row.optDouble("y", y);
        size = (float) row.optDouble("size", size);
        opacity = (float) row.optDouble("alpha", opacity);
        visible = row.optBoolean("visible", visible);
        toggle = row.optBoolean("toggle", toggle);
    }

    /**
     * The default layout for a landscape screen: the move stick and the look area, the face
     * buttons and the triggers at the right thumb, bumpers at the top corners, the d-pad at the
     * left, Back and Start at the top, each above the editor's 56 dp strip on screens 384 dp high
     * or more.
     */
    public static ArrayList defaults() {
        ArrayList list = new ArrayList();
        list.add(new OverlayControl("look", "Look", BindingType.LOOK, 0, 0, 0.66f, 0.45f, 420f, 0.15f, true, false));
        list.add(new OverlayControl("stick", "Move", BindingType.STICK, 0, 0, 0.14f, 0.65f, 150f, 0.5f, true, false));
        list.add(new OverlayControl("lt", "LT", BindingType.TRIGGER, 0, 0, 0.06f, 0.40f, 64f, 0.5f, true, false));
        list.add(new OverlayControl("rt", "RT", BindingType.TRIGGER, 0, 1, 0.78f, 0.75f, 72f, 0.5f, true, false));
        list.add(new OverlayControl("a", "A", BindingType.BUTTON, NativeBridge.A, 0, 0.92f, 0.77f, 60f, 0.5f, true, false));
        list.add(new OverlayControl("b", "B", BindingType.BUTTON, NativeBridge.B, 0, 0.96f, 0.62f, 52f, 0.5f, true, false));
        list.add(new OverlayControl("x", "X", BindingType.BUTTON, NativeBridge.X, 0, 0.86f, 0.64f, 52f, 0.5f, true, false));
        list.add(new OverlayControl("y", "Y", BindingType.BUTTON, NativeBridge.Y, 0, 0.91f, 0.46f, 52f, 0.5f, true, false));
        list.add(new OverlayControl("lb", "LB", BindingType.BUTTON, NativeBridge.LB, 0, 0.06f, 0.22f, 52f, 0.5f, true, false));
        list.add(new OverlayControl("rb", "RB", BindingType.BUTTON, NativeBridge.RB, 0, 0.94f, 0.22f, 52f, 0.5f, true, false));
        list.add(new OverlayControl("l3", "L3", BindingType.BUTTON, NativeBridge.L3, 0, 0.26f, 0.78f, 48f, 0.5f, true, false));
        list.add(new OverlayControl("r3", "R3", BindingType.BUTTON, NativeBridge.R3, 0, 0.70f, 0.78f, 48f, 0.5f, true, false));
        list.add(new OverlayControl("up", "Up", BindingType.BUTTON, NativeBridge.UP, 0, 0.30f, 0.40f, 40f, 0.5f, true, false));
        list.add(new OverlayControl("down", "Down", BindingType.BUTTON, NativeBridge.DOWN, 0, 0.30f, 0.58f, 40f, 0.5f, true, false));
        list.add(new OverlayControl("left", "Left", BindingType.BUTTON, NativeBridge.LEFT, 0, 0.26f, 0.49f, 40f, 0.5f, true, false));
        list.add(new OverlayControl("right", "Right", BindingType.BUTTON, NativeBridge.RIGHT, 0, 0.34f, 0.49f, 40f, 0.5f, true, false));
        list.add(new OverlayControl("back", "Back", BindingType.BUTTON, NativeBridge.BACK, 0, 0.42f, 0.06f, 44f, 0.5f, true, false));
        list.add(new OverlayControl("start", "Start", BindingType.BUTTON, NativeBridge.START, 0, 0.58f, 0.06f, 44f, 0.5f, true, false));
        return list;
    }
}
