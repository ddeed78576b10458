/*
 * Settings screen that reads and writes the app's default shared preferences: result sort order,
 * hiding empty results, search history, the custom forward-email text and an optional custom
 * country and language. onCreate binds the widgets to one click listener, shows the stored values,
 * then starts a worker thread. That thread sets up the clear-history button, waits for the locale
 * lists, sorts them by display name and fills two spinners on the UI thread. The spinner listeners
 * write the chosen country or language to preferences and app state. A language change restarts
 * this activity, and a static flag tells the new instance to scroll to the bottom once the locale
 * lists are shown.
 */
package com.dalnelin.peoplesearch.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnelin.peoplesearch.DataLoader;
import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.SoftButtonHandler;
import com.dalnelin.peoplesearch.TopBarHandler;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.comparators.CountryDisplayNameComparator;
import com.dalnelin.peoplesearch.comparators.LanguageDisplayNameComparator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SettingsActivity extends SearchBarActivity implements Runnable {
    public static final String KEY_PREFS_CUSTOM_EMAIL_SUBJECT = "forward_email_subject";
    public static final String KEY_PREFS_CUSTOM_EMAIL_BODY = "forward_email_body";
    public static final String KEY_PREFS_ICON_LAST_MODIFIED = "iconlastmodified";
    public static final String KEY_PREF_SORT_RESULTS = "sort_results";
    public static final String KEY_PREF_HIDE_EMPTY_RESULTS = "hide_empty_results";
    public static final String KEY_PREF_COUNTRY = "country";
    public static final String KEY_PREF_LANGUAGE = "language";
    public static final String KEY_PREF_CUSTOM_LOCALE = "custom_locale";
    public static final String KEY_PREF_ENABLE_HISTORY = "enable_history";

    /**
     * Not final: each onCreate fills these from string resources, so they follow the current
     * language and stay null until the first instance is created.
     */
    public static String DEFAULT_PREF_CUSTOM_EMAIL_SUBJECT;
    public static String DEFAULT_PREF_CUSTOM_EMAIL_BODY;
    public static final boolean DEFAULT_PREF_HIDE_EMPTY_RESULTS = false;
    public static final boolean DEFAULT_PREF_ENABLE_HISTORY = true;
    public static final boolean DEFAULT_PREF_CUSTOM_LOCALE = false;

    /**
     * Stored as an int under KEY_PREF_SORT_RESULTS; onCreate checks the radio button that matches
     * the stored value.
     */
    public static final int SORT_RESULTS_POPULAR = 0;
    public static final int SORT_RESULTS_AZ = 1;
    public static final int SORT_RESULTS_CATEGORIZE = 2;
    public static final int DEFAULT_PREF_SORT_RESULTS = SORT_RESULTS_POPULAR;

    public static final int DIALOG_EMAIL = 0;

    private static final String TAG = "SettingsActivity";
    
    private RadioButton radioSortPopular, radioSortAZ, radioSortCategorize;
    private CheckBox cbHideEmptyResults, cbSettingsHistory, cbLocale;
    private Button btnSettingsEmail, btnSettingsClearHistory;
    private Spinner countrySpinner,languageSpinner;
    private ArrayList<String> countryList;
    /**
     * Written on the worker thread and read by the spinner listeners by position; index i here is
     * entry i of the country spinner, because the name list is built in this order.
     */
    private ArrayList<Locale> sortedCountryList;
    private ArrayList<String> languageList;
    private ArrayList<Locale> sortedLanguageList;
    private LinearLayout progressBarLayout, localeSelectorLayout, localeSelector;
    private TextView progressBarTxt;
    private ScrollView scrollView;
    /**
     * Static so it outlives finish() and reaches the restarted instance: set by the language
     * listener, then read and cleared once in run().
     */
    private static boolean relaunch = false;
    
    private SharedPreferences preferences;
    private EditText emailSubject;
    private EditText emailBody;
    private AlertDialog alertDialog;

    private TopBarHandler topBarHandler;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		updateLocale();
		setContentView(R.layout.screen_settings);
		super.onCreate(savedInstanceState);
		
		DEFAULT_PREF_CUSTOM_EMAIL_BODY = getResources().getString(R.string.txtDefaultSettingEmailBody);
		DEFAULT_PREF_CUSTOM_EMAIL_SUBJECT = getResources().getString(R.string.txtDefaultSettingEmailSubject);
		
        softButtonHandler = new SoftButtonHandler(new WeakReference<Activity>(this));
        topBarHandler = new TopBarHandler(new WeakReference<Activity>(this), getResources().getString(R.string.titleSettings));
		
    	preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	radioSortPopular = (RadioButton) findViewById(R.id.radioSettingsSortPopular);
    	radioSortAZ = (RadioButton) findViewById(R.id.radioSettingsSortAZ);
    	radioSortCategorize = (RadioButton) findViewById(R.id.radioSettingsSortCategorize);
    	cbHideEmptyResults = (CheckBox) findViewById(R.id.cbSettingsHideEmptyResults);
    	btnSettingsEmail = (Button) findViewById(R.id.btnSettingsEmail);
		cbSettingsHistory = (CheckBox) findViewById(R.id.cbSettingsHistory);
		btnSettingsClearHistory = (Button) findViewById(R.id.btnClearHistory);
		cbLocale = (CheckBox) findViewById(R.id.cbSettingsCustomLocale);
    	
    	radioSortPopular.setOnClickListener(onClickListener);
		radioSortAZ.setOnClickListener(onClickListener);
		radioSortCategorize.setOnClickListener(onClickListener);
		cbHideEmptyResults.setOnClickListener(onClickListener);
		btnSettingsEmail.setOnClickListener(onClickListener);
		cbSettingsHistory.setOnClickListener(onClickListener);
		cbLocale.setOnClickListener(onClickListener);

		// A missing key falls back to the DEFAULT_ constants, so a fresh install shows history on
		// and empty results shown.
		cbHideEmptyResults.setChecked( preferences.getBoolean(KEY_PREF_HIDE_EMPTY_RESULTS, DEFAULT_PREF_HIDE_EMPTY_RESULTS));
		cbSettingsHistory.setChecked( preferences.getBoolean(KEY_PREF_ENABLE_HISTORY, DEFAULT_PREF_ENABLE_HISTORY));
    	int sortOrder = preferences.getInt(KEY_PREF_SORT_RESULTS, DEFAULT_PREF_SORT_RESULTS);
		boolean showLocaleSelector = preferences.getBoolean(KEY_PREF_CUSTOM_LOCALE, DEFAULT_PREF_CUSTOM_LOCALE);
		
		// A stored value other than the three SORT_ constants hits the default branch and leaves
		// every radio button unchecked.
		switch (sortOrder) {
			case SORT_RESULTS_AZ:
				radioSortAZ.setChecked(true);
			break;
			case SORT_RESULTS_CATEGORIZE:
				radioSortCategorize.setChecked(true);
			break;
			case SORT_RESULTS_POPULAR:
				radioSortPopular.setChecked(true);
			break;
			default:
			break;
		}
		
		countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
		languageSpinner = (Spinner) findViewById(R.id.spinnerLanguage);
		progressBarLayout = (LinearLayout)findViewById(R.id.pbLayout);
		progressBarTxt = (TextView) findViewById(R.id.pbText);
		progressBarTxt.setText(R.string.txtLoadingLocale);
		localeSelectorLayout = (LinearLayout) findViewById(R.id.localeSelectorLayout);
		localeSelector = (LinearLayout) findViewById(R.id.localeSelector);
		scrollView = (ScrollView) findViewById(R.id.sv);
		scrollView.setOnTouchListener(onTouchListener);

		countrySpinner.setOnItemSelectedListener(onCountrySelectedListener);
		languageSpinner.setOnItemSelectedListener(onLanguageSelectedListener);
		
		// The selector block is made visible only when the custom-locale preference is set;
		// otherwise it keeps the visibility the layout gives it.
		if (showLocaleSelector) {
			localeSelectorLayout.setVisibility(View.VISIBLE);
			cbLocale.setChecked(true);
		}
		
		// The history count query and the wait for locale data run in run() on this thread, off
		// the UI thread; run() posts every widget change back with runOnUiThread.
		new Thread(this).start();
    }

	/**
	 * Call showDialogForward with no parameters
	 */
	private void showDialogForward() {
		showDialogForward(null, null);
	}

    /**
     * Build and display the forward email dialog
     */
    private void showDialogForward(final String initialSubject, final String initialBody) {
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_settings_email, (ViewGroup)findViewById(R.layout.screen_settings));

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
        adBuilder.setView(layout);
        adBuilder.setTitle(R.string.txtSettingEmailDialogTitle);
        // Save commits both texts at once; it reads the emailSubject and emailBody fields, which
        // are assigned below right after show(), before the user can press it.
        adBuilder.setPositiveButton(getResources().getString(R.string.txtSave), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Editor prefEd = preferences.edit();
	    		prefEd.putString(KEY_PREFS_CUSTOM_EMAIL_SUBJECT, emailSubject.getText().toString());
	    		prefEd.putString(KEY_PREFS_CUSTOM_EMAIL_BODY, emailBody.getText().toString());
	    		prefEd.commit();
			}
		});
        adBuilder.setNegativeButton(getResources().getString(R.string.txtCancel), new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int id) {
            //Do nothing for now
        	}
        });
        adBuilder.setCancelable(true);
        alertDialog = adBuilder.create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_email);       
        alertDialog.setOwnerActivity(this);
        alertDialog.show();
        // Looked up on the dialog after show(), since the dialog installs the view set by setView
        // when it is first shown.
        emailSubject = (EditText)alertDialog.findViewById(R.id.txtSettingsEmailSubject);
        emailBody = (EditText)alertDialog.findViewById(R.id.txtSettingsEmailBody);
        // Pre-fills with the saved texts, or with the resource defaults set in onCreate when
        // nothing has been saved yet.
        String subject = preferences.getString(KEY_PREFS_CUSTOM_EMAIL_SUBJECT, DEFAULT_PREF_CUSTOM_EMAIL_SUBJECT);
        String body = preferences.getString(KEY_PREFS_CUSTOM_EMAIL_BODY, DEFAULT_PREF_CUSTOM_EMAIL_BODY);
        emailBody.setText(body);
        emailSubject.setText(subject);
    }
    
    @Override
	public void run() {
    	boolean enableBtnClearHistory;
    	// Database query on the worker thread; the button is enabled only when at least one
    	// history entry exists, so with zero entries it stays disabled.
    	final int historyCount = WowApp.getInstance().getDbAdapter().getHistoryCount();
    	if (historyCount > 0) {
    		enableBtnClearHistory = true;
    	} else {
    		enableBtnClearHistory = false;
    	}
    	final boolean enableHistoryClear = enableBtnClearHistory;
    	// Widget changes are posted to the UI thread; the click listener for this button is
    	// attached here, together with its enabled state.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btnSettingsClearHistory.setEnabled(enableHistoryClear);
				btnSettingsClearHistory.setOnClickListener(onClickListener);
			}
    	});
    	
    	// Asks the loader to check the locale data, then waits on the app's locales-loaded
    	// condition; the country and language lists are read only after that wait.
    	DataLoader.getInstance().localeLoaderCheck();
		WowApp.localesLoadedCondition.block();

    	// Build the country list
    	countryList = WowApp.getInstance().getCountryList();
    	sortedCountryList = new ArrayList<Locale>();
    	for (String country : countryList) {
    		// A locale with an empty language and only the country code, so getDisplayCountry
    		// gives just the country name in the default locale, which the comparator also sorts
    		// by.
    		sortedCountryList.add(new Locale("", country));
    	}
    	final ArrayList<String> countryNameList = new ArrayList<String>();
    	Comparator<Locale> comp = new CountryDisplayNameComparator();
    	Collections.sort(sortedCountryList, comp);

		int index = 0;
		// Stays -1 when the current country is not in the list. With several matches the last one
		// wins. Example: codes fr, de, us with an English default locale sort to France, Germany,
		// United States; if the current country is DE, selection becomes 1.
		int selection = -1;
		for (Locale country : sortedCountryList) {
			countryNameList.add(country.getDisplayCountry());
			if (country.getCountry().equalsIgnoreCase(WowApp.getCountry())) {
				selection = index;				
			}
			index++;
		}
		populateSpinner(countrySpinner, countryNameList, selection);

		// Build the language list
		languageList = WowApp.getInstance().getLanguageList();
    	sortedLanguageList = new ArrayList<Locale>();
    	for (String language : languageList) {
    		sortedLanguageList.add(new Locale(language, ""));
    	}
    	final ArrayList<String> languageNameList = new ArrayList<String>();
    	Comparator<Locale> locComp = new LanguageDisplayNameComparator();
    	Collections.sort(sortedLanguageList, locComp);

		index = 0;
		selection = -1;
		for (Locale language : sortedLanguageList) {
			// Each language is named in its own language and capitalized, for example a fr locale
			// gives français, which becomes Français.
			languageNameList.add(capitalize(language.getDisplayLanguage(language)));
			if (language.getLanguage().equalsIgnoreCase(WowApp.getLanguage())) {
				selection = index;				
			}
			index++;
		}
		populateSpinner(languageSpinner, languageNameList, selection);

		// Runs after both populateSpinner posts, so the selector appears once its adapters are
		// set. On a relaunch the scroll is posted to the ScrollView so it runs after the newly
		// shown views are laid out.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBarLayout.setVisibility(View.GONE);
				localeSelector.setVisibility(View.VISIBLE);
				if (relaunch) {
					relaunch = false;
					scrollView.post(new Runnable() {
			            @Override
			            public void run() {
			                scrollView.fullScroll(View.FOCUS_DOWN);
			            }
			        });
				}
			}
		});
		
	}
    
    /**
     * The adapter is built on the calling thread, but only attached on the UI thread. A position
     * of -1 leaves the spinner on its first entry, which it then reports as if it were chosen:
     * the tag marks that report for the listener to skip.
     */
    public void populateSpinner(final Spinner spinner, final ArrayList<String> list, final int position) {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				spinner.setAdapter(adapter);
				if (position != -1) {
					spinner.setSelection(position);
				} else {
					spinner.setTag(NO_CURRENT_ENTRY);
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		hideSearchBar();
		return false;
	}
	
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// One editor for every click, committed at the end even when a branch puts nothing.
			// The history branch also commits early, so the new value is stored before
			// initAutoComplete runs.
			Editor prefEd = preferences.edit();
	        if (id == radioSortPopular.getId()) {
	        	prefEd.putInt(KEY_PREF_SORT_RESULTS, SORT_RESULTS_POPULAR);
	        	// Flags other screens to rebuild their result views, since sort order and hiding
	        	// empty results change how results are shown.
	        	WowApp.setViewsNeedUpdate(true);
	        } else if (id == radioSortAZ.getId()) {
	        	prefEd.putInt(KEY_PREF_SORT_RESULTS, SORT_RESULTS_AZ);
	        	WowApp.setViewsNeedUpdate(true);
	        } else if (id == radioSortCategorize.getId()) {
	        	prefEd.putInt(KEY_PREF_SORT_RESULTS, SORT_RESULTS_CATEGORIZE);
	        	WowApp.setViewsNeedUpdate(true);
	        } else if (id == cbHideEmptyResults.getId()) {
	        	prefEd.putBoolean(KEY_PREF_HIDE_EMPTY_RESULTS, cbHideEmptyResults.isChecked());
	        	WowApp.setViewsNeedUpdate(true);
	        } else if (id == btnSettingsEmail.getId()) {
	        	showDialogForward();
	        } else if (id == cbSettingsHistory.getId()) {
	    		prefEd.putBoolean(KEY_PREF_ENABLE_HISTORY, cbSettingsHistory.isChecked());
	    		prefEd.commit();
	    		initAutoComplete();
	        } else if (id == btnSettingsClearHistory.getId()) {
	    		// Disabled before clearing, so the button cannot be pressed again while the
	    		// history is emptied; run() enables it again on a later visit only if entries
	    		// exist.
	    		btnSettingsClearHistory.setEnabled(false);
	    		WowApp.getInstance().clearHistory();
	        } else if (id == cbLocale.getId()) {
	    		prefEd.putBoolean(KEY_PREF_CUSTOM_LOCALE, cbLocale.isChecked());
	    		// Toggling the custom locale marks sources for an update. The scroll is posted so
	    		// it runs after the visibility change has been laid out, keeping the shown or
	    		// hidden selector in view.
	    		WowApp.sourcesNeedUpdate = true;
	    		int visibility = View.GONE;
	    		if (cbLocale.isChecked()) {
	    			visibility = View.VISIBLE;
	    		}
	    		localeSelectorLayout.setVisibility(visibility);
	    		scrollView.post(new Runnable() {
		            @Override
		            public void run() {
		                scrollView.fullScroll(View.FOCUS_DOWN);
		            }
		        });
	        }
	        prefEd.commit();
		}
    };
    
    /**
     * Sentinel compared by identity in isFirstReportWithoutCurrentEntry; no other tag value can
     * match it.
     */
    private static final Object NO_CURRENT_ENTRY = new Object();

    /** True once for a spinner that holds no entry of the current value: its first report. */
    private boolean isFirstReportWithoutCurrentEntry(AdapterView<?> spinner) {
    	boolean first = spinner.getTag() == NO_CURRENT_ENTRY;
    	// The tag is cleared on every call, so only the first report after populateSpinner is
    	// skipped and every later report is handled.
    	spinner.setTag(null);
    	return first;
    }

    AdapterView.OnItemSelectedListener onCountrySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			if (isFirstReportWithoutCurrentEntry(parentView)) {
				return;
			}
			// Maps the spinner position to the sorted list, which has the same order as the names.
			// The case-insensitive check makes a report of the current country, such as the one
			// after setSelection at startup, change nothing.
			String country = sortedCountryList.get(position).getCountry();
			if (!country.equalsIgnoreCase(WowApp.getCountry())) {
				WowApp.getInstance().setCountry(country);
				WowApp.sourcesNeedUpdate = true;
				WowApp.viewsNeedUpdate = true;
				Editor prefEd = preferences.edit();
	    		// Stored lower-case; the comparisons in this class ignore case, so either case
	    		// matches.
	    		prefEd.putString(KEY_PREF_COUNTRY, country.toLowerCase());
	    		prefEd.commit();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
    };
    
    AdapterView.OnItemSelectedListener onLanguageSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			if (isFirstReportWithoutCurrentEntry(parentView)) {
				return;
			}
			String language = sortedLanguageList.get(position).getLanguage();
			if (!language.equalsIgnoreCase(WowApp.getLanguage())) {
				WowApp.getInstance().setLanguage(language);
				WowApp.sourcesNeedUpdate = true;
				// A new language marks sources for an update and applies the locale, then the
				// activity finishes and starts a fresh copy so onCreate rebuilds the screen and
				// resource texts. The relaunch flag makes the new copy scroll back down to the
				// selector.
				updateLocale();
				Editor prefEd = preferences.edit();
	    		prefEd.putString(KEY_PREF_LANGUAGE, language.toLowerCase());
	    		prefEd.commit();
	    		
	    		relaunch = true;
	    		finish();
	    		Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
	    		startActivity(intent);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {	}
    };
    
    @Override
    protected void onResume() {
        // The settings soft button is marked selected before updateButtons redraws the buttons, so
        // the redraw reflects this screen.
        WowApp.setSelectedBtnId(SoftButtonHandler.BTNSETTINGSID);
		softButtonHandler.updateButtons();
		super.onResume();
    }

    private String capitalize(String content) {
		// Returns an empty string unchanged; otherwise only the first character is upper-cased,
		// using the default locale, and the rest is kept as is.
		return content.length() == 0 ? content : content.substring(0,1).toUpperCase() + content.substring(1);
	}
}
