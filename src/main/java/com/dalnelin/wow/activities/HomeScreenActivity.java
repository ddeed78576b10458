/*
 * Shows the home screen and links its buttons to source selection, the popular list, the about
 * screen and a search. The search button and the Enter or DPAD-center key both copy a highlighted
 * dropdown suggestion into the field and then call doSearch. doSearch hides the keyboard and, when
 * the text is not blank, stores the query on the WowApp instance and opens SearchActivity. A touch
 * on the root view also hides the keyboard. onResume marks Home as the selected soft button,
 * refreshes the suggestion cursor and clears the field, while onRestart rebuilds the autocomplete.
 */
package com.dalnelin.wow.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelin.peoplesearch.SoftButtonHandler;
import com.dalnelin.peoplesearch.WowApp;
import com.dalnelin.peoplesearch.activities.AboutActivity;
import com.dalnelin.peoplesearch.activities.AutoCompleteActivity;
import com.dalnelin.peoplesearch.activities.NowPopularActivity;
import com.dalnelin.peoplesearch.activities.ReloadingSourcesActivity;
import com.dalnelin.peoplesearch.activities.SearchActivity;
import com.dalnelin.peoplesearch.activities.SelectSourcesActivity;
import com.dalnelin.peoplesearch.interfaces.iHomeScreenActivity;
import com.dalnelin.wow.R;

import java.lang.ref.WeakReference;

// Home screen with the search field and the main navigation buttons.
public class HomeScreenActivity extends AutoCompleteActivity implements iHomeScreenActivity {

    private static final String TAG = "HomeScreenActivity";
    private ViewGroup root;
    private Button btnSelectSources;
    private Button btnNowPopular;
    private ImageButton btnSearch;
    private ImageButton btnAbout;

    /**
     * Opens source selection without resetting the selected button id, unlike the other navigation
     * listeners.
     */
    private OnClickListener selectSourcesListener = new OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(HomeScreenActivity.this,SelectSourcesActivity.class);
            startActivity(intent);

        }
    };

    /**
     * When WowApp.sourcesNeedUpdate is set, ReloadingSourcesActivity starts instead. The
     * "activity" extra names the screen to reach, and FLAG_ACTIVITY_CLEAR_TOP brings an existing
     * instance forward and finishes the activities above it.
     */
    private OnClickListener nowPopularListener = new OnClickListener() {
        public void onClick(View v) {
            WowApp.setSelectedBtnId(-1);
            Intent intent = new Intent();
            if(!WowApp.sourcesNeedUpdate) {
                intent.setClass(HomeScreenActivity.this, NowPopularActivity.class);
            }else{
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("activity","NowPopularActivity");
                intent.setClass(HomeScreenActivity.this, ReloadingSourcesActivity.class);
            }
            startActivity(intent);
        }
    };
    private OnClickListener aboutListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            WowApp.setSelectedBtnId(-1);
            Intent intent = new Intent(HomeScreenActivity.this,AboutActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Follows the same path as the Enter key in searchKeyListener, so a highlighted suggestion
     * wins over the typed text.
     */
    private OnClickListener searchButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(searchField.getListSelection() != ListView.INVALID_POSITION) {
                searchField.setText(autoCompleteAdapter.getCursorToStringConverter().convertToString((Cursor) autoCompleteAdapter.getItem(searchField.getListSelection())));
            }
            doSearch();
        }
    };

    private OnKeyListener searchKeyListener = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // INVALID_POSITION means no suggestion in the dropdown is highlighted; otherwise
                    // the highlighted suggestion's text replaces what was typed.
                    if(searchField.getListSelection() != ListView.INVALID_POSITION) {
                        searchField.setText(autoCompleteAdapter.getCursorToStringConverter().convertToString((Cursor) autoCompleteAdapter.getItem(searchField.getListSelection())));
                    }
                    doSearch();
                    break;
                default:
                    break;
                }
            }
            // Returns false even after handling Enter, so the event is not consumed and still
            // reaches the view's default key handling.
            return false;
        }
    };

    private OnTouchListener onTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            hideInput();
            // The touch is not consumed; the listener's only effect is closing the keyboard.
            return false;
        }
    };

    /**
     * searchField, autoCompleteAdapter, cursor and softButtonHandler are inherited fields.
     * searchField is assigned here before initAutoComplete is called.
     */
    public void onCreate(Bundle savedInstanceState) {
        updateLocale();
        setContentView(R.layout.screen_home);
        super.onCreate(savedInstanceState);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/KGB.ttf");
        TextView txtWelcome = (TextView)findViewById(R.id.txtWelcome);
        txtWelcome.setTypeface(tf);

        // The handler holds this activity only through a WeakReference, so it does not keep the
        // activity reachable by itself.
        this.softButtonHandler = new SoftButtonHandler(new WeakReference<>(this));

        btnSelectSources = (Button)findViewById(R.id.btnSelectSources);
        btnSelectSources.setOnClickListener(selectSourcesListener);
        btnNowPopular = (Button)findViewById(R.id.btnNowPopular);
        btnNowPopular.setOnClickListener(nowPopularListener);
        btnAbout = (ImageButton) findViewById(R.id.btnAbout);
        btnAbout.setOnClickListener(aboutListener);
        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(searchButtonListener);

        searchField = (AutoCompleteTextView) findViewById(R.id.txtSearch);
        searchField.setOnKeyListener(searchKeyListener);

        initAutoComplete();

        root = (ViewGroup)findViewById(R.id.rootView);
        root.setOnTouchListener(onTouchListener);
    }

    //Spawn a new Intent Activity for the Search Activity Take In the Search String
    private void doSearch() {

        // Looks the field up again from the layout instead of reusing the reference set in
        // onCreate.
        searchField = (AutoCompleteTextView) findViewById(R.id.txtSearch);
        hideInput();
        String fullname;
        // With a highlighted suggestion, fullname comes from the adapter's current cursor;
        // otherwise it is the typed text. The value only decides whether a search starts. For
        // example, "   " trims to "" and nothing opens.
        if(searchField.getListSelection() != ListView.INVALID_POSITION) {
            fullname = autoCompleteAdapter.getCursorToStringConverter().convertToString(autoCompleteAdapter.getCursor()).toString();
        }else{
            fullname = searchField.getText().toString();
        }

        if (!fullname.trim().equals("")) {
            Intent intent = new Intent(this, SearchActivity.class);
            WowApp.setSelectedBtnId(-1);
            // The query handed to SearchActivity is the field's text, stored on the WowApp
            // instance rather than in intent extras.
            WowApp.getInstance().setSearchQuery(searchField.getText().toString());
            startActivity(intent);
        }
    }

    /**
     * Forces the soft keyboard visible and focuses the search field. Only onSearchRequested calls
     * this here.
     */
    public void showInput() {
        InputMethodManager iMM = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        iMM.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        searchField.requestFocus();
    }

    public void hideInput() {
        InputMethodManager iMM = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, so searchField must already be assigned, as
        // onCreate does.
        iMM.hideSoftInputFromWindow(searchField.getApplicationWindowToken(), 0);
    }

    protected void onResume() {
        super.onResume();
        // Screens opened from here set the selected button to -1; coming back marks Home as
        // selected before the buttons are refreshed.
        WowApp.setSelectedBtnId(SoftButtonHandler.BTNHOMEID);
        softButtonHandler.updateButtons();
        // cursor can be null here, and then no requery happens. Otherwise requery refreshes the
        // suggestion data after returning to the screen.
        if(cursor!=null)
            cursor.requery();
        // Clearing the text means each return to Home starts with an empty search box.
        searchField.setText("");
    }

    protected void onRestart(){
        // Rebuilds the autocomplete before super.onRestart whenever the activity returns from
        // being stopped.
        initAutoComplete();
        super.onRestart();
    }

    public boolean onSearchRequested() {
        showInput();
        // Returning false starts no search UI; the search key only opens the keyboard on the
        // field.
        return false;
    }

}
