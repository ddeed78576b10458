/*
 * Renders a web address result field as a TextView in link colours, using the raw content without
 * sanitizing. Each method returns null for empty or "null" content. getView and getLightView make
 * URLs clickable through Linkify's auto-link mask, getNonClickableView keeps the link colour but
 * turns clicks off, and getSubsetView only imitates a link.
 */
package com.dalnelin.peoplesearch.datastructures;

import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.dalnelin.peoplesearch.R;

public class ResultMapURLItem extends ResultMapItem {

    public ResultMapURLItem(ResultItemType type, String content) {
        super(type, content);
    }

    @Override
    public View getView(Context context) {
        TextView view = null;

        // If content is empty, return nothing..
        if (content.equalsIgnoreCase("null") || content.equals("")) {
            return view;
        }

        view = new TextView(context);

        // This is now a clickable link..
        view.setLinkTextColor(context.getResources().getColor(R.color.txtColorLink));
        // The auto-link mask is set before setText, so web URLs are found when the text is
        // assigned.
        view.setAutoLinkMask(Linkify.WEB_URLS);
        view.setText(content);

        return view;
    }

    public View getNonClickableView(Context context) {
        TextView view = null;

        // If content is empty, return nothing..
        if (content.equalsIgnoreCase("null") || content.equals("")) {
            return view;
        }

        view = new TextView(context);

        // Styled as a link, but not clickable..
        view.setLinkTextColor(context.getResources().getColor(R.color.txtColorLink));
        view.setLinksClickable(false);
        view.setAutoLinkMask(Linkify.WEB_URLS);
        view.setText(content);

        return view;
    }

    @Override
    public View getSubsetView(Context context) {
        TextView view = null;

        // If content is empty, return nothing..
        if (content.equalsIgnoreCase("null") || content.equals("")) {
            return view;
        }

        view = new TextView(context);
        String linkColor = Integer.toHexString(context.getResources().getColor(R.color.txtColorLink));
        // toHexString gives eight digits with alpha first for an opaque colour, and dropping the
        // first two leaves RRGGBB for the font tag; for example, ff3366cc becomes 3366cc.
        linkColor = linkColor.substring(2,linkColor.length());

        // Only the colour and underline look like a link, because no URL span or auto-link mask is
        // set, so this text is not clickable.
        view.setText(Html.fromHtml(type.getFormattedName() + ": <font color=\"#" + linkColor + "\"><u>" + content + "</u></font>"));

        return view;
    }

    @Override
    public View getLightView(Context context) {
        TextView view = null;

        // If content is empty, return nothing..
        if (content.equalsIgnoreCase("null") || content.equals("")) {
            return view;
        }

        view = new TextView(context);

        // This is now a clickable link..
        view.setLinkTextColor(context.getResources().getColor(R.color.txtColorLightest));
        view.setAutoLinkMask(Linkify.WEB_URLS);
        view.setText(content);

        return view;
    }
}
