// Stand-in for Flutter's keyboard manager and key responder: no engine receives key data, so it
// tracks which keys are pressed and keeps the events no responder handled.
package unnamed;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KeyDispatcher {
    /** Logical key by physical key, for the keys currently down. */
    public final Map<Long, Long> pressedKeys = new HashMap<>();
    public final List<KeyEvent> unhandledEvents = new ArrayList<>();

    /** Sends a synthesized key down or up. */
    public void dispatch(boolean down, long physicalKey, long logicalKey, long timestamp) {
        // Unlike Flutter's embedder responder, nothing reaches an engine and timestamp is ignored;
        // only pressedKeys changes.
        if (down) {
            this.pressedKeys.put(physicalKey, logicalKey);
        } else {
            this.pressedKeys.remove(physicalKey);
        }
    }

    public void dispatchUnhandled(KeyEvent event) {
        this.unhandledEvents.add(event);
    }
}
