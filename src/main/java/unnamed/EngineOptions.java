/*
 * Collects the settings for starting a Flutter engine. The Android context is fixed at
 * construction. Entrypoint, route, arguments and both flags are public fields that callers set
 * afterwards.
 */
package unnamed;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint;

import java.util.List;

public final class EngineOptions {
    public final Context context;
    public DartEntrypoint dartEntrypoint;
    public boolean waitForRestorationData;
    public List dartEntrypointArgs;
    public boolean automaticallyRegisterPlugins;
    public String initialRoute;

    /**
     * Defaults are automaticallyRegisterPlugins on and waitForRestorationData off. The other fields stay null until set.
     */
    public EngineOptions(HostContext hostContext) {
        // The host is kept as the engine's Android Context for the object's whole life.
        this.context = hostContext;
        this.automaticallyRegisterPlugins = true;
        this.waitForRestorationData = false;
    }
}
