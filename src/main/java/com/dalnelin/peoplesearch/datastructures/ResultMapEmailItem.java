/*
 * Renders an email address as a TextView, returning null when the content is empty or the literal
 * "null". getView shows level-1 items as a bold address and others as a bold label plus an
 * underlined address, vertically centered. getSubsetView shows the raw content blue and
 * underlined, and getLightView restyles getView with the lightest color.
 */
package com.dalnelin.peoplesearch.datastructures;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalnelin.peoplesearch.R;

public class ResultMapEmailItem extends ResultMapItem {

    public ResultMapEmailItem (ResultItemType type, String content) {
        super(type, content);
    }

    /**
     * Suppresses the warning for Resources.getColor(int), which newer Android levels deprecate.
     */
    @SuppressWarnings("deprecation")
    public View getView (Context context) {
        
        TextView view;
        
        if (this.content.trim().equalsIgnoreCase("null") || this.content.trim().equals("")) { 
        	view = null;
        }
        else {
            String _content = this.getSanitizedContent(this.content);
            
            view = new TextView(context);
            if(this.type.getLevel() == 1) {
                view.setText(_content);
                view.setTypeface(Typeface.DEFAULT_BOLD);
            }
            else { 
                view.setTextColor(context.getResources().getColor(R.color.txtColorNormal));
                // For the label "MAIL" the bold prefix reads "Mail:" and the sanitized address
                // follows, underlined.
                view.setText(Html.fromHtml("<b>" + this.type.getFormattedName() + ":</b> <u>" + _content + "</u>"));
            }
        
            view.setGravity(Gravity.CENTER_VERTICAL);
        }
        
        return view;
    }
    
    public View getSubsetView (Context context) {
        TextView view;
        
        // Tests the untrimmed content, so whitespace-only content still produces a view here.
        if (this.content.equalsIgnoreCase("null") || this.content.equals("")) { 
            view = null;
        }
        else {
            view = new TextView(context);
            view.setTextColor(context.getResources().getColor(R.color.txtColorNormal));
            // Inserts the content without getSanitizedContent, so entities are decoded only by
            // Html.fromHtml and surrounding spaces stay.
            view.setText(Html.fromHtml(this.type.getFormattedName() + ": <font color=blue><u>" + this.content + "</u></font>"));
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
