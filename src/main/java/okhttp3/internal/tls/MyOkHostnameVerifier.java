package okhttp3.internal.tls;

import com.fenranex.aconyx.mcf.network.TrustManagerFactory;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * The app's hostname verifier: OkHttp's own check, or else a server certificate the user has
 * accepted for this host (see TrustManagerFactory).
 */
public final class MyOkHostnameVerifier implements HostnameVerifier {

    public static final MyOkHostnameVerifier INSTANCE = new MyOkHostnameVerifier();

    private MyOkHostnameVerifier() {
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        if (OkHostnameVerifier.INSTANCE.verify(host, session)) {
            return true;
        }
        try {
            Certificate[] certificates = session.getPeerCertificates();
            return certificates.length > 0 && certificates[0] instanceof X509Certificate
                    && TrustManagerFactory.isTrusted(host, (X509Certificate) certificates[0]);
        } catch (SSLException e) {
            return false;
        }
    }
}
