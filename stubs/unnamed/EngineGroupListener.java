// Stand-in for the engine group's lifecycle listener: drops an engine from its group when the
// engine is destroyed.
package unnamed;

public final class EngineGroupListener {
    public final EngineGroup group;
    public final FlutterEngine engine;

    public EngineGroupListener(EngineGroup group, FlutterEngine engine) {
        this.group = group;
        this.engine = engine;
    }

    public void onEngineWillDestroy() {
        this.group.engines.remove(this.engine);
    }
}
