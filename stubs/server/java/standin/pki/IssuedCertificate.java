/*
 * Part of the SERVER STAND-IN (test code, not shipped): a server certificate issued by
 * CertificateAuthority, with its private key and chain, ready to serve HTTPS.
 */
package standin.pki;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class IssuedCertificate {

	private final PrivateKey privateKey;
	private final X509Certificate[] chain;

	IssuedCertificate(PrivateKey privateKey, X509Certificate[] chain) {
		this.privateKey = privateKey;
		this.chain = chain;
	}

	public X509Certificate getCertificate() {
		return chain[0];
	}

	/** An SSLContext for a server that presents this certificate (and the CA's). */
	public SSLContext serverContext() {
		try {
			char[] password = new char[0];
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			keyStore.setKeyEntry("server", privateKey, password, chain);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			return context;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot make the server's SSLContext", e);
		}
	}
}
