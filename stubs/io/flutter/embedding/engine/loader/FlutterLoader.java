// Stand-in for Flutter's FlutterLoader: there are no engine assets to load; it records that
// initialization ran.
package io.flutter.embedding.engine.loader;

import android.content.Context;

public final class FlutterLoader {
    public boolean initialized;
    public final Settings settings = new Settings();

    public void startInitialization(Context context) {
        settings.bundlePath = context.getCacheDir().getPath() + "/flutter_assets";
    }

    /**
     * Sets the flag without checking that startInitialization ran first, which the real loader
     * requires and enforces with an IllegalStateException.
     */
    public void ensureInitializationComplete(Context context, String[] arguments) {
        initialized = true;
    }

    /** Where the Dart bundle would be. */
    public static final class Settings {
        public Object bundlePath;
    }
}
