/*
 * Builds a result row for the internal-search screen on top of ItemRowInflater and reuses its
 * layout and item lists. Tapping the row asks the host InternalSearchActivity to expand it. The
 * expanded row ends with a single button that copies the row's "name" item into WowApp's search
 * query and opens SearchActivity. The host activity must be an InternalSearchActivity, because the
 * tap handler casts to it.
 */
package com.dalnelin.peoplesearch.inflaters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.activities.InternalSearchActivity;
import com.dalnelin.peoplesearch.activities.SearchActivity;
import com.dalnelin.peoplesearch.datastructures.ResultMap;
import com.dalnelin.peoplesearch.interfaces.iResultMapItem;

public class InternalSearchRowInflater extends ItemRowInflater {
	@SuppressWarnings("unused")
	private static final String TAG = "InternalSearchRowInflater";
	
	static final private int LEVEL = 3;
	static final private int LEVELEXP = 100;


	
	public View avatarView = null;
	
	/**
	 * Instance initializers run after the superclass constructor, so appContext is already set
	 * when this string is read.
	 */
	private String BTNTXTSEARCH = appContext.getResources().getString(R.string.btnTxtSearchForThisPerson);
	
	public InternalSearchRowInflater(Activity _context, ResultMap _resultMap) {
		super(_context, _resultMap);
	}
	
	/**
	 * Adds the expand-on-tap listener to the row that super.inflate built.
	 */
	public View inflate() {
		View view = super.inflate();
		view.setOnClickListener(onClickListener);
		return view; 
	}

	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			((InternalSearchActivity)contextRef.get()).expand(ref);
		}
	};
	
	private View.OnClickListener onButtonSearchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The intent carries no extras; the selected name reaches SearchActivity only through
			// WowApp's search query, which is set before the activity starts.
			Intent intent = new Intent (appContext, SearchActivity.class);
			
			iResultMapItem selectedItem = resultMap.getItem("name");
			WowApp.getInstance().setSearchQuery(selectedItem.getContent());
			contextRef.get().startActivity(intent);
		}
	};

	/**
	 * Called by showExpanded on each expansion. It replaces btnLayout with a new horizontal layout
	 * that holds one search button with the shared top and right margins.
	 */
	public LinearLayout getButtonLayout() {
		if(btnLayout != null) {
			btnLayout.removeAllViews();
		}
		
		btnLayout = new LinearLayout(appContext);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams btnLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
		Button btnSearch = getButton(BTNTXTSEARCH, onButtonSearchClickListener );
		btnLP.topMargin = BUTTONTOPMARGIN;
		btnLP.rightMargin = BUTTONRIGHTMARGIN;
		
		btnSearch.setLayoutParams(btnLP);
		btnLayout.setLayoutParams(btnLayoutLP);
		btnLayout.addView(btnSearch);
		
		return btnLayout;
	}
}
