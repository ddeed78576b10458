/*
 * Robolectric tests for the source selection screen, the settings screen and the reload of sources
 * after a change of country or language. Choices made on these screens are stored, either in the
 * database or in the default shared preferences. Each test checks them through what the next
 * search, source load or screen shows. Two list helpers turn the source list into readable strings
 * and click rows by name, and two spinner helpers list and pick spinner items. Each test starts
 * from AppDriver.freshProcess().
 */
package com.dalnelin.peoplesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalnelin.peoplesearch.activities.ReloadingSourcesActivity;
import com.dalnelin.peoplesearch.activities.ResultListActivity;
import com.dalnelin.peoplesearch.activities.SearchActivity;
import com.dalnelin.peoplesearch.activities.SelectSourcesActivity;
import com.dalnelin.peoplesearch.activities.SettingsActivity;
import com.dalnelin.wow.activities.HomeScreenActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SourcesAndSettingsTest {

    @Before
    public void start() throws Exception {
        // Runs before every test, so each test begins from the state freshProcess sets up.
        AppDriver.freshProcess();
    }

    /** "[Category]" for a header, "Name +" / "Name -" for a checked / unchecked source with its icon shown. */
    private static List<String> sourceRows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Reading starts at position 1, so whatever the adapter holds at position 0 is left out of
        // the returned rows.
        for (int i = 1; i < adapter.getCount(); i++) {
            // Passing null as the convert view makes the adapter build a fresh row, so each row's
            // current state is read.
            View row = adapter.getView(i, null, list);
            TextView header = row.findViewById(R.id.list_header_title);
            // Header rows are told apart from source rows by having a list_header_title view.
            if (header != null) {
                rows.add("[" + header.getText() + "]");
            } else {
                ImageView icon = row.findViewById(R.id.selectSourceIcon);
                // " (no icon)" is appended when the icon is hidden or has no drawable. The await
                // in the first test waits for it to disappear from the Web row.
                rows.add(((TextView) row.findViewById(R.id.selectSource)).getText()
                        + (((CheckBox) row.findViewById(R.id.cbSelectSource)).isChecked() ? " +" : " -")
                        + (icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null ? "" : " (no icon)"));
            }
        }
        return rows;
    }

    private static void tap(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 1; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView source = row.findViewById(R.id.selectSource);
            if (source != null && source.getText().toString().equals(name)) {
                // Clicks through the list's item click handling with position and id both set to
                // i, as a user tap would.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Fails the test when no source row carries that exact name.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void selectSourcesTogglesAndKeepsTheChoice() {
        HomeScreenActivity home = AppDriver.home();
        home.findViewById(com.dalnelin.wow.R.id.btnSelectSources).performClick();
        // The intent started by the home screen's button is turned into a running, set-up
        // activity.
        ActivityController<SelectSourcesActivity> controller = Robolectric.buildActivity(SelectSourcesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        SelectSourcesActivity select = controller.get();
        ListView list = select.findViewById(R.id.sourceList);
        // Waits until the adapter exists and the Web row has its icon, so the rows below are
        // compared in their final form.
        AppDriver.await("the sources with icons", () -> list.getAdapter() != null
                && !String.join(",", sourceRows(list)).contains("Web + (no icon)"));
        // On first run the popular sources are checked, and Blogs and Social networks are not.
        assertEquals(List.of("[Web]", "Web +", "Blogs -", "[News]", "News +", "[Images]", "Pictures +",
                "[People]", "People directory +", "Social networks -"), sourceRows(list));

        ToggleButton popular = select.findViewById(R.id.togglePopular);
        ToggleButton all = select.findViewById(R.id.toggleAll);
        ToggleButton none = select.findViewById(R.id.toggleNone);
        // The toggles only become clickable after loading, so clicks made earlier could be lost.
        AppDriver.await("the toggles", popular::isClickable);
        // All checks every source and unchecks the Popular toggle.
        all.performClick();
        assertEquals(List.of("[Web]", "Web +", "Blogs +", "[News]", "News +", "[Images]", "Pictures +",
                "[People]", "People directory +", "Social networks +"), sourceRows(list));
        assertTrue(all.isChecked());
        assertFalse(popular.isChecked());
        // None unchecks every source, and leaves itself and the other toggles unchecked too.
        none.performClick();
        assertFalse(all.isChecked() || popular.isChecked() || none.isChecked());
        assertFalse(String.join(",", sourceRows(list)).contains("+"));
        popular.performClick();
        assertTrue(popular.isChecked());

        // Each tap flips one source: Pictures goes off and Blogs comes on.
        tap(list, "Pictures");
        tap(list, "Blogs");
        assertEquals(List.of("[Web]", "Web +", "Blogs +", "[News]", "News +", "[Images]", "Pictures -",
                "[People]", "People directory +", "Social networks -"), sourceRows(list));

        // Pausing the screen stores the choice. This happens in the background, so the test waits
        // for the database row.
        controller.pause();
        AppDriver.await("the stored choice", () -> {
            Cursor row = WowApp.getInstance().getDbAdapter().open().getSource("pictures");
            // A 0 in the enabled column means Pictures is stored as off.
            boolean stored = row.getInt(row.getColumnIndex(DBAdapter.KEY_ENABLED)) == 0;
            row.close();
            return stored;
        });
        // The next search uses the new choice: Pictures is gone, and Blogs is appended after the
        // other rows.
        AppDriver.assertRows(AppDriver.searchFromHome("Anna Berg"), "Web: 1 result", "News: No results",
                "People directory: No results", "Blogs: 1 result");

        // the next start reads the stored choice
        WowApp.getInstance().reloadSources();
        AppDriver.awaitLoaded();
        assertFalse(WowApp.getSource("pictures").isEnabled());
        assertTrue(WowApp.getSource("blogs").isEnabled());
    }

    private static SettingsActivity settings() {
        // Opens the settings screen through the home screen's soft settings button.
        HomeScreenActivity home = AppDriver.home();
        home.findViewById(R.id.btnSoftSettings).performClick();
        return AppDriver.follow(home, SettingsActivity.class);
    }

    @Test
    public void settingsReachTheNextSearchHistoryAndForward() {
        SettingsActivity settings = settings();
        View clear = settings.findViewById(R.id.btnClearHistory);
        // Lets the history count be read; with no history yet, the Clear button is disabled.
        AppDriver.settle(200);
        assertFalse(clear.isEnabled());
        // Turns on A-Z sorting and hide-empty for the search later in this test.
        settings.findViewById(R.id.radioSettingsSortAZ).performClick();
        settings.findViewById(R.id.cbSettingsHideEmptyResults).performClick();
        settings.findViewById(R.id.btnSettingsEmail).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText subject = dialog.findViewById(R.id.txtSettingsEmailSubject);
        EditText body = dialog.findViewById(R.id.txtSettingsEmailBody);
        // The email dialog starts with the default subject from the string resources.
        assertEquals(settings.getString(R.string.txtDefaultSettingEmailSubject), subject.getText().toString());
        subject.setText("Found him");
        body.setText("Look:");
        // The positive button keeps the edited subject and body for forwarding.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SearchActivity search = AppDriver.searchFromHome("Anna Berg");
        // With A-Z sorting and hide-empty, only the sources with results remain, ordered by name.
        AppDriver.assertRows(search, "Pictures: 1 result", "Web: 1 result");
        ResultListActivity web = AppDriver.openSource(search, "Web", ResultListActivity.class);
        View row = ((LinearLayout) web.findViewById(R.id.itemListLayout)).getChildAt(0);
        // Selects the first result, which the Forward button then sends.
        row.performClick();
        AppDriver.buttonWithText(web, "Forward").performClick();
        Intent forward = shadowOf(web).getNextStartedActivity();
        assertEquals("Found him", forward.getStringExtra(Intent.EXTRA_SUBJECT));
        // The forwarded text is the stored body, a blank line, the result's link, a blank line and
        // the fixed signature.
        assertEquals("Look:\n\nhttp://annaberg.example/\n\nSent with WoW People Search", forward.getStringExtra(Intent.EXTRA_TEXT));

        // history: the search was remembered; Clear empties it; switched off, nothing is kept
        AppDriver.await("the history", () -> WowApp.getInstance().getDbAdapter().getHistoryCount() == 1);
        SettingsActivity again = settings();
        View clearAgain = again.findViewById(R.id.btnClearHistory);
        // Clear is enabled only once the screen has seen a non-empty history.
        AppDriver.await("Clear history enabled", clearAgain::isEnabled);
        clearAgain.performClick();
        AppDriver.await("an empty history", () -> WowApp.getInstance().getDbAdapter().getHistoryCount() == 0);
        // Clear disables itself again once the history is empty.
        assertFalse(clearAgain.isEnabled());
        again.findViewById(R.id.cbSettingsHistory).performClick();
        // The preference defaults to true here, so a false shows the checkbox really stored the
        // change.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(again).getBoolean("enable_history", true));
        AppDriver.searchFromHome("John Smith");
        AppDriver.settle(300);
        // Nothing was stored for the John Smith search, because history is off.
        assertEquals(0, WowApp.getInstance().getDbAdapter().getHistoryCount());
    }

    private static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(item)) {
                // Selecting an item fires the spinner's listener; the short settle gives it time
                // to act before the caller checks the result.
                spinner.setSelection(i);
                AppDriver.settle(100);
                return;
            }
        }
        // Fails the test when the spinner holds no such item.
        throw new AssertionError("no " + item);
    }

    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i));
        }
        return items;
    }

    @Test
    public void anotherCountryAndLanguageReloadTheSourcesBeforeTheNextSearch() {
        SettingsActivity settings = settings();
        AppDriver.awaitLoaded();
        // Ticking custom locale shows the layout at once; the spinners inside it appear only after
        // the locale lists have loaded.
        settings.findViewById(R.id.cbSettingsCustomLocale).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.localeSelectorLayout).getVisibility());
        AppDriver.await("the locale lists", () -> settings.findViewById(R.id.localeSelector).getVisibility() == View.VISIBLE);
        Spinner countries = settings.findViewById(R.id.spinnerCountry);
        Spinner languages = settings.findViewById(R.id.spinnerLanguage);
        AppDriver.await("the lists", () -> countries.getAdapter() != null && languages.getAdapter() != null);
        // The spinners show display names sorted alphabetically, while the app keeps the codes in
        // server order (us, gb, de, nl).
        assertEquals(List.of("Germany", "Netherlands", "United Kingdom", "United States"), items(countries));
        assertEquals(List.of("Deutsch", "English", "Nederlands"), items(languages));
        // Preselects the current country.
        assertEquals("United States", countries.getSelectedItem());

        choose(countries, "Germany");
        assertEquals("de", WowApp.getCountry());
        // A change of country marks the sources as needing a reload.
        assertTrue(WowApp.sourcesNeedUpdate);
        choose(languages, "Deutsch");
        // the screen comes back in the new language
        AppDriver.follow(settings, SettingsActivity.class);
        // The new language has been applied by the time the screen is recreated.
        assertEquals("de", WowApp.getLanguage());

        HomeScreenActivity home = AppDriver.home();
        android.widget.AutoCompleteTextView field = home.findViewById(com.dalnelin.wow.R.id.txtSearch);
        field.setText("Anna Berg");
        field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        SearchActivity stale = AppDriver.follow(home, SearchActivity.class);
        // The search screen sees the sources as stale, finishes at once and hands over to the
        // reload screen.
        assertTrue(stale.isFinishing());
        ActivityController<ReloadingSourcesActivity> reloading = Robolectric.buildActivity(ReloadingSourcesActivity.class,
                shadowOf(stale).getNextStartedActivity()).setup();
        // The reload screen starts the next screen only after the load is done.
        AppDriver.await("the screen asked for", () -> shadowOf(reloading.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(reloading.get()).getNextStartedActivity();
        reloading.pause();
        // A completed reload clears the flag.
        assertFalse(WowApp.sourcesNeedUpdate);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        // The source names now come in German, and the Germany-only phone book adds a fifth row.
        AppDriver.assertRows(search, "Web: 1 result", "Nachrichten: No results", "Bilder: 1 result",
                "Personenverzeichnis: No results", "Telefonbuch: 1 result");
    }

    @Test
    public void aCountryAndLanguageThatTheServerDoesNotListStayUntilTheUserChooses() {
        // "fr" is not among the countries or languages the test server lists, as the previous
        // test's lists show.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("custom_locale", true).putString("country", "fr").putString("language", "fr").commit();
        WowApp.getInstance().setCountry("fr");
        WowApp.getInstance().setLanguage("fr");
        SettingsActivity settings = settings();
        Spinner countries = settings.findViewById(R.id.spinnerCountry);
        Spinner languages = settings.findViewById(R.id.spinnerLanguage);
        AppDriver.await("the lists", () -> countries.getAdapter() != null && languages.getAdapter() != null);
        // Gives the spinners' listeners time to fire on their own before the checks that nothing
        // changed.
        AppDriver.settle(300);

        assertEquals("fr", WowApp.getCountry());
        assertEquals("fr", WowApp.getLanguage());
        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(settings).getString("country", null));
        assertFalse(WowApp.sourcesNeedUpdate);
        // No stored value was overwritten, no reload was flagged, and no screen was started.
        assertNull(shadowOf(settings).getNextStartedActivity());

        // a choice of the user's is taken
        choose(countries, items(countries).get(1).toString());
        assertNotEquals("fr", WowApp.getCountry());
    }

    @Test
    public void theReloadScreenOpenedDuringALoadWaitsForIt() throws Exception {
        ActivityController<ReloadingSourcesActivity> opened;
        try (AppDriver.SilentServer silent = new AppDriver.SilentServer()) {
            String port = silent.takeOver();
            WowApp.getInstance().reloadSources();
            // Two requests, one for locales and one for sources, show the reload is under way
            // before the reload screen opens.
            AppDriver.await("the locales and sources under way", () -> silent.requests() == 2);
            opened = Robolectric.buildActivity(ReloadingSourcesActivity.class,
                    new Intent().putExtra("activity", "SearchActivity")).setup();
            AppDriver.settle(300);
            // The answering server returns only after the reload screen has opened during the
            // stalled load.
            AppDriver.serverBack(port);
        }
        ReloadingSourcesActivity reloading = opened.get();
        AppDriver.await("the screen asked for", () -> shadowOf(reloading).peekNextStartedActivity() != null);
        // The reload screen waited for the load and then started the screen named in its extra.
        assertEquals(SearchActivity.class.getName(), shadowOf(reloading).getNextStartedActivity().getComponent().getClassName());
        AppDriver.awaitLoaded();
    }
}
