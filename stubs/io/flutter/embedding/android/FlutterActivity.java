// Stand-in for Flutter's FlutterActivity: creates the engine when the activity is created and hands
// it to configureFlutterEngine; there is no Flutter view.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

import unnamed.EngineDependencies;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine is never destroyed here; the real activity releases it in onDestroy.
        flutterEngine = new FlutterEngine(this, null, new EngineDependencies(), true, false);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
