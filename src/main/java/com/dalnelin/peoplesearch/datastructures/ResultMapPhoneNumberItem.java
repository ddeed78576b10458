package com.dalnelin.peoplesearch.datastructures;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalnelin.peoplesearch.R;

/**
 * Renders a phone number field as a TextView. Each view method returns null when the content is
 * blank or the literal "null".
 */
public class ResultMapPhoneNumberItem extends ResultMapItem {

    public ResultMapPhoneNumberItem(ResultItemType type, String content) {
        super(type, content);
    }

    @Override
    public View getView(Context context) {
        TextView view = null;

        // If the content is empty, return nothing..
        if (content.trim().equalsIgnoreCase("null") || content.trim().equals("")) {
            return view;
        }

        String _content = getSanitizedContent(content); // Sanitize data and return as string..
        view = new TextView(context);

        // If this is an unnamed list, without a type header, display differently..
        if (type.getLevel() == 1) {
            // Level 1 items show the value alone in bold. Any other level gets a bold "Name:"
            // prefix in the normal text colour.
            view.setText(_content);
            view.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            view.setTextColor(context.getResources().getColor(R.color.txtColorNormal));
            view.setText(Html.fromHtml("<b>" + type.getFormattedName() + ":</b> " + _content));
        }

        return view;
    }

    public View getSubsetView(Context context) {
        TextView view = null;

        // If the content is empty, return nothing..
        if (content.trim().equalsIgnoreCase("null") || content.trim().equals("")) {
            return view;
        }

        String _content = getSanitizedContent(content); // Sanitize data and return as string..
        view = new TextView(context);
        view.setTextColor(context.getResources().getColor(R.color.txtColorNormal));
        // Unlike getView, the name prefix here is not bold, so the subset list reads "Name: value"
        // in plain weight.
        view.setText(Html.fromHtml(type.getFormattedName() + ": " + _content));

        return view;
    }

    @Override
    public View getLightView(Context context) {
        TextView view = null;

        // If the content is empty, return nothing..
        if (content.equalsIgnoreCase("null") || content.equals("")) {
            return view;
        }

        // The check above does not trim, so whitespace-only content gets past it. getView can
        // still return null for that content, which is why the null check follows.
        view = (TextView) getView(context);
        if (view != null) {
            view.setTextColor(context.getResources().getColor(R.color.txtColorLightest));
        }

        return view;
    }
}
