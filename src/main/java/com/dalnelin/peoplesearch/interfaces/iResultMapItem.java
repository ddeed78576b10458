/*
 * Contract for a named result field exposing its text content, its ResultItemType, and full,
 * subset and light Views built from a Context.
 */
package com.dalnelin.peoplesearch.interfaces;

import android.content.Context;
import android.view.View;

import com.dalnelin.peoplesearch.datastructures.ResultItemType;

public interface iResultMapItem {

	public String getFieldName();
	
	public String getContent();
	
	public ResultItemType getType();
		
	public View getView(Context context);
	public View getSubsetView(Context context);
	public View getLightView(Context context);
}
