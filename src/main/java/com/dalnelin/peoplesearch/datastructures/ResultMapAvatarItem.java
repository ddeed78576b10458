/*
 * Renders an avatar as a RelativeLayout that an ImageLoader fills, falling back to the bundled
 * avatar drawable when the content is blank.
 */
package com.dalnelin.peoplesearch.datastructures;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnelin.peoplesearch.ImageLoader;
import com.dalnelin.peoplesearch.R;

public class ResultMapAvatarItem extends ResultMapItem {
    
    ImageLoader imageLoader;
    
    public ResultMapAvatarItem (ResultItemType type, String content) {
        super(type, content);
    }

    public View getView (Context context) {
        RelativeLayout view = new RelativeLayout(context);
        view.setVerticalGravity(Gravity.TOP);
        
        // Whitespace-only content counts as blank; a null content throws NullPointerException
        // here.
        if (this.content.trim().equals(""))
            this.imageLoader = new ImageLoader(view, R.drawable.avatar);
        else
            this.imageLoader = new ImageLoader(view, this.content);
        
        return view;
    }
    
    public View getSubsetView (Context context) {
        // Subset and light views are the same as the main view, and each call builds a new layout
        // and loader.
        return this.getView(context);
    }

    public View getLightView(Context context) {
        return this.getView(context);
    }
}
