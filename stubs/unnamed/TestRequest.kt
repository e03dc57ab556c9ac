// Stand-in for Flutter's MethodCall as the embedding passes it to handlers; its companion stands in
// for FlutterInjector, which holds the FlutterLoader.
package unnamed

import io.flutter.plugin.common.MethodCall

class TestRequest(method: Any?, val args: Any?) : MethodCall(method?.toString(), args) {
    companion object {
        private val injector = FlutterInjector()

        @JvmStatic
        fun getInstance(): FlutterInjector = injector

        @JvmStatic
        fun instance(): FlutterInjector = injector
    }
}

/** Holds the process-wide FlutterLoader. */
class FlutterInjector {
    @JvmField
    val flutterLoader: Any = FlutterLoader()
}
