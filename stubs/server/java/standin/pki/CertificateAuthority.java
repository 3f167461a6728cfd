/*
 * Part of the SERVER STAND-IN (test code, not shipped): a certificate authority made at run time
 * (BouncyCastle). It issues the HTTPS certificates of the server stand-in for the host names that
 * the app's code names, each naming the OCSP responder of this machine (OcspResponder) in its
 * Authority Information Access, and keeps the list of the certificates it has revoked.
 */
package standin.pki;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CertificateAuthority {

	static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final SecureRandom random = new SecureRandom();
	private final KeyPair keyPair;
	private final X509Certificate certificate;
	/** Serial numbers of the certificates issued here. */
	private final Set<BigInteger> issued = ConcurrentHashMap.newKeySet();
	/** The revocation list: serial number and time of revocation. */
	private final Map<BigInteger, Date> revoked = new ConcurrentHashMap<>();

	public CertificateAuthority(String name) {
		try {
			keyPair = newKeyPair();
			X500Name subject = new X500Name("CN=" + name);
			Date now = new Date();
			JcaX509ExtensionUtils extensions = new JcaX509ExtensionUtils();
			X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, newSerial(),
					new Date(now.getTime() - DAY), new Date(now.getTime() + 3650 * DAY), subject, keyPair.getPublic())
					.addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
					.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign))
					.addExtension(Extension.subjectKeyIdentifier, false,
							extensions.createSubjectKeyIdentifier(keyPair.getPublic()));
			certificate = sign(builder);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create the certificate authority", e);
		}
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	PrivateKey getPrivateKey() {
		return keyPair.getPrivate();
	}

	/**
	 * A server certificate (and its key) for the given host names, naming ocspUrl as its OCSP
	 * responder.
	 */
	public IssuedCertificate issueServerCertificate(String ocspUrl, String... hostNames) {
		try {
			KeyPair serverKeys = newKeyPair();
			GeneralName[] names = new GeneralName[hostNames.length];
			for (int i = 0; i < hostNames.length; i++) {
				names[i] = new GeneralName(GeneralName.dNSName, hostNames[i]);
			}
			BigInteger serial = newSerial();
			Date now = new Date();
			JcaX509ExtensionUtils extensions = new JcaX509ExtensionUtils();
			X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(certificate, serial,
					new Date(now.getTime() - DAY), new Date(now.getTime() + 365 * DAY),
					new X500Name("CN=" + hostNames[0]), serverKeys.getPublic())
					.addExtension(Extension.basicConstraints, true, new BasicConstraints(false))
					.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature))
					.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth))
					.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names))
					.addExtension(Extension.authorityKeyIdentifier, false,
							extensions.createAuthorityKeyIdentifier(certificate))
					.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
							AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl)));
			X509Certificate serverCertificate = sign(builder);
			issued.add(serial);
			return new IssuedCertificate(serverKeys.getPrivate(), new X509Certificate[] {serverCertificate, certificate});
		} catch (Exception e) {
			throw new IllegalStateException("Cannot issue a certificate for " + String.join(",", hostNames), e);
		}
	}

	/** Puts the certificate on the revocation list. */
	public void revoke(X509Certificate issuedCertificate) {
		revoked.putIfAbsent(issuedCertificate.getSerialNumber(), new Date());
	}

	boolean isIssued(BigInteger serial) {
		return issued.contains(serial);
	}

	/** When the certificate was revoked, or null if it is not. */
	Date revocationTime(BigInteger serial) {
		return revoked.get(serial);
	}

	private X509Certificate sign(X509v3CertificateBuilder builder) throws Exception {
		ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(keyPair.getPrivate());
		return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
	}

	private BigInteger newSerial() {
		return new BigInteger(127, random).add(BigInteger.ONE);
	}

	private static KeyPair newKeyPair() throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		return generator.generateKeyPair();
	}
}
