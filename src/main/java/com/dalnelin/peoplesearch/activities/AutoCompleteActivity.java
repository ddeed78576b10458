package com.dalnelin.peoplesearch.activities;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleCursorAdapter;

import com.dalnelin.peoplesearch.CursorKeyToStringConverter;
import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.StringFilterQueryProvider;
import com.dalnelin.peoplesearch.WowApp;

/**
 * An AutoCompleteActivity extends {@link LocaleAwareActivity} by adding autocomplete capabilities
 * to the seachfield.
 * 
 */	
public class AutoCompleteActivity extends LocaleAwareActivity {
    protected SimpleCursorAdapter autoCompleteAdapter;

    protected AutoCompleteTextView searchField;
    
    protected Cursor cursor;
    
    /**
     * searchField must be set before this is called. History counts as enabled when the preference
     * was never saved. When history is off, the adapter is removed so no old suggestions show.
     */
    protected void initAutoComplete() {
    	// Initiate search history
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean historyEnabled = preferences.getBoolean("enable_history", true);
        
        
        if (historyEnabled) {
            // The history query runs off the UI thread. The adapter is built and attached only
            // through runOnUiThread, because views may only be touched on that thread.
            Thread autoCompleteThread = new Thread(new AutoCompleteThread());
            // Initialize and make the AutoCompleteThread run
            autoCompleteThread.start();
    	} else {
    		searchField.setAdapter(null);
    	}
    }
     
    /**
	 * An AutoCompleteThread populates the dropdown list with a list
	 * of the search history. It then signals the UI-Thread to display the list.
	 */
	private class AutoCompleteThread implements Runnable {
		public void run() {
    		cursor = WowApp.getInstance().getDbAdapter().getHistoryCursor();
    		
    		// startManagingCursor ties the cursor to the activity lifecycle.
    		startManagingCursor(cursor);

	        
	        // Each dropdown row shows the "name" column in text1.
	        final String[] from = new String[] {"name"};
	        final int[] to = new int[] { android.R.id.text1 };
	        
	        // Schedule UI-update for UI-thread
	        runOnUiThread(new Runnable() {
	            public void run() {
		        	autoCompleteAdapter = new SimpleCursorAdapter(getApplicationContext(), R.layout.autocomplete_listrow, cursor, from, to);
		        	// When a suggestion is chosen, the field is filled with that row's "name"
		        	// value.
		        	autoCompleteAdapter.setCursorToStringConverter(new CursorKeyToStringConverter("name"));
		        	autoCompleteAdapter.setFilterQueryProvider(new StringFilterQueryProvider());
		        	searchField.setOnItemClickListener(searchClickListener);
		        	searchField.setAdapter(autoCompleteAdapter);
	            }
	        });

		}
		
	}
    
    protected AdapterView.OnItemClickListener searchClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// We mimic user enter by simulating a keypress
        	searchField.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, 0));
        }
    };
}
