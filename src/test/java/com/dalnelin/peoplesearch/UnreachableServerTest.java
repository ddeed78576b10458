package com.dalnelin.peoplesearch;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @After
    public void strandTheBlockedLoader() throws Exception {
        AppDriver.leaveBlockedThreadsBehind();
    }

    @Test
    public void searchEndsInTheTimeoutDialogAndOkLeadsHome() throws Exception {
        AppDriver.resetStatics();
        DataLoader.sourcesLoaded.set(false);
        AppDriver.searchFromHome("John Smith");
        AppDriver.assertErrorDialogLeadsHome(R.string.titleError, R.string.msgTimeOut);
    }
}
