/*
 * Tests the home screen's Now Popular ranking, the headlines screen for one name and the About
 * screen under Robolectric, each test starting from reset app statics with the first load done.
 * The ranking test searches a name first, then builds its expected rows from a second fetch of the
 * same list through GSONAdapter, so the ranks come from the server's answer rather than fixed
 * text. Headlines screens are built straight from an intent that carries the name and rank extras.
 * The connection-error test points the proxy port at a closed port and must give it back in a
 * finally block, because the system property outlives the test.
 */
package com.dalnelin.peoplesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelin.peoplesearch.activities.AboutActivity;
import com.dalnelin.peoplesearch.activities.NowPopHeadlinesActivity;
import com.dalnelin.peoplesearch.activities.NowPopularActivity;
import com.dalnelin.peoplesearch.activities.SearchActivity;
import com.dalnelin.peoplesearch.datastructures.NowPopularItem;
import com.dalnelin.wow.activities.HomeScreenActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NowPopularAndAboutTest {

    /**
     * Every test begins with the statics reset and the sources, categories and icons already
     * loaded.
     */
    @Before
    public void start() throws Exception {
        AppDriver.freshProcess();
    }

    /**
     * Opens Now Popular the way a user does: builds home, clicks its button, then builds the
     * activity that the click started; follow fails the test if another screen was started.
     */
    private static NowPopularActivity nowPopular() {
        HomeScreenActivity home = AppDriver.home();
        home.findViewById(com.dalnelin.wow.R.id.btnNowPopular).performClick();
        return AppDriver.follow(home, NowPopularActivity.class);
    }

    /**
     * Reads each row as the rank text, a space, then the name text; the rank text must carry its
     * own period for these to match the expected rows, e.g. "1." and "Peter Jansen" give "1. Peter
     * Jansen". A missing adapter yields an empty list.
     */
    private static List<String> ranks(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txtRank)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtName)).getText());
        }
        return rows;
    }

    @Test
    public void nowPopularRanksTheSearchedNamesAndOpensHeadlines() throws Exception {
        // The search runs and is awaited until its rows are final, so the ranking fetched
        // afterwards can include the searched name.
        AppDriver.assertRows(AppDriver.searchFromHome("Peter Jansen"), "Web: 1 result", "News: No results",
                "Pictures: No results", "People directory: No results");

        NowPopularActivity popular = nowPopular();
        ListView list = popular.findViewById(R.id.nowPopularList);
        // Waits until the list has an adapter at all, then expects the progress bar to be gone.
        AppDriver.await("the ranking", () -> list.getAdapter() != null);
        assertEquals(View.GONE, popular.findViewById(R.id.progressBar).getVisibility());
        List<String> expected = new ArrayList<>();
        int rank = 1;
        // Numbers the fetched items from 1 in the order they arrive, e.g. the first item gives "1.
        // " followed by its full name.
        for (NowPopularItem item : new GSONAdapter().getNowPopularItems()) {
            expected.add(rank++ + ". " + item.getFullName());
        }
        assertEquals(expected, ranks(list));
        // the name searched just now is among the ranked names
        assertTrue(expected.toString(), expected.stream().anyMatch(row -> row.endsWith(". Peter Jansen")));

        int position = 0;
        // Clicks the first row; the position is passed as the id argument too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent headlines = shadowOf(popular).getNextStartedActivity();
        assertEquals(NowPopHeadlinesActivity.class.getName(), headlines.getComponent().getClassName());
        // substring(3) drops the "1. " prefix, which is three characters only while the rank has
        // one digit; the intent must carry the bare name and the rank 1.
        assertEquals(expected.get(0).substring(3), headlines.getStringExtra("fullname"));
        assertEquals(1, headlines.getIntExtra("rank", 0));
    }

    /**
     * Builds the headlines screen from an intent holding the "fullname" and "rank" extras, as a
     * tap in the Now Popular list sends them.
     */
    private static NowPopHeadlinesActivity headlines(String name, int rank) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NowPopHeadlinesActivity.class)
                .putExtra("fullname", name).putExtra("rank", rank);
        return org.robolectric.Robolectric.buildActivity(NowPopHeadlinesActivity.class, intent).setup().get();
    }

    @Test
    public void headlinesComeFromTheNewsSourceAndSearchTheName() {
        AppDriver.home();
        NowPopHeadlinesActivity news = headlines("John Smith", 2);
        // The title joins rank and name, e.g. rank 2 and "John Smith" give "2. John Smith".
        assertEquals("2. John Smith", ((TextView) news.findViewById(R.id.txtTopBarTitle)).getText().toString());
        LinearLayout rows = news.findViewById(R.id.itemList);
        AppDriver.await("the headlines", () -> rows.getChildCount() == 1);
        assertEquals(List.of("John Smith opens new workshop", "http://news.example/2026/john-smith-workshop"),
                AppDriver.texts(rows.getChildAt(0)));
        // Tapping the headline expands it with its publication line and the Open and Forward
        // actions.
        rows.getChildAt(0).performClick();
        assertTrue(AppDriver.texts(rows.getChildAt(0)).containsAll(List.of("Published: 2026-11-30", "Open", "Forward")));

        TextView searchFor = news.findViewById(R.id.btnLocalSearch);
        assertEquals("Search for John Smith", searchFor.getText().toString());
        // The search button sets the app's query to this name and starts the search screen.
        searchFor.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        assertEquals("John Smith", WowApp.getSearchQuery());

        // A name with no headlines gets the no-headlines notice and an empty item list instead.
        NowPopHeadlinesActivity none = headlines("Peter Jansen", 3);
        AppDriver.await("the notice", () -> AppDriver.texts(none.findViewById(R.id.nowPopHeadlines))
                .contains(none.getString(R.string.msgNoHeadlines)));
        assertEquals(0, ((LinearLayout) none.findViewById(R.id.itemList)).getChildCount());
    }

    @Test
    public void nowPopularAndHeadlinesWithoutTheServerShowTheConnectionError() throws Exception {
        // Home is built and the first load awaited while the server still answers, so only the
        // later requests meet the closed port.
        AppDriver.home();
        AppDriver.awaitLoaded();
        String port = AppDriver.serverGone();
        try {
            // Opening Now Popular without a server leads to the app's error screen;
            // assertErrorDialogLeadsHome waits for it, checks its texts and taps OK.
            nowPopular();
            AppDriver.assertErrorDialogLeadsHome(R.string.titleError, R.string.msgConnectionError);

            // so do the headlines
            headlines("John Smith", 1);
            AppDriver.assertErrorDialogLeadsHome(R.string.titleError, R.string.msgConnectionError);
        } finally {
            // Gives the port back even when an assertion failed; otherwise every later test in the
            // process would fail to connect.
            AppDriver.serverBack(port);
        }
    }

    @Test
    public void aboutShowsItsTextWithLinksAndTheVersion() {
        HomeScreenActivity home = AppDriver.home();
        home.findViewById(com.dalnelin.wow.R.id.btnAbout).performClick();
        AboutActivity about = AppDriver.follow(home, AboutActivity.class);
        TextView text = about.findViewById(R.id.txtAbout);
        // Checks the start of the About text, the target of its first link span and the version
        // line, which begins with a newline.
        assertTrue(text.getText().toString().startsWith("WoW People Search looks for a name"));
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), URLSpan.class);
        assertEquals("http://www.example.com/support", links[0].getURL());
        assertEquals("\nVersion 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
    }
}
