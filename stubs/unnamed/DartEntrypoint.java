// Stand-in for Flutter's DartExecutor.DartEntrypoint: where the Dart code would start.
package unnamed;

public final class DartEntrypoint {
    public final String pathToBundle;
    /** The Dart library that holds the function; null for the app's main library. */
    public final String dartEntrypointLibrary = null;
    public final String functionName;

    public DartEntrypoint(String pathToBundle, String functionName) {
        this.pathToBundle = pathToBundle;
        this.functionName = functionName;
    }
}
