// Stand-in for Flutter's DartExecutor: the engine's messenger, and the entrypoint it was asked to run.
package io.flutter.embedding.engine.dart;

import java.util.List;

public final class DartExecutor {
    public final DartMessenger binaryMessenger = new DartMessenger();
    public DartEntrypoint entrypoint;

    /**
     * Only records the entrypoint and runs nothing. A second call replaces it, where the real
     * executor logs a warning and ignores it.
     */
    public void executeDartEntrypoint(DartEntrypoint entrypoint, List arguments) {
        this.entrypoint = entrypoint;
    }

    /** Where the Dart code would start. */
    public static final class DartEntrypoint {
        public final String pathToBundle;
        /** The Dart library that holds the function; null for the app's main library. */
        public final String dartEntrypointLibrary = null;
        public final String functionName;

        public DartEntrypoint(String pathToBundle, String functionName) {
            this.pathToBundle = pathToBundle;
            this.functionName = functionName;
        }
    }
}
