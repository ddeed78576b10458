/*
 * Renders a date field as a TextView in three styles, returning null when the content is empty,
 * whitespace or the literal text "null" in any case. getView shows level-1 items as the bold value
 * alone and other levels as a bold label plus the value. getSubsetView uses a plain label, and
 * getLightView reuses getView with the lightest text color.
 */
package com.dalnelin.peoplesearch.datastructures;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalnelin.peoplesearch.R;

public class ResultMapDateItem extends ResultMapItem {
    
    String dateFormat;

    public ResultMapDateItem (ResultItemType type, String content) {
        super(type, content);
    }

    public View getView (Context context) {
        
        TextView view;
        
        if (this.content.trim().equalsIgnoreCase("null") || this.content.trim().equals("")) { 
        	view = null;
        }
        else {
            // Decodes HTML entities and trims before the text is placed into the markup below.
            String _content = this.getSanitizedContent(this.content);
            
            view = new TextView(context);
            
            if(this.type.getLevel() == 1) {
                view.setText(_content);
                view.setTypeface(Typeface.DEFAULT_BOLD);
                }
            else {
                view.setTextColor(context.getResources().getColor(R.color.txtColorNormal));
                // A level-2 item labelled "BORN" shows as "Born:" in bold, followed by the value.
                view.setText(Html.fromHtml("<b>" + this.type.getFormattedName() + ":</b> " + _content));
            }
        }
        
        return view;
    }
    
    public View getSubsetView (Context context) {
        
        TextView view;
        
        if (this.content.trim().equalsIgnoreCase("null") || this.content.trim().equals("")) { 
        	view = null;
        }
        else {
            String _content = this.getSanitizedContent(this.content);
            
            view = new TextView(context);
            view.setTextColor(context.getResources().getColor(R.color.txtColorNormal));
            // Unlike getView, neither the label nor the value is bold here.
            view.setText(Html.fromHtml(this.type.getFormattedName() + ": " + _content));
        }
        
        return view;
    }

    public View getLightView (Context context) {
        
        TextView view;
        
        if (this.content.equalsIgnoreCase("null") || this.content.equals("")) { 
            view = null;
        }
        else {
            view = (TextView) this.getView(context);
            // getView returns null for whitespace-only content
            if (view != null)
                view.setTextColor(context.getResources().getColor(R.color.txtColorLightest));
        }
        
        return view;
    }
}
