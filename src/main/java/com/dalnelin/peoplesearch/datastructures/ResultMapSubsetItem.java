/*
 * Renders a group of nested result maps as one vertical LinearLayout. The item's type must be a
 * ResultItemSubsetType, and its subset-type map decides the layout. With more than one subtype,
 * the group gets a bold type-name header and each child appears in its "Name: value" subset form;
 * otherwise children appear in their normal form. getContent flattens the same children into plain
 * text.
 */
package com.dalnelin.peoplesearch.datastructures;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.interfaces.iResultMapItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class ResultMapSubsetItem extends ResultMapItem {

    /**
     * Holds one ResultMap per entry in the group, and the keys of each map are the items to show,
     * read in the map's key order.
     */
    private ArrayList<ResultMap> subsetContent = null;

    public ResultMapSubsetItem (ResultItemType type, ArrayList<ResultMap> _subsetContent) {
        // The base content is a fixed placeholder that is never displayed; the real data lives in
        // subsetContent.
        super(type, "subset");
        subsetContent = _subsetContent;
    }

    public View getView(Context context) {
        // Retrieve the master base item we are subsetting..
        HashMap<String, ResultItemType> types = ((ResultItemSubsetType) type).getSubsetTypes();

        // Parse the types and add views based on them..

        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);

        if (types.size() > 1) {
            TextView title;

            // Add a title for the subset to the layout..
            title = new TextView(context);
            title.setText(Html.fromHtml("<b>" + type.getFormattedName() + ":</b>"));
            view.addView(title);


            for (ResultMap resultMap : subsetContent) {
                TreeMap<iResultMapItem, String> subResultMap = resultMap.getMap();
                for (iResultMapItem rmi : subResultMap.keySet()) {
                    View itemView = rmi.getView(context);
                    // getView is used only to decide whether a child has content. The view
                    // actually added is a separate getSubsetView result that the child builds
                    // itself.
                    if (itemView != null && !itemView.equals("")) {
                        view.addView(rmi.getSubsetView(context));
                    }
                }
            }
        } else {
            for (ResultMap resultMap : subsetContent) {
                TreeMap<iResultMapItem, String> subResultMap = resultMap.getMap();
                for (iResultMapItem rmi : subResultMap.keySet()) {
                    View itemView = rmi.getView(context);
                    if (itemView != null && !itemView.equals("")) {
                        view.addView(itemView);

                        // If this view is a title add padding to it..
                        if (rmi.getType().getType() == ResultItemType.URL) {
                            // URL items get 12dp of bottom padding, which spaces them from the
                            // entry that follows.
                            itemView.setPadding(0, 0, 0, WowApp.getPixelsFromDip(12));
                        }
                    }
                }
            }
        }

        return view;
    }

    public String getContent() {
        // Join the non-empty contents of all subset items..
        String content = "";

        for (ResultMap resultMap : subsetContent) {
            TreeMap<iResultMapItem, String> subResultMap = resultMap.getMap();

            for (iResultMapItem rmi : subResultMap.keySet()) {
                if (!rmi.getContent().equals("")) {
                    // Each non-empty content is followed by a blank line, so children "a" and "b"
                    // give "a\n\nb\n\n", and an empty group gives "".
                    content += rmi.getContent() + "\n\n";
                }
            }
        }

        return content;
    }

    public View getSubsetView(Context context) {
        // Both alternate views return this same layout, so a subset looks alike wherever it is
        // nested.
        return getView(context);
    }

    public View getLightView(Context context) {
        return getView(context);
    }
}
