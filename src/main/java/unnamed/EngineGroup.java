/*
 * Creates Flutter engines that share one process setup. The first engine is built in full and runs
 * its Dart entrypoint; each later one is spawned from that first engine's native side. The
 * constructor must run first, because it completes the loader initialization that createEngine
 * needs for a default entrypoint. Every created engine is kept in engines and gets a lifecycle
 * listener tied to this group.
 */
package unnamed;

import android.content.Context;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.util.ArrayList;
import java.util.List;

public final class EngineGroup {
   public final ArrayList engines = new ArrayList<>();

   public final FlutterEngine createEngine(EngineOptions options) {
      Context context = options.context;
      DartEntrypoint entrypoint = options.dartEntrypoint;
      String initialRoute = options.initialRoute;
      List arguments = options.dartEntrypointArgs;
      EngineDependencies dependencies = new EngineDependencies();
      boolean automaticallyRegisterPlugins = options.automaticallyRegisterPlugins;
      boolean waitForRestorationData = options.waitForRestorationData;
      // Without an entrypoint, "main" in the loader's bundle path is used. This needs an
      // initialized loader; otherwise an AssertionError is thrown.
      if (entrypoint == null) {
         FlutterLoader loader = FlutterInjector.instance().flutterLoader();
         if (!loader.initialized) {
            throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
         }

         entrypoint = new DartEntrypoint((String) loader.settings.bundlePath, "main");
      }

      ArrayList engines = this.engines;
      FlutterEngine engine;
      // The initial route is sent over the navigation channel before the entrypoint runs, so it is
      // in place at startup. Spawned engines instead receive the route as a spawn argument.
      if (engines.size() == 0) {
         engine = new FlutterEngine(context, null, dependencies, automaticallyRegisterPlugins, waitForRestorationData);
         if (initialRoute != null) {
            engine.navigationChannel.channel.invokeMethod("setInitialRoute", initialRoute, null);
         }

         engine.dartExecutor.executeDartEntrypoint(entrypoint, arguments);
      } else {
         FlutterEngine firstEngine = (FlutterEngine) engines.get(0);
         // Spawning needs the first engine attached to its native side. If it is not, the error is
         // logged and null is returned, with nothing added to the list.
         if (!firstEngine.flutterJNI.isAttached()) {
            Logger.error("Spawn can only be called on a fully constructed FlutterEngine");
            return null;
         }

         FlutterJNI spawnedJni = firstEngine.flutterJNI.spawn(entrypoint.functionName, entrypoint.dartEntrypointLibrary, initialRoute, arguments, FlutterEngine.NO_PREVIOUS_ENGINE_ID);
         engine = new FlutterEngine(context, spawnedJni, dependencies, automaticallyRegisterPlugins, waitForRestorationData);
      }

      engines.add(engine);
      EngineGroupListener listener = new EngineGroupListener(this, engine);
      engine.engineLifecycleListeners.add(listener);
      return engine;
   }

   public EngineGroup(HostApplication context, String[] arguments) {
      super();
      FlutterLoader loader = FlutterInjector.instance().flutterLoader();
      if (!loader.initialized) {
         loader.startInitialization(context.getApplicationContext());
         loader.ensureInitializationComplete(context.getApplicationContext(), arguments);
      }

   }
}
