/*
 * Shows the about screen: the about text with tappable links, a version line built from the
 * package's versionName, and the soft buttons with none selected. The about text, the scroll view
 * and the version line all use the inherited onTouchListener.
 */
package com.dalnelin.peoplesearch.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.SoftButtonHandler;
import com.dalnelin.peoplesearch.WowApp;

import java.lang.ref.WeakReference;

/**
 * The AboutActivity. Displays the about text and version info
 * 
 */	
public class AboutActivity extends SearchBarActivity {
	private static final String TAG = "AboutActivity";
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Applies the saved language choice to the resources before the layout is inflated, so the
		// about and version strings come out in that language.
		updateLocale();
		// Activies extending SearchBarActivity must run this before super.onCreate()
		setContentView(R.layout.screen_about);
    	super.onCreate(savedInstanceState);

    	TextView txtAbout = (TextView) findViewById(R.id.txtAbout);
    	// LinkMovementMethod makes links inside the about text respond to taps.
    	txtAbout.setMovementMethod(LinkMovementMethod.getInstance());
    	
    	txtAbout.setOnTouchListener(onTouchListener);
    	
    	
    	// Stored in the inherited field so onStart here and onResume in LocaleAwareActivity can
    	// refresh the buttons.
    	softButtonHandler = new SoftButtonHandler(new WeakReference<Activity>(this));
    	
    	ScrollView sv = (ScrollView) findViewById(R.id.sv);
    	sv.setOnTouchListener(onTouchListener);
    	
    	// Get the version info
    	TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
    	txtVersion.setOnTouchListener(onTouchListener);
    	PackageInfo packageInfo = null;
    	try {
			// Any failure leaves packageInfo null, and the version view then keeps its layout
			// text.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			
		}
		if (packageInfo != null) {
			String versionName = packageInfo.versionName;
			// With versionName 1.2 this gives a blank line, then the txtVersion string, a space
			// and 1.2.
			String versionTxt = "\n"+getString(R.string.txtVersion)+" "+versionName;        	
			txtVersion.setText(versionTxt);

		}
	    	
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// No soft button is selected on this screen
		WowApp.setSelectedBtnId(-1);
		// Runs after the selection is cleared, so the buttons are redrawn with no selection.
		softButtonHandler.updateButtons();
	}
	
}
