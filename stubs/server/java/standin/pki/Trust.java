/*
 * Part of the SERVER STAND-IN (test code, not shipped): makes this JVM trust the stand-in's
 * certificate authorities (beside the JDK's own anchors), for HttpsURLConnection and for anything
 * that takes the default SSLContext.
 */
package standin.pki;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class Trust {

	/** Every CA installed so far: installing one more keeps trusting the others. */
	private static final List<X509Certificate> installed = new ArrayList<>();

	private Trust() {
	}

	/** A client SSLContext trusting the JDK's anchors and the given CA certificates. */
	public static SSLContext clientContext(X509Certificate... authorities) {
		try {
			KeyStore anchors = KeyStore.getInstance(KeyStore.getDefaultType());
			anchors.load(null, null);
			TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			system.init((KeyStore) null);
			int n = 0;
			for (TrustManager manager : system.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					for (X509Certificate anchor : ((X509TrustManager) manager).getAcceptedIssuers()) {
						anchors.setCertificateEntry("system-" + n++, anchor);
					}
				}
			}
			for (X509Certificate authority : authorities) {
				anchors.setCertificateEntry("stand-in-" + n++, authority);
			}
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(anchors);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, factory.getTrustManagers(), null);
			return context;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot make the client's SSLContext", e);
		}
	}

	/** Makes the default SSLContext and HttpsURLConnection's default socket factory trust the CA too. */
	public static synchronized void install(X509Certificate authority) {
		if (!installed.contains(authority)) {
			installed.add(authority);
		}
		SSLContext context = clientContext(installed.toArray(new X509Certificate[0]));
		SSLContext.setDefault(context);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}
}
