package unnamed

import kotlinx.coroutines.launch

/** Answers the UI's method calls: each runs in the bridge's scope and replies through [PrintTestLambda.invoke]. */
class PrinterMethodHandler(private val bridge: PrintBridge) : MessageHandler {
    override fun handle(call: TestRequest, result: ResultSink) {
        bridge.scope.launch {
            PrintTestLambda(call.method, bridge, PrintTester.get(bridge.context), null).invoke(result, call)
        }
    }
}
