/*
 * Renders a free-text result field whose sanitized, trimmed content is parsed as HTML, with no
 * type-name label. Empty or "null" content, checked without trimming, yields null, and the light
 * and subset views are built from getView.
 */
package com.dalnelin.peoplesearch.datastructures;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalnelin.peoplesearch.R;

public class ResultMapTextItem extends ResultMapItem {

    public ResultMapTextItem(ResultItemType type, String content) {
        super(type, content);
    }

    @Override
    public View getView(Context context) {
        TextView view = null;

        // If the content is empty, return nothing..
        if (content.equalsIgnoreCase("null") || content.equals("")) {
            return view;
        }

        String _content = getSanitizedContent(content); // Sanitize data and return as string..
        view = new TextView(context);

        view.setTextColor(context.getResources().getColor(R.color.txtColorNormal));
        view.setText(Html.fromHtml(_content.trim()));

        return view;
    }

    public View getSubsetView(Context context) {
        return getView(context);
    }

    @Override
    public View getLightView(Context context) {
        TextView view = null;

        // If content is empty, return nothing..
        if (content.equalsIgnoreCase("null") || content.equals("")) {
            return view;
        }

        // The empty test above is the same as getView's, so getView cannot return null here and
        // its result is used without a null check.
        view = (TextView) getView(context);
        view.setTextColor(context.getResources().getColor(R.color.txtColorLightest));

        return view;
    }
}
