// Stand-in for Flutter's FlutterJNI: there is no native engine; it is attached from the start and
// a spawned engine is a new attached instance.
package io.flutter.embedding.engine;

import java.util.List;

public class FlutterJNI {
    /**
     * Always true; the real FlutterJNI answers false until attachToNative has run.
     */
    public boolean isAttached() {
        return true;
    }

    public FlutterJNI spawn(String entrypointFunctionName, String pathToEntrypointFunction, String initialRoute, List<String> entrypointArgs, long engineId) {
        return new FlutterJNI();
    }

    /** Loads the named native library (the engine would load libflutter.so). */
    public static void loadLibrary(String libraryName) {
        System.loadLibrary(libraryName);
    }
}
