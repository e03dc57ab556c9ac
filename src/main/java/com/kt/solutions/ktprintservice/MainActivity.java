/*
 * Hosts the Flutter UI and routes Android runtime permission results to the bridge that requested
 * them. The bridge exists only after configureFlutterEngine runs, and each result is matched to a
 * waiting callback by its request code.
 */
package com.kt.solutions.ktprintservice;

import android.content.pm.PackageManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import unnamed.PrintBridge;

public final class MainActivity extends FlutterActivity {

    public PrintBridge permissions;

    /** The bridge to the Flutter UI is created once the engine exists. */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        this.permissions = new PrintBridge(this, flutterEngine);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissions.getClass();
        grantResults.getClass();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The parameter named permissions shadows the field, so the bridge has to be read through
        // this.
        PrintBridge bridge = this.permissions;
        if (bridge == null) return;
        // Removing the callback answers each request code at most once; results for unknown codes
        // are ignored.
        Function1<Boolean, Unit> callback = bridge.pendingPermissionRequests.remove(requestCode);
        if (callback == null) return;
        // Granted only when there is at least one result and every result is granted
        boolean granted = grantResults.length != 0;
        int i = 0;
        if (grantResults.length != 0) {
            int length = grantResults.length;
            while (true) {
                if (i < length) {
                    // The scan stops at the first refusal, e.g. results {GRANTED, DENIED} stop at
                    // index 1 with granted false.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    } else {
                        i++;
                    }
                } else {
                    break;
                }
            }
        }
        callback.invoke(granted);
    }
}
