/*
 * Button whose compound drawables (left, top, right, bottom) use the button itself as their
 * Drawable.Callback, so a drawable that changes or animates redraws the button. Each constructor
 * and each compound-drawable setter ends by calling setCallbacks(this) over whatever drawables are
 * then present, and the setters first detach the outgoing drawables with setCallbacks(null).
 * verifyDrawable and invalidateDrawable recognise the same four drawables, and setDrawableAlpha
 * fades all of them together.
 */
package com.dalnelin.peoplesearch.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class IconButton extends Button {
    
    public IconButton(Context context) {
        super(context);
        // Attaches to any compound drawables the superclass constructor has already set.
        setCallbacks(this);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCallbacks(this);
    }

    public IconButton (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCallbacks(this);
    }
    
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
            Drawable right, Drawable bottom) {
        // Clears the callback on the drawables about to be replaced, so they stop redrawing this
        // button.
        setCallbacks(null);
        super.setCompoundDrawables(left, top, right, bottom);
        setCallbacks(this);
    }
    
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
            Drawable top, Drawable right, Drawable bottom) {
        setCallbacks(null);
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        setCallbacks(this);
    }
    
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
            int right, int bottom) {
        setCallbacks(null);
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        setCallbacks(this);
    }
    
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claiming these drawables lets the View accept invalidate and scheduling requests from
        // them; any other drawable falls back to the superclass check.
        Drawable[] ds = getCompoundDrawables();
        for (int i = 0; i < 4; i++) {
            if (ds[i] == who) return true;
        }
        return super.verifyDrawable(who);
    }
    
    @Override
    public void invalidateDrawable(Drawable drawable) {
        Drawable[] ds = getCompoundDrawables();
        for (int i = 0; i < 4; i++) {
             Drawable d = ds[i];
             if (d == drawable) {
                  // Redraws the whole button rather than just the drawable's bounds.
                  invalidate();
                  return;
             }
        }
        super.invalidateDrawable(drawable);
   }
    
    private void setCallbacks(Drawable.Callback callback) {
        Drawable[] ds = getCompoundDrawables();
        for (int i = 0; i < 4; i++) {
             Drawable d = ds[i];
             if (d != null) {
                  d.setCallback(callback);
             }
        }
    }
    
    /**
     * alpha follows Drawable.setAlpha, from 0 (transparent) to 255 (opaque); empty slots are
     * skipped.
     */
    public void setDrawableAlpha (int alpha) {
        Drawable[] drawables = getCompoundDrawables();

        for (Drawable d : drawables) {
            if (d != null) {
                d.setAlpha(alpha);
            }
        }
    }
}
