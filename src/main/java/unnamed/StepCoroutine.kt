package unnamed

/** Suspends on [UsbPermissionHandler.awaitPermission] and returns its result. */
private class StepCoroutine(private val owner: UsbPermissionHandler, private val kind: Int) {
    suspend fun invoke(value: Any?): Any? {
        // Returns the awaited permission result unchanged, whatever the kind.
        return owner.awaitPermission()
    }
}
