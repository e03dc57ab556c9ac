/*
 * Flutter method-channel entry point. Each incoming call becomes a PrintTestLambda, built from the
 * method name, the bridge and PrintTester.get(bridge.context), and runs as a coroutine in
 * bridge.scope.
 */
package unnamed

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.launch

/** Answers the UI's method calls: each runs in the bridge's scope and replies through [PrintTestLambda.invoke]. */
class PrinterMethodHandler(private val bridge: PrintBridge) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // onMethodCall returns as soon as the coroutine is launched, and the reply reaches result
        // later from inside the lambda.
        bridge.scope.launch {
            PrintTestLambda(call.method, bridge, PrintTester.get(bridge.context), null).invoke(result, call)
        }
    }
}
