// Stand-in for Flutter's FlutterInjector: holds the process-wide FlutterLoader.
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class FlutterInjector {
    private static final FlutterInjector instance = new FlutterInjector();

    private final FlutterLoader flutterLoader = new FlutterLoader();

    /**
     * Always this one fixed instance; the real FlutterInjector lets tests replace it with
     * setInstance.
     */
    public static FlutterInjector instance() {
        return instance;
    }

    public FlutterLoader flutterLoader() {
        return flutterLoader;
    }
}
