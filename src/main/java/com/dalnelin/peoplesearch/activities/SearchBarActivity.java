/*
 * Adds a sliding search bar on top of the autocomplete activity. toggleSearchBar, also reached
 * through onSearchRequested, shows or hides the bar. The Enter key, D-pad center or search button
 * submit through doSearch, which stores the query in WowApp and starts the next screen. Visibility
 * is kept in a static flag, and show and hide attach listeners to reused animations so the bar
 * becomes GONE only when its slide-out ends. Touches on the activity, or on views given
 * onTouchListener, close the bar without consuming the event. onCreate expects the subclass to
 * have set its content view first, since it looks up the bar's views.
 */
package com.dalnelin.peoplesearch.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dalnelin.peoplesearch.R;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.interfaces.iSearchBarActivity;

public class SearchBarActivity extends AutoCompleteActivity implements iSearchBarActivity
{
    /**
     * Static, so one flag is shared by every instance of this class and its subclasses; if it is
     * left true, the next screen's first toggle hides the bar rather than showing it.
     */
    private static boolean searchBarVisible = false;
    private ViewGroup searchBar;
    private ImageButton searchButton;
    private Animation showAnimation;
    private Animation hideAnimation;
    private static final String TAG = "SearchBarActivity";

    /**
     * Attached to the search field in onCreate; it acts on key-down events only and returns false
     * for every other key, so the field still handles normal typing.
     */
    protected View.OnKeyListener searchKeyListener = new View.OnKeyListener()
    {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            boolean retValue = false;

            // Enter or D-pad center submits. If a suggestion row is highlighted, the text comes
            // from that row of the adapter instead of the typed text.
            if(event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
            {
                int selectedItem = searchField.getListSelection();
                String fullname;
                if(selectedItem != ListView.INVALID_POSITION)
                    fullname = autoCompleteAdapter.getCursorToStringConverter().convertToString((Cursor) autoCompleteAdapter.getItem(selectedItem)).toString();
                else
                    fullname = searchField.getText().toString();
                doSearch(fullname);
                // Consuming Enter stops the field from also handling it once the search has
                // started.
                retValue = true;
            }
            else if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
            {
                // Back is consumed even when the bar is already hidden, because hideSearchBar then
                // does nothing but retValue is still set to true.
                hideSearchBar();
                retValue = true;
            }
            return retValue;
        }
    };

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        searchField = (AutoCompleteTextView) super.findViewById(R.id.txtSearch);
        searchBar = (ViewGroup) findViewById(R.id.searchBarHeader);
        searchField.setOnKeyListener(searchKeyListener);
        searchField.setText(WowApp.getLastQuery());
        initAutoComplete();

        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        searchButton = (ImageButton)findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(searchListener);

        showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_vertical);
        hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_vertical);

    }

    @Override
    public synchronized void toggleSearchBar()
    {
        if(searchBarVisible)
        {
            hideSearchBar();
        }
        else
        {
            showSearchBar();
        }
    }

    /**
     * Whitespace-only input such as "   " trims to an empty string and is ignored; otherwise the
     * untrimmed text becomes WowApp's search query and the selected soft button id is reset to -1
     * before the next screen starts.
     */
    protected void doSearch(String fullname)
    {
        if(!fullname.trim().equals(""))
        {
        	WowApp.setSelectedBtnId(-1);
            hideKeyboard();
            WowApp.getInstance().setSearchQuery(fullname);
            Intent intent = new Intent();
            // When sources are flagged for update, ReloadingSourcesActivity is started instead,
            // with the target screen's name in the "activity" extra.
            if(!WowApp.sourcesNeedUpdate)
            {
                intent.setClass(SearchBarActivity.this, SearchActivity.class);
            }
            else
            {
                intent.putExtra("activity", "SearchActivity");
                intent.setClass(getApplicationContext(), ReloadingSourcesActivity.class);
            }
            startActivity(intent);
        }
    }

    public synchronized void hideSearchBar()
    {
        if(searchBarVisible)
        {
            // The flag is cleared before the slide-out starts, so further calls during the
            // animation return at once.
            searchBarVisible = false;
            hideAnimation.setAnimationListener(animationOutListener);
            searchBar.startAnimation(hideAnimation);
            hideKeyboard();
        }
    }

    /**
     * Sets the bar GONE only once the slide-out finishes, since the animation alone does not
     * change the view's visibility.
     */
    Animation.AnimationListener animationOutListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            searchBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    };

    Animation.AnimationListener animationInListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Once the bar has slid in, the keyboard is kept visible for this window and any
            // dropdown opened during the animation is closed.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            searchField.dismissDropDown();
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }
    };

    protected synchronized void showSearchBar()
    {
        // The adapter is detached while the last query is written back, so setText cannot open a
        // suggestion dropdown; it is reattached only when the enable_history preference is true
        // (default true).
        searchField.setAdapter(null);
        searchField.setText(WowApp.getLastQuery());
        searchBarVisible = true;
        showAnimation.setAnimationListener(animationInListener);
        searchField.dismissDropDown();
        searchBar.startAnimation(showAnimation);
      searchBar.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        searchField.selectAll();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this); 
        boolean historyEnabled = prefs.getBoolean("enable_history", true);
        if(historyEnabled)
        	searchField.setAdapter(autoCompleteAdapter);
    }

    protected void hideKeyboard()
    {
        InputMethodManager iMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        iMM.hideSoftInputFromWindow(searchField.getApplicationWindowToken(), 0);
    }

    /**
     * Returning true marks the search request as handled, so the platform's own search UI does not
     * open and the key only toggles this bar.
     */
    @Override
    public boolean onSearchRequested()
    {
        toggleSearchBar();
        return true;
    }

    /**
     * Subclasses attach this to scrolling views so any touch there closes the bar.
     */
    protected View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            hideSearchBar();

            // Return false so the event is not consumed and scrolling still works
            return false;
        }
    };

    /**
     * The button always searches the typed text, even when a suggestion row is highlighted, unlike
     * Enter in searchKeyListener.
     */
    private View.OnClickListener searchListener = new View.OnClickListener()
    {
        public void onClick(View view) 
        {
        	String fullname = searchField.getText().toString();
            doSearch(fullname);
        }
    };
    
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {

        hideSearchBar();

        // Return false so the event is not consumed and scrolling still works
        return false;
    }

    @Override
    protected void onPause()
    {
        hideKeyboard();
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        if(cursor != null)
            cursor.requery();
        super.onResume();
    }

    @Override
	protected void onRestart()
	{
        initAutoComplete();
		super.onRestart();
	}

}
