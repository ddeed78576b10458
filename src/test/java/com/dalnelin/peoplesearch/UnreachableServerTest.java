package com.dalnelin.peoplesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dalnelin.peoplesearch.activities.NotificationActivity;
import com.dalnelin.wow.activities.HomeScreenActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app started while the API server can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class UnreachableServerTest {

    private static String proxyPort;

    @BeforeClass
    public static void serverGone() throws Exception {
        proxyPort = AppDriver.serverGone();
    }

    @AfterClass
    public static void serverBack() {
        AppDriver.serverBack(proxyPort);
    }

    @Test
    public void searchEndsInTheTimeoutDialogAndOkLeadsHome() throws Exception {
        AppDriver.freshProcess();
        DataLoader.sourcesLoaded.set(false);
        AppDriver.searchFromHome("John Smith");
        NotificationActivity notification = AppDriver.startedByApp(NotificationActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(notification.getString(R.string.titleError), shadowOf(dialog).getTitle().toString());
        assertEquals(notification.getString(R.string.msgTimeOut),
                ((TextView) dialog.findViewById(R.id.dialogMsg)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.follow(notification, HomeScreenActivity.class);
    }
}
