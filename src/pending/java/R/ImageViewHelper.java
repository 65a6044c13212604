/*
 * Reads the drawable and tint attributes of an ImageView and reapplies a stored tint to its
 * drawable. loadAttributes sets a drawable from attribute index 1 only when the view has none. It
 * then applies the tint list and tint mode from indexes 2 and 3, and releases the styled
 * attributes in a finally block. applyTint uses the tint field, which stays null unless it is
 * assigned.
 */
package R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

import B.N_2;
import B.n_2;
import e.a_2;
import k.W0;
import k.o0;

/**
 * Applies the drawable and tint attributes of an image view.
 */
public final class ImageViewHelper {
        /**
         * Holds an ImageView with the first constructor and an ArrayList with the second. Both
         * methods cast target to ImageView, so they need the first constructor.
         */
        public final Object target;
        public Object tint;
    public int mode = 0;

    public ImageViewHelper(final ImageView image)
    {
        this.target = image;
    }
    public ImageViewHelper(ArrayList _array, int _int, ArrayList _tint) {
        this.target = _array;
        this.mode = _int;
        this.tint = _tint;
    }

    public void applyTint() {
        ImageView image = ( ImageView ) this.target;
        Drawable drawable = image.getDrawable();
        if ( drawable != null ) o0.a(drawable);
        // With no drawable, or a null tint, nothing is applied.
        if ( drawable != null ) {
            W0 tint = (W0) this.tint;
            if ( tint != null )
            {
                k.t_2.d( drawable, tint, image.getDrawableState() );
            }
        }
    }

    public void loadAttributes( final AttributeSet attrs, final int defStyleAttr )
    {
        ImageView image = (ImageView) this.target;
        Context context = image.getContext();
        int[] styleable = a_2.f;
        n_2 styledAttrs = n_2.i( context, attrs, styleable, defStyleAttr );
        N_2.g( image, image.getContext(), styleable, attrs, (TypedArray) styledAttrs.b, defStyleAttr );
        try
        {
            Drawable drawable = image.getDrawable();
            TypedArray typedArray = (TypedArray) styledAttrs.b;
            int resourceId;
            // The && chain short-circuits. A resource is loaded and set only when the view has no
            // drawable and attribute 1 holds an id, since -1 means it is absent.
            if ( drawable == null && ( resourceId = typedArray.getResourceId( 1, -1 ) ) != -1 && ( drawable = c.a_2.w( image.getContext(), resourceId ) ) != null )
            {
                image.setImageDrawable( drawable );
            }
            if ( drawable != null )
            {
                o0.a( drawable );
            }
            // The hasValue checks keep attributes left out of XML from overwriting the view's
            // current tint list or tint mode.
            if ( typedArray.hasValue( 2 ) )
            {
                image.setImageTintList( styledAttrs.d( 2 ) );
            }
            if ( typedArray.hasValue( 3 ) )
            {
                image.setImageTintMode( o0.c( typedArray.getInt( 3, -1 ), null ) );
            }
        }
        finally
            {
            // This runs even when a step above throws, so the styled attributes are released once
            // per call.
            styledAttrs.n();
        }
    }
}
