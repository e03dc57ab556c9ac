package unnamed

import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import javax.net.ssl.SSLException

/**
 * Finds which IPP resource path a printer answers on.
 *
 * Uses [baseUrl] alone when it is set, else walks the conventional printer paths in order and
 * returns the first that answers with printer attributes.
 */
internal class IppProbe(
    private val baseUrl: String?,
    private val host: String,
    private val port: Int,
    private val useTls: Boolean,
    private val allowSelfSigned: Boolean,
) {

    /**
     * @return Path and capabilities of the first endpoint that answered.
     */
    suspend operator fun invoke(): IppProbeResult {
        // A non-blank baseUrl is the only candidate; otherwise the paths are tried in the listed
        // order.
        val rawCandidates = if (!baseUrl.isNullOrBlank()) {
            listOf(baseUrl)
        } else {
            listOf("/ipp/print", "/ipp/printer", "/ipp", "/printers/ipp", "/")
        }
        var lastError: HttpException? = null
        for (candidate in rawCandidates) {
            try {
                // A fresh client is built for each candidate path.
                val response = IppPrintClient(
                    host, port, candidate, useTls, allowSelfSigned, 5_000,
                ).getPrinterAttributes()
                // Any exception other than HttpException leaves the loop at once without trying
                // further paths.
                return IppProbeResult(candidate, useTls, port, response.key)
            } catch (e: HttpException) {
                lastError = e
                // Upgrade, auth, TLS and reachability failures will not improve by trying other paths.
                if (e.code == 426 || e.code == HttpURLConnection.HTTP_UNAUTHORIZED || e.cause is SSLException || e.cause is ConnectException ||
                    e.cause is SocketTimeoutException
                ) {
                    // Stops with lastError already set, so this failure is the one rethrown.
                    break
                }
            }
        }
        // lastError holds the failure from the last path tried.
        throw lastError ?: HttpException("No IPP service answered at $host:$port")
    }
}
