// Stand-in for Flutter's HiddenLifecycleReference: hands a host lifecycle to plugins without
// exposing its type in the plugin API.
package io.flutter.embedding.engine.plugins.lifecycle;

import unnamed.ie;

public final class HiddenLifecycleReference {
    private final ie lifecycle;

    public HiddenLifecycleReference(ie lifecycle) {
        this.lifecycle = lifecycle;
    }
}
