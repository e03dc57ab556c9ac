/*
 * Pairs a raw result list with a map from request code to the Flutter result still awaiting a
 * reply. The map starts empty.
 */
package unnamed;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;

/**
 * A result list, and the sinks still waiting for a result, keyed by request code.
 */
public final class ResultHolder {
    public final List items;
    public final HashMap<Integer, MethodChannel.Result> callbacks = new HashMap<>();

    public ResultHolder(List items) {
        this.items = items;
    }
}
