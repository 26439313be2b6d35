/*
 * Wraps the platform's default X.509 trust manager and installs it, through a TLS SSLContext, as
 * the default socket factory for HttpsURLConnection. The private constructor looks up the default
 * trust manager once. Each check then forwards to it. When none was found, both checks throw
 * CertificateException and the accepted-issuer list is empty. Only the static
 * setLenientHttpsTrustManager creates instances.
 */
package GalmeVik;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class LenientSslTrustManager implements X509TrustManager {
	public static final String HTTPS_PROTOCOL = "https";
	
	private static final String SSL_CONTEXT_PROTOCOL = "TLS";

    private X509TrustManager mDefaultTrustManager;

    private LenientSslTrustManager() {
        setupDefaultTrustManager();
    }

    private void setupDefaultTrustManager() {
        try {
            TrustManagerFactory defaultTrustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            defaultTrustManagerFactory.init((KeyStore) null);

            TrustManager[] defaultTrustManagers = defaultTrustManagerFactory.getTrustManagers();
            if ((defaultTrustManagers != null) && (defaultTrustManagers.length > 0)) {
                // Only the first trust manager is kept and it is cast to X509TrustManager; a
                // failed cast is swallowed by the catch below, leaving the field null.
                mDefaultTrustManager = (X509TrustManager) defaultTrustManagers[0];
            }
        } catch (Exception e) {
            // Errors are swallowed; the default trust manager then stays unset.
        }
    }

	public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) 
	throws CertificateException {
	    // Without a delegate every chain is rejected, not accepted.
	    if (mDefaultTrustManager == null) {
	        throw new CertificateException("No default trust manager available");
	    }
	    mDefaultTrustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) 
	throws CertificateException {
	    if (mDefaultTrustManager == null) {
	        throw new CertificateException("No default trust manager available");
	    }
	    mDefaultTrustManager.checkServerTrusted(chain, authType);
	}
	
	public java.security.cert.X509Certificate[] getAcceptedIssuers() {
		if (mDefaultTrustManager == null) {
			// An empty array, never null, is returned when no delegate exists.
			return new X509Certificate[0];
		}
		return mDefaultTrustManager.getAcceptedIssuers();
	}

    /**
     * Helper method to call from clients such that they can do lenient HTTPS:
     * installs this trust manager as the default of HttpsURLConnection; host names
     * are checked by the platform's default host name verifier.
     *
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
	public static void setLenientHttpsTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
		TrustManager[] trustAllCerts = new TrustManager[]{ new LenientSslTrustManager() };
		
		SSLContext sc = SSLContext.getInstance(SSL_CONTEXT_PROTOCOL);
		// Null key managers and a null random source make the context use its defaults, so the
		// only trust manager is this delegating instance.
		sc.init(null, trustAllCerts, null);
		// This is process-wide and applies to HttpsURLConnection instances created after this
		// call.
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}
}
