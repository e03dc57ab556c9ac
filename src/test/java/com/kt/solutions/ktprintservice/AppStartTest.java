/*
 * Starts the app through TestUi.start, sends getOverview through the messenger and checks the
 * reply map: SDK level 35, the print service not enabled, and no default printer id.
 */
package com.kt.solutions.ktprintservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts as the start command starts it, and answers the UI through the messenger. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void getOverviewIsAnsweredThroughTheMessenger() throws Exception {
        Map<?, ?> overview = (Map<?, ?>) TestUi.call(TestUi.start(), "getOverview", "");

        assertEquals(35, overview.get("sdk"));
        assertEquals(false, overview.get("serviceEnabled"));
        assertNull(overview.get("defaultPrinterId"));
    }
}
