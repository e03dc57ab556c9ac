package com.kt.solutions.ktprintservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.kt.solutions.stubs.dart.DartUi;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts as the start command starts it, and answers the UI through the messenger. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void getOverviewIsAnsweredThroughTheMessenger() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartUi ui = new DartUi(activity.getFlutterEngine().dartExecutor.binaryMessenger, System.out);

        ui.call("getOverview", "");
        AppConsole.awaitReplies(ui);

        Map<?, ?> overview = (Map<?, ?>) ui.lastReply();
        assertEquals(35, overview.get("sdk"));
        assertEquals(false, overview.get("serviceEnabled"));
        assertNull(overview.get("defaultPrinterId"));
    }
}
