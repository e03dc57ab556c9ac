// Stand-in for Flutter's FlutterEngine: no Dart VM runs here. It holds the messenger through which
// the stand-in Dart UI (com.kt.solutions.stubs.dart.DartUi) and the app's channels talk.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

import java.util.HashSet;
import java.util.Set;

import unnamed.EngineDependencies;
import unnamed.FlutterEngineHandle;
import unnamed.PrintUtils;

public final class FlutterEngine implements FlutterEngineHandle {
    public static final long NO_PREVIOUS_ENGINE_ID = -1L;

    public final Context context;
    public final FlutterJNI flutterJNI;
    public final DartExecutor dartExecutor;
    public final NavigationChannel navigationChannel;
    public final Set<Object> engineLifecycleListeners = new HashSet<>();

    /**
     * waitForRestorationData is ignored. The real engine passes it to its restoration channel,
     * which this stub does not have.
     */
    public FlutterEngine(Context context, FlutterJNI flutterJNI, EngineDependencies dependencies, boolean automaticallyRegisterPlugins, boolean waitForRestorationData) {
        this.context = context;
        this.flutterJNI = flutterJNI != null ? flutterJNI : new FlutterJNI();
        this.dartExecutor = new DartExecutor();
        this.navigationChannel = new NavigationChannel(dartExecutor.binaryMessenger);
        if (automaticallyRegisterPlugins) PrintUtils.registerPlugins(this);
    }
}
