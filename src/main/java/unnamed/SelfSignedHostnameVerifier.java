/*
 * Hostname check that first defers to the platform's default HTTPS verifier. Only when that
 * verifier rejects does it fall back to accepting a single self-signed certificate.
 */
package unnamed;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Checks the host name as HTTPS does, but allows any name on a lone self-signed certificate: a
 * printer's own certificate rarely names the address it is reached at.
 */
public final class SelfSignedHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        if (HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
            return true;
        }
        try {
            Certificate[] chain = session.getPeerCertificates();
            // A chain of more than one certificate, or a certificate that is not X.509, is refused
            // here even if it is self-signed.
            return chain.length == 1 && chain[0] instanceof X509Certificate
                    && SelfSignedTrustManager.isSelfSigned((X509Certificate) chain[0]);
        } catch (SSLPeerUnverifiedException e) {
            return false;
        }
    }
}
