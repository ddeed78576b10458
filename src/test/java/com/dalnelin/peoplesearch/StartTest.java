/*
 * Robolectric tests of the home screen and the soft buttons. They check the welcome text and its
 * font, check the labels shown, and check that a blank name starts nothing while ENTER on a real
 * name starts the search screen and sets the query. They also follow the About screen's soft
 * buttons to the screens each one opens. Each test begins from AppDriver.freshProcess().
 */
package com.dalnelin.peoplesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dalnelin.peoplesearch.activities.AboutActivity;
import com.dalnelin.peoplesearch.activities.SearchActivity;
import com.dalnelin.peoplesearch.activities.SelectSourcesActivity;
import com.dalnelin.peoplesearch.activities.SettingsActivity;
import com.dalnelin.wow.R;
import com.dalnelin.wow.activities.HomeScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void start() throws Exception {
        AppDriver.freshProcess();
    }

    @Test
    public void homeScreenOpensAndEnterStartsTheSearch() {
        HomeScreenActivity home = AppDriver.home();
        TextView welcome = home.findViewById(R.id.txtWelcome);
        assertEquals(home.getString(R.string.txtHomeScreenWelcome), welcome.getText().toString());
        // The welcome text uses a typeface other than the platform default.
        assertNotEquals(Typeface.DEFAULT, welcome.getTypeface());
        // AppDriver.texts collects the texts shown under the decor view; each button and menu
        // label must be among them.
        assertTrue(AppDriver.texts(home.getWindow().getDecorView()).containsAll(java.util.List.of(
                home.getString(R.string.btnSelectSources), home.getString(R.string.btnNowPopular),
                home.getString(R.string.txtMenuBarHome), home.getString(R.string.txtMenuBarResults),
                home.getString(R.string.btnAbout), home.getString(R.string.txtMenuBarSearch))));

        AutoCompleteTextView field = home.findViewById(R.id.txtSearch);
        field.setText("   ");
        // A name made only of spaces starts no screen.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(shadowOf(home).getNextStartedActivity());

        field.setText("John Smith");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // ENTER stores the typed name as the current query and starts the search screen.
        assertEquals("John Smith", WowApp.getSearchQuery());
    }

    @Test
    public void softButtonsOpenTheirScreens() {
        HomeScreenActivity home = AppDriver.home();
        home.findViewById(R.id.btnSoftHome).performClick();
        // The home button on the home screen itself starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.btnAbout).performClick();
        AboutActivity about = AppDriver.follow(home, AboutActivity.class);

        about.findViewById(R.id.btnSoftHome).performClick();
        // AppDriver.follow is given the screen class that each soft button should start.
        AppDriver.follow(about, HomeScreenActivity.class);
        about.findViewById(R.id.btnSoftSources).performClick();
        AppDriver.follow(about, SelectSourcesActivity.class);
        about.findViewById(R.id.btnSoftSettings).performClick();
        AppDriver.follow(about, SettingsActivity.class);
    }
}
