package com.dalnelin.peoplesearch.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.dalnelin.peoplesearch.SoftButtonHandler;
import com.dalnelin.peoplesearch.WowApp;

import java.util.Locale;

/**
 * A LocaleAwareActivity makes sure our language settings are set
 * and remembered between sessions, and correctly reloads the text
 * in the softbuttons if they are updated.
 * 
 */	
public class LocaleAwareActivity extends BandingFixActivity {
	private static final String TAG = "LocaleAwareActivity";
	
	private int layoutResId;
    protected SoftButtonHandler softButtonHandler;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Will run whenever a new activity extending this one is created
		updateLocale();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    updateLocale();
	}

	protected void updateLocale() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Without the custom_locale preference, the system locale is used.
        boolean useCustomLocale = preferences.getBoolean("custom_locale", false);

    	Resources res = getBaseContext().getResources();
    	DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		
		
		Locale newLocale;
    	if (useCustomLocale) {
    		// The chosen language is combined with the system country. For example, language "de"
    		// with system country "US" gives de_US.
    		String languageSetting = preferences.getString("language", WowApp.getDefaultLanguage());
    		String systemCountry = conf.locale.getCountry();
    		newLocale = new Locale(languageSetting, systemCountry); 
    	} else {
    		newLocale = WowApp.getSystemLocale();
    	}

		// Locale.setDefault also changes default formatting for the whole process.
		Locale.setDefault(newLocale); 
		conf.locale = newLocale;
		// Later resource lookups use the new locale, but views already inflated keep their old
		// text.
		res.updateConfiguration(conf, dm);
	}
	
	@Override
	protected void onResume() {
		// The locale is refreshed on every resume, for example after returning from settings,
		// before the soft button labels are reloaded.
		updateLocale();
		// Update softbuttonlabels, if we have them
		if (softButtonHandler != null) {
			softButtonHandler.updateText();
		}
	    super.onResume();
	  }

	@Override
	public void setContentView(int _layoutResId) {
		layoutResId = _layoutResId;
		super.setContentView(_layoutResId);
	}
}
