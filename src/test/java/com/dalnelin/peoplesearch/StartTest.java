package com.dalnelin.peoplesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dalnelin.peoplesearch.activities.SearchActivity;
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
        assertEquals(home.getString(R.string.txtHomeScreenWelcome),
                ((TextView) home.findViewById(R.id.txtWelcome)).getText().toString());
        assertTrue(AppDriver.texts(home.getWindow().getDecorView()).containsAll(java.util.List.of(
                home.getString(R.string.btnSelectSources), home.getString(R.string.btnNowPopular),
                home.getString(R.string.txtMenuBarHome), home.getString(R.string.txtMenuBarResults))));

        AutoCompleteTextView field = home.findViewById(R.id.txtSearch);
        field.setText("   ");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(shadowOf(home).getNextStartedActivity());

        field.setText("John Smith");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("John Smith", WowApp.getSearchQuery());
    }
}
