/*
 * Contract for a row with short, separator-free short and expanded display modes, plus access to
 * its button LinearLayout.
 */
package com.dalnelin.peoplesearch.interfaces;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public interface iItemRowInflater {

	public void show(ArrayList<View> viewsToShowInExpandedMode);
	public void showShort();
	public void showShortNoSeparator();
	public void showExpanded();
	
	public LinearLayout getButtonLayout();
}
