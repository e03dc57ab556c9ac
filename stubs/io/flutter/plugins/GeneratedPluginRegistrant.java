// Stand-in for the Flutter tool's generated plugin registrant: this app's Dart side uses no plugins.
package io.flutter.plugins;

import unnamed.FlutterEngineHandle;

/**
 * Registers nothing; the generated one adds each plugin to the engine.
 */
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() { }

    public static void registerWith(FlutterEngineHandle engine) {
    }
}
