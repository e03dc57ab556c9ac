/*
 * Receives diagnostic notices and result codes with optional data.
 */
package unnamed

/** Hears how installing the app's baseline profile went. */
interface ProfileInstallCallback {
    fun onDiagnostic()

    fun onUpdate(resultCode: Int, data: Any?)
}
