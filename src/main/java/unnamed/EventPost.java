/*
 * Delivers one stored event map to the discovery's callback when run. kind is kept, but run never
 * reads it, so every post behaves the same.
 */
package unnamed;

import java.util.Map;

/** Hands one event map to the discovery's callback; kind 0 is the only kind. */
public final class EventPost implements Runnable {
    public final int kind;
    public final DeviceDiscovery discovery;
    public final Map<String, Object> event;

    public EventPost(int kind, DeviceDiscovery discovery, Map<String, Object> event) {
        this.kind = kind;
        this.discovery = discovery;
        this.event = event;
    }

    @Override
    public void run() {
        discovery.callback.invoke(event);
    }
}
