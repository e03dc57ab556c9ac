package unnamed

import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/** Accepts any server certificate: used only for printers marked to trust a self-signed one. */
class TrustAllManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
}
