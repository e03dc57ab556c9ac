/*
 * Listener that forwards store changes to the UI.
 */
package unnamed

/** Store listener of a PrintBridge: kind 1 tells the UI, on the event channel, that the store changed. */
class StoreListener(private val kind: Int, private val bridge: PrintBridge) : () -> Unit {
    override fun invoke() {
        if (kind == 1) {
            // The event is posted through the discovery handler, and it is dropped when no
            // eventSink is attached. Other kinds do nothing.
            bridge.discovery.handler.post { bridge.eventSink?.success(mapOf("source" to "store", "kind" to "changed")) }
        }
    }
}
