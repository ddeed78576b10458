/*
 * Robolectric tests that drive a people search from the home screen into the search screen and
 * check what it shows. They cover the rows shown for each enabled source, the sort and hide-empty
 * settings, the search history with its typing suggestions, and the search-bar and results
 * buttons. Each test starts from AppDriver.freshProcess(). Settings are written to the default
 * shared preferences before the search screen that reads them is opened. The expected row texts
 * come from the test server's answers for each name, so the same name gives the same counts
 * wherever it is searched here.
 */
package com.dalnelin.peoplesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dalnelin.peoplesearch.activities.AboutActivity;
import com.dalnelin.peoplesearch.activities.SearchActivity;
import com.dalnelin.peoplesearch.datastructures.Source;
import com.dalnelin.wow.activities.HomeScreenActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void start() throws Exception {
        // Runs before every test, so each test begins from the state AppDriver.freshProcess sets
        // up rather than from what the previous test left behind.
        AppDriver.freshProcess();
    }

    /**
     * Sort orders as the tests below show them: 0 keeps source list order, 1 sorts rows by shown
     * name, and 2 groups rows under a "[Category]" header. commit() writes synchronously, so the
     * next search screen already reads the new values.
     */
    private static void setSettings(int sortOrder, boolean hideEmpty) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("sort_results", sortOrder).putBoolean("hide_empty_results", hideEmpty).commit();
    }

    private static void searchAgain(SearchActivity search, String name) {
        // The search field sits in a bar that stays hidden until the soft search button is
        // clicked, as the About test shows, so the bar is opened before the text is typed.
        search.findViewById(R.id.btnSoftSearch).performClick();
        AutoCompleteTextView field = search.findViewById(R.id.txtSearch);
        field.setText(name);
        // A single ENTER key-down submits the query; no key-up is needed.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchShowsOneRowPerEnabledSourceWithItsState() throws Exception {
        SearchActivity search = AppDriver.searchFromHome("John Smith");
        assertEquals("John Smith", ((TextView) search.findViewById(R.id.txtTopBarTitle)).getText().toString());
        // One row per enabled source. On first run only the popular sources are enabled, which
        // gives these four rows in source list order.
        AppDriver.assertRows(search, "Web: 2 results", "News: 1 result", "Pictures: 3 results", "People directory: 2 results");

        // A second search on the same screen replaces both the rows and the top bar title.
        searchAgain(search, "Anna Berg");
        AppDriver.assertRows(search, "Web: 1 result", "News: No results", "Pictures: 1 result", "People directory: No results");
        assertEquals("Anna Berg", ((TextView) search.findViewById(R.id.txtTopBarTitle)).getText().toString());
        // a blank name starts nothing
        searchAgain(search, "  ");
        // Gives any search that might have started time to change the rows, so the unchanged rows
        // really show that none started.
        AppDriver.settle(500);
        AppDriver.assertRows(search, "Web: 1 result", "News: No results", "Pictures: 1 result", "People directory: No results");
        // The blank name was not taken as a query; the last query is still the previous name.
        assertEquals("Anna Berg", WowApp.getLastQuery());

        // the server goes away: every source ends in the search error
        String port = AppDriver.serverGone();
        try {
            searchAgain(search, "Lisa Smith");
            AppDriver.assertRows(search, "Web: Search failed", "News: Search failed", "Pictures: Search failed",
                    "People directory: Search failed");
        } finally {
            // Restores the server even when an assertion above fails.
            AppDriver.serverBack(port);
        }
    }

    @Test
    public void anEarlierSearchStillUnderWayLeavesTheNextSearchItsRows() throws Exception {
        SearchActivity search;
        // The server is closed by the try-with-resources. Going by this test, it counts incoming
        // requests but leaves them unanswered, so the first search stays under way.
        try (AppDriver.SilentServer silent = new AppDriver.SilentServer()) {
            String port = silent.takeOver();
            search = AppDriver.searchFromHome("John Smith");
            // Four requests, one per enabled source, show that the first search is fully under way
            // before the server is swapped back.
            AppDriver.await("the requests under way", () -> silent.requests() == 4);
            // The answering server returns before the second search, so only "Anna Berg" gets
            // answers in time.
            AppDriver.serverBack(port);
            searchAgain(search, "Anna Berg");
            AppDriver.assertRows(search, "Web: 1 result", "News: No results", "Pictures: 1 result", "People directory: No results");
        }
        // the earlier search's requests fail now and are tried again: their answers come too late
        AppDriver.settle(2500);
        AppDriver.assertRows(search, "Web: 1 result", "News: No results", "Pictures: 1 result", "People directory: No results");
    }

    @Test
    public void rowsFollowTheSortSettingAndEmptySourcesCanBeHidden() {
        AppDriver.home();
        AppDriver.awaitLoaded();
        // awaitLoaded comes first because the source list must be loaded before "blogs" can be
        // looked up and enabled; this is an in-memory change only.
        WowApp.getSource("blogs").setEnabled(true);

        setSettings(0, false);
        SearchActivity search = AppDriver.searchFromHome("Anna Berg");
        AppDriver.assertRows(search, "Web: 1 result", "News: No results", "Pictures: 1 result",
                "People directory: No results", "Blogs: 1 result");

        // Set before each settings change, because each step needs the next search screen to lay
        // out its rows again under the new order.
        WowApp.setViewsNeedUpdate(true);
        setSettings(1, false);
        search = AppDriver.searchFromHome("Anna Berg");
        // Order 1 sorts by shown name: Blogs, News, People directory, Pictures, Web.
        AppDriver.assertRows(search, "Blogs: 1 result", "News: No results", "People directory: No results",
                "Pictures: 1 result", "Web: 1 result");

        WowApp.setViewsNeedUpdate(true);
        setSettings(2, false);
        search = AppDriver.searchFromHome("Anna Berg");
        // Order 2 puts a header before each category in category order (web, news, images,
        // people). Inside a category the sources keep list order, so Blogs follows Web.
        AppDriver.assertRows(search, "[Web]", "Web: 1 result", "Blogs: 1 result", "[News]", "News: No results",
                "[Images]", "Pictures: 1 result", "[People]", "People directory: No results");

        WowApp.setViewsNeedUpdate(true);
        setSettings(2, true);
        search = AppDriver.searchFromHome("Anna Berg");
        // With hide-empty on, rows without results are dropped, and so is a header whose rows are
        // all empty. That removes News and People entirely.
        AppDriver.assertRows(search, "[Web]", "Web: 1 result", "Blogs: 1 result", "[Images]", "Pictures: 1 result");

        WowApp.setViewsNeedUpdate(true);
        setSettings(1, true);
        search = AppDriver.searchFromHome("Anna Berg");
        // Hide-empty also works without grouping: only the three sources with results remain,
        // sorted by name.
        AppDriver.assertRows(search, "Blogs: 1 result", "Pictures: 1 result", "Web: 1 result");
    }

    @Test
    public void searchesAreRememberedAndOfferedWhileTyping() {
        AppDriver.searchFromHome("John Smith");
        // The history is written in the background, so the test waits for the count instead of
        // reading it once.
        AppDriver.await("the history", () -> WowApp.getInstance().getDbAdapter().getHistoryCount() == 1);

        HomeScreenActivity home = AppDriver.home();
        AutoCompleteTextView field = home.findViewById(com.dalnelin.wow.R.id.txtSearch);
        // The home screen attaches its suggestions adapter asynchronously.
        AppDriver.await("the suggestions adapter", () -> field.getAdapter() != null);
        // "jo" matches "John Smith" by its start, regardless of case.
        field.setText("jo");
        AppDriver.await("a suggestion", () -> field.getAdapter().getCount() == 1);
        SimpleCursorAdapter suggestions = (SimpleCursorAdapter) field.getAdapter();
        assertEquals("John Smith", suggestions.convertToString((Cursor) suggestions.getItem(0)).toString());
        field.setText("li");
        // "li" matches nothing because "Lisa Smith" has not been searched yet.
        AppDriver.await("no suggestion", () -> field.getAdapter().getCount() == 0);

        // with history off nothing is remembered or offered
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("enable_history", false).commit();
        AppDriver.searchFromHome("Lisa Smith");
        AppDriver.settle(500);
        // The count stays at 1: with history off, the Lisa Smith search was not stored.
        assertEquals(1, WowApp.getInstance().getDbAdapter().getHistoryCount());
        HomeScreenActivity again = AppDriver.home();
        AppDriver.settle(200);
        // With history off, the home screen attaches no suggestions adapter to the field at all.
        assertNull(((AutoCompleteTextView) again.findViewById(com.dalnelin.wow.R.id.txtSearch)).getAdapter());
    }

    @Test
    public void searchBarOfAnInnerScreenSearchesTheNameItHolds() {
        SearchActivity search = AppDriver.searchFromHome("John Smith");
        AppDriver.assertRows(search, "Web: 2 results", "News: 1 result", "Pictures: 3 results", "People directory: 2 results");
        HomeScreenActivity home = AppDriver.home();
        home.findViewById(com.dalnelin.wow.R.id.btnAbout).performClick();
        AboutActivity about = AppDriver.follow(home, AboutActivity.class);

        View bar = about.findViewById(R.id.searchBarHeader);
        // The search bar of an inner screen starts hidden and is shown by the soft search button.
        assertEquals(View.GONE, bar.getVisibility());
        about.findViewById(R.id.btnSoftSearch).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        AutoCompleteTextView field = about.findViewById(R.id.txtSearch);
        // The field comes prefilled with the last searched name.
        assertEquals("John Smith", field.getText().toString());

        // A blank name is refused both by ENTER and by the search button: no screen is started.
        field.setText("  ");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        about.findViewById(R.id.btnSearch).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());

        field.setText("Lisa Smith");
        about.findViewById(R.id.btnSearch).performClick();
        // The search button with a real name opens the search screen, which shows Lisa Smith's
        // counts.
        AppDriver.assertRows(AppDriver.follow(about, SearchActivity.class),
                "Web: 2 results", "News: 1 result", "Pictures: No results", "People directory: 1 result");
    }

    @Test
    public void resultsButtonBringsBackTheRunningSearch() throws Exception {
        HomeScreenActivity home = AppDriver.home();
        // Before any search has run, the results button only shows a toast and starts no screen.
        home.findViewById(R.id.btnSoftResults).performClick();
        assertEquals(home.getString(R.string.txtNoResultsToShow), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(com.dalnelin.wow.R.id.txtSearch);
        AutoCompleteTextView field = home.findViewById(com.dalnelin.wow.R.id.txtSearch);
        field.setText("John Smith");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent first = shadowOf(home).getNextStartedActivity();
        // Robolectric records started intents without launching them, so the search screen is
        // built from the intent the home screen asked for.
        ActivityController<SearchActivity> running = Robolectric.buildActivity(SearchActivity.class, first).setup();
        AppDriver.assertRows(running.get(), "Web: 2 results", "News: 1 result", "Pictures: 3 results", "People directory: 2 results");
        // Pause and stop send the screen to the background without destroying it, so it can be
        // brought back below.
        running.pause().stop();

        HomeScreenActivity back = AppDriver.home();
        back.findViewById(R.id.btnSoftResults).performClick();
        Intent results = shadowOf(back).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), results.getComponent().getClassName());
        ActivityInfo info = back.getPackageManager().getActivityInfo(results.getComponent(), 0);
        // The manifest declares the search screen singleTask, so the running instance receives the
        // intent through newIntent instead of a new instance being made.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // a single-task screen gets the intent and comes back with its rows
        running.newIntent(results).restart().start().resume();
        AppDriver.assertRows(running.get(), "Web: 2 results", "News: 1 result", "Pictures: 3 results", "People directory: 2 results");
        assertEquals("John Smith", ((TextView) running.get().findViewById(R.id.txtTopBarTitle)).getText().toString());

        // a screen that is gone no longer observes the app's searches
        running.pause().stop().destroy();
        // After destroy, the search action of every enabled source must have zero observers. The
        // source id is the assertion message, which names the source that failed.
        for (Source source : WowApp.getSourceList()) {
            if (source.isEnabled()) {
                assertEquals(source.getId(), 0, WowApp.getInstance().getSearchAction(source).countObservers());
            }
        }
    }

    @Test
    public void searchWithNoSourceSelectedShowsTheDialogAndOkLeadsHome() {
        AppDriver.home();
        AppDriver.awaitLoaded();
        // Disables every source in memory after loading, so the next search has nothing to query.
        for (Source s : WowApp.getSourceList()) {
            s.setEnabled(false);
        }
        AppDriver.searchFromHome("John Smith");
        // The dialog must show this title and message, and its OK button must lead back to the
        // home screen.
        AppDriver.assertErrorDialogLeadsHome(R.string.titleNoSourcesSelected, R.string.msgNoSourcesSelected);
    }

    @Test
    public void historyKeepsTheNewestHundredNamesAndMatchesTheirStart() {
        // The history is filled directly through the database adapter, without the UI.
        DBAdapter db = WowApp.getInstance().getDbAdapter().open();
        // Inserts 101 names, Name 0 to Name 100, one more than the history keeps, so the oldest,
        // Name 0, is dropped.
        for (int i = 0; i <= 100; i++) {
            db.insertHistoryItem("Name " + i);
        }
        assertEquals(100, db.getHistoryCount());
        assertEquals(0, db.getHistoryCursor("Name 0").getCount());
        // searching a name again makes it the newest, so the next one to go is Name 2
        db.insertHistoryItem(" Name 1 ");
        // A genuinely new name pushes out the oldest remaining entry, Name 2.
        db.insertHistoryItem("Other");
        assertEquals(100, db.getHistoryCount());
        // The prefix "Name 2" would match Name 2 and Name 20 to Name 29, which is 11 rows; with
        // Name 2 gone, 10 remain.
        assertEquals(10, db.getHistoryCursor("Name 2").getCount());
        Cursor startsWithName1 = db.getHistoryCursor("name 1");
        // Matching ignores case. "name 1" matches Name 1, Name 10 to Name 19 and Name 100, which
        // gives 1 + 10 + 1 = 12 rows.
        assertEquals(12, startsWithName1.getCount());
        // Name 1 is stored once and without the spaces.
        assertEquals("Name 1", startsWithName1.getString(startsWithName1.getColumnIndex(DBAdapter.KEY_NAME)));

        // a database of an older version is upgraded: the history stays and is still trimmed
        SQLiteDatabase older = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("data").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        // Marks the file "data" with a lower version, so the next open runs the adapter's upgrade
        // path.
        older.setVersion(11);
        older.close();
        DBAdapter upgraded = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        upgraded.insertHistoryItem("Newest");
        // The upgrade kept the 100 names, and the new insert still trimmed the oldest to stay at
        // 100.
        assertEquals(100, upgraded.getHistoryCount());
        assertEquals(1, upgraded.getHistoryCursor("Newest").getCount());
    }
}
