/*
 * Renders one string field of a search result as a TextView in several styles. Each view method
 * returns null when the trimmed content is empty or the text "null", so callers must skip null
 * views. Otherwise the content goes through getSanitizedContent into a new TextView. getView picks
 * a bare bold layout for level-1 types and a "Name: value" layout for other levels, and
 * getLightView recolours what getView returns.
 */
package com.dalnelin.peoplesearch.datastructures;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalnelin.peoplesearch.R;

public class ResultMapStringItem extends ResultMapItem {

    public ResultMapStringItem(ResultItemType type, String content) {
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
            view.setText(_content);
            view.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            view.setTextColor(context.getResources().getColor(R.color.txtColorNormal));
            // Only this branch parses the text with Html.fromHtml, so markup inside the sanitized
            // content is rendered here but shown literally at level 1.
            view.setText(Html.fromHtml("<b>" + type.getFormattedName() + ":</b> " + _content));
        }

        view.setGravity(Gravity.CENTER_VERTICAL);

        return view;
    }

    public View getViewAsTitle(Context context) {
        TextView view = null;

        // If content is empty, return nothing..
        if (content.trim().equalsIgnoreCase("null") || content.trim().equals("")) {
            return view;
        }

        String _content = getSanitizedContent(content); // Sanitize data and return as string..
        view = new TextView(context);

        // Unlike getView, the title ignores the type level, never shows the type name, and is
        // always bold in the lightest colour.
        view.setText(_content);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(context.getResources().getColor(R.color.txtColorLightest));

        view.setGravity(Gravity.CENTER_VERTICAL);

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
        // There are no bold tags here, so the type name has the same weight as the value.
        view.setText(Html.fromHtml(type.getFormattedName() + ": " + _content));

        return view;
    }

    @Override
    public View getLightView(Context context) {
        // There is no empty check here because getView already returns null for empty or "null"
        // content, and the test below passes that null straight through.
        TextView view = (TextView) getView(context);

        if (view != null) {
            view.setTextColor(context.getResources().getColor(R.color.txtColorLightest));
        }

        return view;
    }
}
