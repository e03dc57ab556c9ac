// Stand-in for Flutter's HiddenLifecycleReference: hands a host lifecycle to plugins without
// exposing its type in the plugin API.
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;

public final class HiddenLifecycleReference {
    /**
     * The lifecycle cannot be read back; the real class exposes it through getLifecycle.
     */
    private final Lifecycle lifecycle;

    public HiddenLifecycleReference(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }
}
