/*
 * Wires the bottom soft-button bar of an activity: it finds the five buttons in the activity's
 * layout, attaches click listeners, and highlights whichever of four buttons is selected. The
 * selected index is kept in WowApp rather than here, so every activity's handler reads the same
 * value and updateButtons redraws from it. The home, sources, settings and results listeners store
 * their index, redraw, and then start the matching activity unless the current one already fills
 * that role. The search button only acts on the current activity and is never highlighted.
 */
package com.dalnelin.peoplesearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalnelin.peoplesearch.activities.SearchActivity;
import com.dalnelin.peoplesearch.activities.SearchBarActivity;
import com.dalnelin.peoplesearch.activities.SelectSourcesActivity;
import com.dalnelin.peoplesearch.activities.SettingsActivity;
import com.dalnelin.peoplesearch.customviews.IconButton;
import com.dalnelin.peoplesearch.interfaces.iHomeScreenActivity;

import java.lang.ref.WeakReference;

public class SoftButtonHandler {

	private static final String TAG = "SoftButtonHandler";
	/**
	 * These ids serve both as indexes into buttons and as the value stored through
	 * WowApp.setSelectedBtnId.
	 */
	public static final int BTNHOMEID = 0;
	public static final int BTNSOURCESID = 1;
	public static final int BTNSETTINGSID = 2;
	public static final int BTNRESULTSID = 3;
	private static final int BTNBGNORMAL = R.drawable.softbutton_backdrop;
	private static final int BTNBGSELECTED = R.drawable.softbutton_backdrop_selected;
	/**
	 * Holds only the four selectable buttons; the search button is left out.
	 */
	private IconButton[] buttons = new IconButton[4];
	private Activity activity;
	private Context context;
	private IconButton btnSearch;
	private IconButton btnHome;
	private IconButton btnResults;
	private IconButton btnSources;
	private IconButton btnSettings;
	private OnClickListener onSearchClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Toggles the search bar when the host supports it, otherwise asks a home screen to
			// show its input; any other activity ignores the tap.
			if (SoftButtonHandler.this.activity instanceof SearchBarActivity) {
				((SearchBarActivity)SoftButtonHandler.this.activity).toggleSearchBar();
			}
			else if (SoftButtonHandler.this.activity instanceof iHomeScreenActivity) {
				((iHomeScreenActivity)SoftButtonHandler.this.activity).showInput();
			}
		}
	};
	private OnClickListener onHomeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WowApp.setSelectedBtnId(BTNHOMEID);
			updateButtons();
			
			// Only launch activity if we are on another activity
			if (!(SoftButtonHandler.this.activity instanceof iHomeScreenActivity)) {
				Intent intent = new Intent();
				// The home activity is named by a class-name string built from the package name
				// rather than by a class reference.
				intent.setClassName(SoftButtonHandler.this.activity, SoftButtonHandler.this.activity.getPackageName() + ".activities.HomeScreenActivity");
				SoftButtonHandler.this.activity.startActivity(intent);
			}
		}
	};
	private OnClickListener onSourcesClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WowApp.setSelectedBtnId(BTNSOURCESID);
			updateButtons();
			
			// Sources always starts a new SelectSourcesActivity, even when that activity is
			// already showing.
			Intent intent = new Intent(activity,SelectSourcesActivity.class);
			activity.startActivity(intent);
		}
	};
	private OnClickListener onSettingsClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WowApp.setSelectedBtnId(BTNSETTINGSID);
			updateButtons();
			
			// Only launch if we are not already on the Settings activity
			if (!(SoftButtonHandler.this.activity instanceof SettingsActivity)) {
				Intent intent = new Intent(activity,SettingsActivity.class);
				activity.startActivity(intent);
			}
		}
	};
	private OnClickListener onResultsClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// If we are not on the search activity
			if (!(SoftButtonHandler.this.activity instanceof SearchActivity)) {
				// If there are no results to show, just tell the user
				if (WowApp.getLastQuery().equals("")) {
					showToast(activity.getString(R.string.txtNoResultsToShow));
				}
				else {
					// There are results to show so turn on the results button
					WowApp.setSelectedBtnId(BTNRESULTSID);
					updateButtons();
			
					Intent intent = new Intent(activity,SearchActivity.class);
					activity.startActivity(intent);					
				}
			}
			
		}
	};
	/**
	 * Text colors of the home button as laid out, reused for every unselected button.
	 */
	private ColorStateList defaultColorStateList;
	public SoftButtonHandler(WeakReference<Activity> activity) {
		// The reference must still hold an activity at this point; from here on the handler keeps
		// a direct reference to it.
		this.activity = activity.get();
		this.context = this.activity.getApplicationContext();
		this.btnSearch = (IconButton)this.activity.findViewById(R.id.btnSoftSearch);
		this.btnHome = (IconButton)this.activity.findViewById(R.id.btnSoftHome);
		this.btnResults = (IconButton)this.activity.findViewById(R.id.btnSoftResults);
		this.btnSources = (IconButton)this.activity.findViewById(R.id.btnSoftSources);
		this.btnSettings = (IconButton)this.activity.findViewById(R.id.btnSoftSettings);
		
		// Set alpha for drawable images
		btnSearch.setDrawableAlpha(180);
		btnHome.setDrawableAlpha(180);
		btnResults.setDrawableAlpha(180);
		btnSources.setDrawableAlpha(180);
		btnSettings.setDrawableAlpha(180);
		
		this.btnSearch.setOnClickListener(onSearchClickListener);
		this.btnHome.setOnClickListener(onHomeClickListener);
		this.btnResults.setOnClickListener(onResultsClickListener);
		this.btnSources.setOnClickListener(onSourcesClickListener);
		this.btnSettings.setOnClickListener(onSettingsClickListener);
		
		// Read before updateButtons first runs, so it holds the layout's colors and not the
		// selected white.
		defaultColorStateList = this.btnHome.getTextColors();
		
		buttons[BTNHOMEID] = btnHome;
		buttons[BTNSOURCESID] = btnSources;
		buttons[BTNSETTINGSID] = btnSettings;
		buttons[BTNRESULTSID] = btnResults;
		
		updateButtons();
	}
	
	/**
	 * Visually updates the buttons to indicate which button is selected
	 */
	public void updateButtons() {
		int buttonBg;

		for (int x = 0; x < buttons.length; x++) {
			IconButton button = buttons[x];
			// Layout params and padding are saved because setBackgroundResource can replace a
			// view's padding with that of the new drawable; both are put back after the background
			// changes.
			LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams)buttons[x].getLayoutParams();
			int paddingBottom = button.getPaddingBottom();
			int paddingTop = button.getPaddingTop();
			int paddingLeft = button.getPaddingLeft();
			int paddingRight = button.getPaddingRight();
			
			// Check the id to see if it selected
			buttonBg = (x == WowApp.getSelectedBtnId() ? BTNBGSELECTED : BTNBGNORMAL);		
			
			// If it is selected, then also update the color the text
			if (x == WowApp.getSelectedBtnId()) {
				button.setTextColor(Color.parseColor("#FFFFFF"));
				button.setDrawableAlpha(255);
			}
			else {
				button.setTextColor(defaultColorStateList);
				button.setDrawableAlpha(180);
			}
			
			button.setBackgroundResource(buttonBg);
			button.setLayoutParams(LP);
			button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
		
	}

	/**
	 * Reapplies each button label from its string resource, the search button included.
	 */
	public void updateText() {
		btnSearch.setText(R.string.txtMenuBarSearch);
		btnHome.setText(R.string.txtMenuBarHome);
		btnResults.setText(R.string.txtMenuBarResults);
		btnSources.setText(R.string.txtMenuBarSources);
		btnSettings.setText(R.string.txtMenuBarSettings);
	}
	
	public void showToast(String message) {
		
    	int duration = Toast.LENGTH_SHORT;
    	// Uses the application context and centres the short toast on screen.
    	Toast toast = Toast.makeText(this.context,message,duration);
    	toast.setGravity(Gravity.CENTER,0,0);
    	toast.show();
    }
	
}
