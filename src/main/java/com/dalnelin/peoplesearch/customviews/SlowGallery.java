/*
 * Gallery that slows horizontal flings and hides an activity's overlay as soon as the user
 * scrolls. It keeps a strong reference to the activity taken from the WeakReference at
 * construction. cleanUp drops that reference, and onScroll must not run afterwards because it
 * calls hideOverlay on the field.
 */
package com.dalnelin.peoplesearch.customviews;

import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.dalnelin.peoplesearch.activities.ImageViewerActivity;

import java.lang.ref.WeakReference;

public class SlowGallery extends Gallery {
    
    //==========================================================
    // Constants 
    //==========================================================
    /** This value determines how slow the velocity of the Gallery's fling is */
    private static final int FACTOR = 15;
    
    //==========================================================
    // Fields 
    //==========================================================
    private ImageViewerActivity activity;
    
    //==========================================================
    // Constructors 
    //==========================================================
    public SlowGallery (WeakReference<ImageViewerActivity> _activity) {
        // The activity doubles as the Gallery's Context.
        super(_activity.get());
        
        this.activity = _activity.get();
    }
    
    public SlowGallery (WeakReference<ImageViewerActivity> _activity, AttributeSet as) {
        super(_activity.get(), as);
        
        this.activity = _activity.get();
    }
    
    //==========================================================
    // Methods for/from Superclass/Interfaces 
    //==========================================================
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the horizontal velocity is scaled: with FACTOR 15 a 3000 px/s fling becomes 200
        // px/s, while vertical velocity passes unchanged.
        super.onFling(e1, e2, velocityX / FACTOR, velocityY);
        // Reports the fling as handled whatever the superclass returned.
        return true;
    }
    
    /**
     * Hides the activity's overlay whenever the Gallery is scrolled.
     *  
     * {@inheritDoc}
     */
    @Override
    public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	
    	this.activity.hideOverlay();
    	super.onScroll(e1, e2, distanceX, distanceY);
    	// Always consumes the scroll event.
    	return true;
    }
    
    //==========================================================
    // Methods 
    //==========================================================
    
    public void cleanUp () {
        // Releases the activity so this view no longer holds it; call it once the activity is done
        // with the gallery.
        this.activity = null;
    }

}
