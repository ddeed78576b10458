package com.dalnelin.peoplesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelin.peoplesearch.activities.NotificationActivity;
import com.dalnelin.peoplesearch.activities.SearchActivity;
import com.dalnelin.wow.activities.HomeScreenActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as Android would under Robolectric: the application is created from the manifest
 * before each test; started activities are built from the intents the app sends, and the main
 * looper runs while the app's background threads work against the stand-in server.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * Static state lives as long as the process; a new test is a new start of the app. The load
     * this start began is awaited, so that no loader of this test runs on into the next.
     */
    public static void freshProcess() throws Exception {
        resetStatics();
        awaitLoaded();
    }

    public static void resetStatics() throws Exception {
        java.util.Locale.setDefault(java.util.Locale.US);
        WowApp.sourcesNeedUpdate = false;
        WowApp.viewsNeedUpdate = true;
        WowApp.searchActivityHasDied = false;
        SearchActivity.searchInvalidated = false;
        SearchActivity.hideEmptyResults = false;
        DataLoader.getInstance().deleteObservers();
        setStatic(WowApp.class, "lastQuery", null);
        setStatic(WowApp.class, "activity", null);
        setStatic(com.dalnelin.peoplesearch.activities.SearchBarActivity.class, "searchBarVisible", false);
    }

    /**
     * Threads that a test leaves blocked on a shared condition (the server never answered) stay
     * blocked on it: the next start of the app gets conditions of its own.
     */
    public static void leaveBlockedThreadsBehind() throws Exception {
        DataLoader.localesLoadedCondition = new ConditionVariable(false);
        DataLoader.sourcesLoadedCondition = new ConditionVariable(false);
        setStatic(SearchActivity.class, "localSourcesLoaded", new ConditionVariable(false));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Points the app at a port where nothing listens, as if the API server were gone, and returns
     * the port to give back to {@link #serverBack}.
     */
    public static String serverGone() throws Exception {
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        return port;
    }

    public static void serverBack(String port) {
        System.setProperty("http.proxyPort", port);
    }

    /**
     * A server that takes every request and answers none, so that the app's requests stay in
     * flight until it is closed; closing drops them.
     */
    public static final class SilentServer implements AutoCloseable {
        private final ServerSocket socket = new ServerSocket(0);
        private final List<Socket> requests = new CopyOnWriteArrayList<>();

        public SilentServer() throws IOException {
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        requests.add(socket.accept());
                    }
                } catch (IOException closed) {
                    // the server was closed
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
        }

        /** Points the app at this server and returns the port to give back to {@link #serverBack}. */
        public String takeOver() {
            String port = System.getProperty("http.proxyPort");
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
            return port;
        }

        public int requests() {
            return requests.size();
        }

        @Override
        public void close() throws IOException {
            socket.close();
            for (Socket request : requests) {
                request.close();
            }
        }
    }

    /** Waits until the background load of sources, categories and icons has finished. */
    public static void awaitLoaded() {
        await("sources, categories and icons", () -> WowApp.categoriesLoadedCondition.block(1)
                && WowApp.iconsLoadedCondition.block(1));
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static HomeScreenActivity home() {
        return Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    /** Builds the activity that {@code from} started last, as Android would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for the activity that the application itself starts (error dialogs) and builds it. */
    public static <T extends Activity> T startedByApp(Class<T> expected) {
        await("a screen started by the app", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for the app's error dialog, checks its title and message, and taps OK: home opens. */
    public static void assertErrorDialogLeadsHome(int titleId, int messageId) {
        NotificationActivity notification = startedByApp(NotificationActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(notification.getString(titleId), shadowOf(dialog).getTitle().toString());
        assertEquals(notification.getString(messageId), ((TextView) dialog.findViewById(R.id.dialogMsg)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(notification, HomeScreenActivity.class);
    }

    /** Types a name in the home screen's field, presses Enter and opens the search screen. */
    public static SearchActivity searchFromHome(String name) {
        HomeScreenActivity home = home();
        AutoCompleteTextView field = home.findViewById(com.dalnelin.wow.R.id.txtSearch);
        field.setText(name);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return follow(home, SearchActivity.class);
    }

    /**
     * Waits until the search screen's rows read as expected: "Source: state" for a source,
     * "[Category]" for a shown category header.
     */
    public static void assertRows(SearchActivity search, String... expected) {
        ListView list = search.findViewById(R.id.searchList);
        List<String> wanted = List.of(expected);
        long end = System.currentTimeMillis() + 30000;
        while (!rows(list).equals(wanted) && System.currentTimeMillis() < end) {
            settle(50);
        }
        assertEquals(wanted, rows(list));
    }

    /** Taps the search screen's row of the named source. */
    public static <T extends Activity> T openSource(SearchActivity search, String sourceName, Class<T> screen) {
        ListView list = search.findViewById(R.id.searchList);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView source = row.findViewById(R.id.sResultSource);
            if (source != null && source.getText().toString().equals(sourceName)) {
                row.performClick();
                return follow(search, screen);
            }
        }
        throw new AssertionError("no row for " + sourceName);
    }

    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView source = row.findViewById(R.id.sResultSource);
            TextView header = row.findViewById(R.id.list_header_title);
            if (source != null) {
                rows.add(source.getText() + ": " + ((TextView) row.findViewById(R.id.sNoOfResults)).getText());
            } else if (header != null) {
                rows.add("[" + header.getText() + "]");
            }
        }
        return rows;
    }

    /** The shown button with this text on the activity's screen. */
    public static Button buttonWithText(Activity activity, String text) {
        for (Button button : views(activity.getWindow().getDecorView(), Button.class)) {
            if (button.getText().toString().equals(text) && button.isShown()) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The views of a type inside a view, in order. */
    public static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
