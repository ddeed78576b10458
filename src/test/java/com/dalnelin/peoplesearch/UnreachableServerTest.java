package com.dalnelin.peoplesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dalnelin.peoplesearch.activities.NotificationActivity;
import com.dalnelin.peoplesearch.activities.SearchActivity;
import com.dalnelin.wow.activities.HomeScreenActivity;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app started while the API server can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class UnreachableServerTest {

    private static String proxyPort;

    @BeforeClass
    public static void serverGone() throws Exception {
        proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    @AfterClass
    public static void serverBack() {
        System.setProperty("http.proxyPort", proxyPort);
    }

    @Test
    public void searchEndsInTheTimeoutDialogAndOkLeadsHome() throws Exception {
        AppDriver.freshProcess();
        DataLoader.sourcesLoaded.set(false);
        HomeScreenActivity home = AppDriver.home();
        AutoCompleteTextView field = home.findViewById(com.dalnelin.wow.R.id.txtSearch);
        field.setText("John Smith");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppDriver.follow(home, SearchActivity.class);

        AppDriver.await("the error dialog", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        NotificationActivity notification = AppDriver.startedByApp(NotificationActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(notification.getString(R.string.titleError), shadowOf(dialog).getTitle().toString());
        assertEquals(notification.getString(R.string.msgTimeOut),
                ((TextView) dialog.findViewById(R.id.dialogMsg)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.follow(notification, HomeScreenActivity.class);
    }
}
