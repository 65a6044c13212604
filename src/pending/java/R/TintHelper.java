/*
 * Resolves tint color lists for drawable resource ids and builds tinted or layered drawables. The
 * no-argument constructor fills six groups of ids. getTintList checks a handful of single ids
 * first, then membership in the button, slider and ripple groups, and returns null when nothing
 * matches. The static helpers use no instance state: containsId does the group lookups,
 * buildColorStateList makes the four-state lists some ids use, createSliderDrawable assembles a
 * three-layer slider image, and applyTint puts a color filter on a mutated drawable.
 */
package R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.io.Serializable;
import java.util.HashMap;

public final class TintHelper {
    public final Serializable buttonIds;
    public final Serializable iconIds;
    public final Serializable checkIds;
    public final Serializable sliderIds;
    public final Object rippleIds;
    public final Serializable toggleIds;

    /**
     * This constructor stores Strings and a HashMap in the id fields, while getTintList casts
     * buttonIds, sliderIds and rippleIds to int[], so getTintList needs an instance built by the
     * no-argument constructor.
     */
    public TintHelper(String checkIds, String buttonIds, String iconIds, String toggleIds, String sliderIds,
            HashMap rippleIds) {
        this.checkIds = checkIds;
        this.buttonIds = buttonIds;
        this.iconIds = iconIds;
        this.toggleIds = toggleIds;
        this.sliderIds = sliderIds;
        this.rippleIds = rippleIds;
    }

    public TintHelper() {
        checkIds = new int[]{2131230797, 2131230795, 2131230721};
        buttonIds = new int[]{2131230745, 2131230780, 2131230752, 2131230747, 2131230748, 2131230751, 2131230750};
        iconIds = new int[]{2131230794, 2131230796, 2131230738, 2131230790, 2131230791, 2131230792, 2131230793};
        toggleIds = new int[]{2131230770, 2131230736, 2131230769};
        sliderIds = new int[]{2131230788, 2131230798};
        rippleIds = new int[]{2131230724, 2131230730, 2131230725, 2131230731};
    }

    /**
     * Linear search; an empty array gives false.
     */
    public static boolean containsId(int[] ids, int id) {
        for (int value : ids) {
            if (value == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * ColorStateList uses the first state set that matches, in array order, so the first three
     * entries take precedence and the given color in the last slot applies only when none of them
     * match.
     */
    public static ColorStateList buildColorStateList(Context context, int color) {
        int blendColor = k.U0.c(context, 2130968661);
        return new ColorStateList(new int[][]{k.U0.b, k.U0.d, k.U0.c_3, k.U0.f},
                new int[]{k.U0.b(context, 2130968659), u.a_2.b(blendColor, color), u.a_2.b(blendColor, color), color});
    }

    public static LayerDrawable createSliderDrawable(k.O0 manager, Context context, int dimenId) {
        BitmapDrawable bitmapDrawable;
        BitmapDrawable drawable2;
        // Every layer is sized to this pixel dimension, so a dimension of 16 gives 16×16 bitmaps.
        final int intValue = context.getResources().getDimensionPixelSize(dimenId);
        final Drawable drawable = manager.d(context, 2131230784);
        final Drawable drawable3 = manager.d(context, 2131230785);
        // A first drawable that is already a bitmap of exactly that size is reused as the
        // background layer; anything else, such as a 24×24 image with a 16-pixel dimension, is
        // drawn into a new ARGB_8888 bitmap of the target size.
        if (drawable instanceof BitmapDrawable && drawable.getIntrinsicWidth() == intValue && drawable.getIntrinsicHeight() == intValue) {
            bitmapDrawable = (BitmapDrawable) drawable;
            drawable2 = new BitmapDrawable(bitmapDrawable.getBitmap());
        } else {
            final Bitmap bitmap = Bitmap.createBitmap(intValue, intValue, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, intValue, intValue);
            drawable.draw(canvas);
            bitmapDrawable = new BitmapDrawable(bitmap);
            // Background and progress are separate BitmapDrawable objects over one bitmap, so the
            // repeat tiling set next affects only the progress layer.
            drawable2 = new BitmapDrawable(bitmap);
        }
        drawable2.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable secondaryDrawable;
        if (drawable3 instanceof BitmapDrawable && drawable3.getIntrinsicWidth() == intValue && drawable3.getIntrinsicHeight() == intValue) {
            secondaryDrawable = (BitmapDrawable) drawable3;
        } else {
            final Bitmap bitmap2 = Bitmap.createBitmap(intValue, intValue, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap2);
            drawable3.setBounds(0, 0, intValue, intValue);
            drawable3.draw(canvas2);
            secondaryDrawable = new BitmapDrawable(bitmap2);
        }
        // Layer order is background, secondary progress, progress; the ids let a progress bar find
        // each layer by role rather than by index.
        LayerDrawable layerDrawable2 = new LayerDrawable(new Drawable[]{bitmapDrawable, secondaryDrawable, drawable2});
        layerDrawable2.setId(0, android.R.id.background);
        layerDrawable2.setId(1, android.R.id.secondaryProgress);
        layerDrawable2.setId(2, android.R.id.progress);
        return layerDrawable2;
    }

    public static void applyTint(Drawable drawable, int color, PorterDuff.Mode mode) {
        // mutate() gives the drawable its own state, so the filter does not reach other drawables
        // loaded from the same resource.
        Drawable mutated = drawable.mutate();
        // A null mode falls back to the mode held in k.t_2.b.
        if (mode == null) {
            mode = k.t_2.b;
        }
        PorterDuff.Mode defaultMode = k.t_2.b;
        PorterDuffColorFilter filter;
        // The filter is fetched while holding the k.t_2 class lock, so concurrent callers reach
        // k.O0.e one at a time.
        synchronized (k.t_2.class) {
            filter = k.O0.e(color, mode);
        }
        mutated.setColorFilter(filter);
    }

    public ColorStateList getTintList(Context context, int resId) {
        if (resId == 2131230741) {
            return c.a_2.v(context, 2131099669);
        }
        if (resId == 2131230787) {
            return c.a_2.v(context, 2131099672);
        }
        if (resId == 2131230786) {
            final int[][] states = new int[3][];
            final int[] colors = new int[3];
            ColorStateList stateList = k.U0.d(context, 2130968666);
            // A stateful list supplies the first and last colors, its color for the first state
            // set and then its default; otherwise both are read through k.U0. The middle color is
            // looked up the same way in both branches.
            if (stateList != null && stateList.isStateful()) {
                states[0] = k.U0.b;
                colors[0] = stateList.getColorForState(states[0], 0);
                states[1] = k.U0.e_3;
                colors[1] = k.U0.c(context, 2130968660);
                states[2] = k.U0.f;
                colors[2] = stateList.getDefaultColor();
            } else {
                states[0] = k.U0.b;
                colors[0] = k.U0.b(context, 2130968666);
                states[1] = k.U0.e_3;
                colors[1] = k.U0.c(context, 2130968660);
                states[2] = k.U0.f;
                colors[2] = k.U0.c(context, 2130968666);
            }
            return new ColorStateList(states, colors);
        }
        if (resId == 2131230729) {
            return buildColorStateList(context, k.U0.c(context, 2130968659));
        }
        if (resId == 2131230723) {
            return buildColorStateList(context, 0);
        }
        if (resId == 2131230728) {
            return buildColorStateList(context, k.U0.c(context, 2130968657));
        }
        if (resId == 2131230782 || resId == 2131230783) {
            return c.a_2.v(context, 2131099671);
        }
        // Group checks come after every single-id check, so an id listed singly and also in a
        // group gets the single-id result.
        if (containsId((int[]) this.buttonIds, resId)) {
            return k.U0.d(context, 2130968662);
        }
        if (containsId((int[]) this.sliderIds, resId)) {
            return c.a_2.v(context, 2131099668);
        }
        if (containsId((int[]) this.rippleIds, resId)) {
            return c.a_2.v(context, 2131099667);
        }
        if (resId == 2131230779) {
            return c.a_2.v(context, 2131099670);
        }
        // Ids matching none of the checks get null.
        return null;
    }
}
