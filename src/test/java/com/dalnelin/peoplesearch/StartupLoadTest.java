/*
 * Robolectric tests of the start-up load. They check the countries, languages, categories and
 * sources read from the test server, and the enabled state stored on first run. They also check
 * that each icon is cut from the sprite at its own offset, and that locales and sources load on
 * separate threads without leaving Timer threads behind. The last test shows that a stored enabled
 * state wins over a source's popular flag when the sources are loaded again.
 */
package com.dalnelin.peoplesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.dalnelin.peoplesearch.datastructures.Category;
import com.dalnelin.peoplesearch.datastructures.Source;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupLoadTest {

    @Before
    public void start() throws Exception {
        AppDriver.freshProcess();
    }

    @Test
    public void startLoadsLocalesSourcesCategoriesAndIcons() {
        AppDriver.home();
        // AppDriver.home() starts the load; the checks below need it finished.
        AppDriver.awaitLoaded();

        // The codes are kept in this order.
        assertEquals(List.of("us", "gb", "de", "nl"), WowApp.getInstance().getCountryList());
        assertEquals(List.of("en", "de", "nl"), WowApp.getInstance().getLanguageList());
        List<String> categories = new ArrayList<>();
        for (Category c : WowApp.getCategories()) {
            categories.add(c.getId() + "=" + c.getName());
        }
        assertEquals(List.of("web=Web", "news=News", "images=Images", "people=People"), categories);
        List<String> sources = new ArrayList<>();
        for (Source s : WowApp.getSourceList()) {
            sources.add(s.getId());
        }
        // the phone book serves Germany only
        assertEquals(List.of("web", "blogs", "googlenews", "pictures", "directory", "networks"), sources);

        // first run: a source is enabled when it is popular, and that is stored
        DBAdapter db = WowApp.getInstance().getDbAdapter().open();
        for (Source s : WowApp.getSourceList()) {
            // The source id is the assertion message, which names the source that failed.
            assertEquals(s.getId(), s.isPopular(), s.isEnabled());
            Cursor row = db.getSource(s.getId());
            assertEquals(1, row.getCount());
            // The database row stores 1 for a popular source and 0 otherwise.
            assertEquals(s.isPopular() ? 1 : 0, row.getInt(row.getColumnIndex(DBAdapter.KEY_ENABLED)));
            row.close();
        }

        // each icon is cut at the source's own offset in the sprite; blogs has none there
        assertIconCutAt(0, WowApp.getSource("web").getIcon());
        assertIconCutAt(18, WowApp.getSource("googlenews").getIcon());
        assertIconCutAt(36, WowApp.getSource("pictures").getIcon());
        Bitmap blogs = WowApp.getSource("blogs").getIcon();
        // Blogs has no offset in the sprite, so its icon is built from the default_icon resource.
        assertEquals(R.drawable.default_icon, shadowOf(blogs).getCreatedFromResId());
    }

    private static void assertIconCutAt(int y, Bitmap icon) {
        // Checks the 18 by 18 size of the cut icon and the y offset of the sprite it was cut from.
        assertEquals(18, icon.getWidth());
        assertEquals(18, icon.getHeight());
        assertEquals(y, shadowOf(icon).getCreatedFromY());
    }

    @Test
    public void localesAndSourcesLoadOnThreadsOfTheirOwnAndLeaveNoWatchdogBehind() {
        Map<Integer, Thread> reporters = new ConcurrentHashMap<>();
        // Keeps, for each state, the thread that first reported it; putIfAbsent stops later
        // reports from replacing it.
        DataLoader.getInstance().addObserver((loader, state) -> reporters.putIfAbsent((Integer) state, Thread.currentThread()));
        // The number of Timer threads before the load, for comparison at the end.
        long watchdogs = watchdogThreads();
        // a search and the settings screen both check the loads before they are done
        DataLoader.localeLoaded.set(false);
        DataLoader.sourcesLoaded.set(false);
        DataLoader.getInstance().localeLoaderCheck();
        DataLoader.getInstance().sourceLoaderCheck();

        WowApp.getInstance().reloadSources();
        AppDriver.awaitLoaded();
        AppDriver.await("both loads", () -> reporters.containsKey(DataLoader.STATE_LOADING_LOCALE)
                && reporters.containsKey(DataLoader.STATE_COMPLETED));
        // The locale and source loads report from different threads.
        assertNotEquals(reporters.get(DataLoader.STATE_LOADING_LOCALE), reporters.get(DataLoader.STATE_LOADING_SOURCES));
        // Every Timer thread started during the load has ended, bringing the count back to the
        // baseline.
        AppDriver.await("the watchdogs to end", () -> watchdogThreads() <= watchdogs);
    }

    private static long watchdogThreads() {
        // java.util.Timer names its thread "Timer-" followed by a number, so this counts Timer
        // threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void storedStateBeatsThePopularFlagOnTheNextLoad() {
        AppDriver.home();
        AppDriver.awaitLoaded();
        Source web = WowApp.getSource("web");
        Source blogs = WowApp.getSource("blogs");
        assertTrue(web.isPopular());
        assertFalse(blogs.isPopular());
        web.setEnabled(false);
        blogs.setEnabled(true);
        // Stores the flipped states, making them the ones the next load reads.
        WowApp.getInstance().getDbAdapter().open().updateSources(WowApp.getSourceList());

        WowApp.getInstance().reloadSources();
        AppDriver.awaitLoaded();

        assertFalse(WowApp.getSource("web").isEnabled());
        assertTrue(WowApp.getSource("blogs").isEnabled());
        // googlenews is popular and was never changed, so it stays enabled.
        assertTrue(WowApp.getSource("googlenews").isEnabled());
    }
}
