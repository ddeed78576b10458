/*
 * Wraps the top bar's title TextView, found either inside a given bar view or in an activity's
 * layout, and shows a null title as empty text.
 */
package com.dalnelin.peoplesearch;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class TopBarHandler {
	
	private TextView title;

	public TopBarHandler(View topbar) {
		title = (TextView)topbar.findViewById(R.id.txtTopBarTitle);
	}

	public TopBarHandler(WeakReference<Activity> parent, String text) {
		title = (TextView)parent.get().findViewById(R.id.txtTopBarTitle);
		setText(text);
	}

	public void setText(String text) {
		if (text==null) {
			text = "";
		}
		title.setText(text);
	}

}
