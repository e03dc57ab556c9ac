// Stand-in for the engine type plugin registration receives.
package unnamed;

public interface FlutterEngineHandle {
}
