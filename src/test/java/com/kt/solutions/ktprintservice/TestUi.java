package com.kt.solutions.ktprintservice;

import com.kt.solutions.stubs.dart.DartUi;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PrintTester;
import unnamed.PrinterStore;
import unnamed.StatusException;

/** Starts the app as the start command does, and calls the bridge through the messenger. */
public final class TestUi {
    private TestUi() { }

    /** A fresh app: the process-wide store and tester of an earlier test are dropped. */
    public static DartUi start() {
        PrinterStore.instance = null;
        ReflectionHelpers.setStaticField(PrintTester.class, "instance", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartUi ui = new DartUi(activity.getFlutterEngine().dartExecutor.binaryMessenger, System.out);
        ui.listen();
        return ui;
    }

    /** The reply to one call; an error reply is thrown. */
    public static Object call(DartUi ui, String method, String jsonArguments) throws Exception {
        ui.call(method, jsonArguments);
        AppConsole.awaitReplies(ui);
        StatusException error = ui.lastError();
        if (error != null) throw error;
        return ui.lastReply();
    }
}
