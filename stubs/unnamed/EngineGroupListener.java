// Stand-in for the engine group's lifecycle listener: the engine and the group it belongs to.
package unnamed;

import io.flutter.embedding.engine.FlutterEngine;

public final class EngineGroupListener {
    public final EngineGroup group;
    public final FlutterEngine engine;

    public EngineGroupListener(EngineGroup group, FlutterEngine engine) {
        this.group = group;
        this.engine = engine;
    }
}
