// Stand-in for Flutter's io.flutter.plugin.common.MethodCall (the Flutter engine is not available
// here): a method name and its arguments, with argument lookup in a map argument.
package io.flutter.plugin.common;

import java.util.Map;

/**
 * A method name and its arguments; argument() gives null for non-map arguments, where Flutter's
 * throws ClassCastException.
 */
public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a map; null otherwise or when absent. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
