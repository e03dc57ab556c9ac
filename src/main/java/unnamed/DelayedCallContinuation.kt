/*
 * Cancels the given request on its IppPrintClient when execute runs.
 */
package unnamed

private class DelayedCallContinuation(private val owner: IppPrintClient, private val requestId: Int) {
    suspend fun execute() {
        owner.cancelJob(requestId)
    }
}
