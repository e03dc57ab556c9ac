/*
 * X509TrustManager that wraps the platform default and adds one fallback for servers. When the
 * default rejects a chain, a chain of exactly one self-signed, currently valid certificate is
 * accepted instead. Client checks and accepted issuers go to the default unchanged.
 */
package unnamed

import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * For printers marked to trust a self-signed certificate: accepts a chain the platform trusts, or
 * else a lone self-signed certificate that is valid now. Any other chain is refused.
 */
class SelfSignedTrustManager : X509TrustManager {
    /**
     * Initialising with a null KeyStore loads the system's default trust store, and the first
     * X509TrustManager among the results is used.
     */
    private val platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }.trustManagers.filterIsInstance<X509TrustManager>().first()

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) =
        platform.checkClientTrusted(chain, authType)

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        try {
            platform.checkServerTrusted(chain, authType)
        } catch (e: CertificateException) {
            // singleOrNull gives null for a null, empty or multi-certificate chain, so all of
            // these rethrow the original error.
            if (!isSelfSigned(chain?.singleOrNull())) throw e
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = platform.acceptedIssuers

    /**
     * In isSelfSigned, runCatching turns a failed signature check, or a certificate that is
     * expired or not yet valid, into false.
     */
    companion object {
        /** True for a certificate that is its own issuer, signed with its own key and valid now. */
        @JvmStatic
        fun isSelfSigned(certificate: X509Certificate?): Boolean = certificate != null &&
            certificate.subjectX500Principal == certificate.issuerX500Principal &&
            runCatching { certificate.verify(certificate.publicKey); certificate.checkValidity() }.isSuccess
    }
}
