/*
 * Renders an image field as a centered RelativeLayout that an ImageLoader fills from the trimmed
 * content at a set size. The size and alignment setters only affect views built by later getView
 * calls, since getView reads the fields each time.
 */
package com.dalnelin.peoplesearch.datastructures;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnelin.peoplesearch.ImageLoader;
import com.dalnelin.peoplesearch.WowApp;

public class ResultMapImageItem extends ResultMapItem {
    private ImageLoader imageLoader;
    /**
     * The default size is WowApp.DEFAULTIMAGESIZE passed through getPixelsFromDip, evaluated once
     * per item at construction.
     */
    private int imageSize = WowApp.getPixelsFromDip(WowApp.DEFAULTIMAGESIZE);
    private int horizontalAlignment = Gravity.CENTER_HORIZONTAL;
    private int verticalAlignment = Gravity.CENTER;
    
    public ResultMapImageItem (ResultItemType type, String content) {
        super(type, content);
    }
    
    @Override
    public View getView (Context context) {
        RelativeLayout view = new RelativeLayout(context);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.setHorizontalGravity(this.horizontalAlignment);
        view.setVerticalGravity(this.verticalAlignment);

        // Replaces any loader from an earlier call; a null content throws NullPointerException at
        // trim.
        this.imageLoader = new ImageLoader(view, this.getContent().trim(), this.imageSize);
        
        return view;
    }
    
    public View getSubsetView (Context context) {
        // Each call builds a fresh layout; getSubsetView and getLightView add no styling of their
        // own.
        return this.getView(context);
    }
    
    public void setImageSize (int size) {
        this.imageSize = size;
    }
    
    public void setHorizontalAlignment (int alignment) {
        this.horizontalAlignment = alignment;
    }
    
    public void setVerticalAlignment (int alignment) {
        this.verticalAlignment = alignment;
    }
    
    public void setAlignment (int hAlignment, int vAlignment) {
        this.horizontalAlignment = hAlignment;
        this.verticalAlignment = vAlignment;
    }

    public View getLightView(Context context) {
        return this.getView(context);
    }
}
