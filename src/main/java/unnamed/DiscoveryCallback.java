/*
 * Callback type for discovery events; EventPost.run hands it each event map.
 */
package unnamed;

import java.util.Map;

/** Receives each discovery event map on the main thread. */
public interface DiscoveryCallback {
    void invoke(Map<String, Object> event);
}
