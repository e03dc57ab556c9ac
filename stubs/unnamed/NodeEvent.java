// Stand-in for the accessibility bridge's node event (no Flutter semantics tree here).
package unnamed;

public final class NodeEvent {
}
