/*
 * STAND-IN for the OCSP library's OcspUtil (the library is not served anywhere): a small working
 * replacement with the members the app calls. verifyUrl fetches the certificate chain that the
 * HTTPS server of the URL presents, asks the OCSP responder that the server certificate names
 * (Authority Information Access) about it, checks that the answer is signed by the certificate's
 * issuer (or a responder it delegated to), and returns the status. The OCSP encoding is
 * BouncyCastle's (bcpkix).
 */
package com.nttdocomo.android.ocsplib;

import android.content.Context;

import com.nttdocomo.android.ocsplib.exception.OcspParameterException;
import com.nttdocomo.android.ocsplib.exception.OcspRequestException;
import com.nttdocomo.android.ocsplib.exception.OcspResponseException;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class OcspUtil {

	/** verifyUrl answers: the certificate is valid. */
	public static final int STATUS_GOOD = 0;
	/** verifyUrl answers: the certificate has been revoked. */
	public static final int STATUS_REVOKED = 1;
	/** verifyUrl answers: the responder does not know the certificate. */
	public static final int STATUS_UNKNOWN = 2;

	/** Allowed difference between the responder's clock and ours. */
	private static final long CLOCK_SKEW_MILLIS = 5 * 60 * 1000L;

	private static Context context;
	private static int connectTimeout = 30000;
	private static int readTimeout = 30000;
	private static final SecureRandom random = new SecureRandom();

	private OcspUtil() {
	}

	public static synchronized void init(Context context) {
		OcspUtil.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Connect timeout in milliseconds, for the server and for the responder. */
	public static synchronized void setConnectTimeout(int millis) {
		connectTimeout = millis;
	}

	/** Read timeout in milliseconds, for the server and for the responder. */
	public static synchronized void setReadTimeout(int millis) {
		readTimeout = millis;
	}

	/**
	 * Checks the certificate of the HTTPS server of url. With wholeChain, every certificate of the
	 * presented chain up to the root is checked too, and the worst status (revoked, then unknown)
	 * is returned.
	 *
	 * @return STATUS_GOOD, STATUS_REVOKED or STATUS_UNKNOWN
	 */
	public static int verifyUrl(String url, boolean wholeChain)
			throws OcspParameterException, OcspRequestException, OcspResponseException {
		synchronized (OcspUtil.class) {
			if (context == null) {
				throw new OcspParameterException("OcspUtil.init has not been called");
			}
		}
		X509Certificate[] chain = fetchServerChain(url);
		int result = STATUS_GOOD;
		int count = wholeChain ? chain.length : 1;
		for (int i = 0; i < count; i++) {
			X509Certificate certificate = chain[i];
			if (i > 0 && certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
				break; // a root is not checked
			}
			int status = checkCertificate(certificate, findIssuer(certificate, chain, i));
			if (status == STATUS_REVOKED || result == STATUS_GOOD) {
				result = status;
			}
		}
		return result;
	}

	private static X509Certificate[] fetchServerChain(String url)
			throws OcspParameterException, OcspRequestException {
		URL target;
		try {
			target = new URL(url);
		} catch (MalformedURLException e) {
			throw new OcspParameterException(e);
		}
		if (!"https".equalsIgnoreCase(target.getProtocol()) || target.getHost().isEmpty()) {
			throw new OcspParameterException("Not an https URL: " + url);
		}
		HttpsURLConnection connection = null;
		try {
			connection = (HttpsURLConnection) target.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.connect();
			Certificate[] certificates = connection.getServerCertificates();
			X509Certificate[] chain = new X509Certificate[certificates.length];
			for (int i = 0; i < certificates.length; i++) {
				chain[i] = (X509Certificate) certificates[i];
			}
			if (chain.length == 0) {
				throw new OcspRequestException("The server presented no certificate: " + url);
			}
			return chain;
		} catch (IOException | ClassCastException e) {
			throw new OcspRequestException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** The next certificate of the chain if it signed this one, else a trusted certificate that did. */
	private static X509Certificate findIssuer(X509Certificate certificate, X509Certificate[] chain, int index)
			throws OcspParameterException {
		if (index + 1 < chain.length && signedBy(certificate, chain[index + 1])) {
			return chain[index + 1];
		}
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					for (X509Certificate trusted : ((X509TrustManager) manager).getAcceptedIssuers()) {
						if (signedBy(certificate, trusted)) {
							return trusted;
						}
					}
				}
			}
		} catch (GeneralSecurityException e) {
			throw new OcspParameterException(e);
		}
		throw new OcspParameterException("No issuer certificate for " + certificate.getSubjectX500Principal());
	}

	private static boolean signedBy(X509Certificate certificate, X509Certificate issuer) {
		if (!certificate.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
			return false;
		}
		try {
			certificate.verify(issuer.getPublicKey());
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	private static int checkCertificate(X509Certificate certificate, X509Certificate issuer)
			throws OcspParameterException, OcspRequestException, OcspResponseException {
		String responderUrl = responderUrl(certificate);
		X509CertificateHolder issuerHolder;
		CertificateID certificateId;
		OCSPReq request;
		Extension nonce;
		try {
			issuerHolder = new JcaX509CertificateHolder(issuer);
			certificateId = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
					issuerHolder, certificate.getSerialNumber());
			byte[] nonceBytes = new byte[16];
			random.nextBytes(nonceBytes);
			nonce = new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false,
					new DEROctetString(new DEROctetString(nonceBytes).getEncoded()));
			request = new OCSPReqBuilder().addRequest(certificateId).setRequestExtensions(new Extensions(nonce)).build();
		} catch (CertificateEncodingException e) {
			throw new OcspParameterException(e);
		} catch (OperatorCreationException | OCSPException | IOException e) {
			throw new OcspRequestException(e);
		}

		BasicOCSPResp basic;
		try {
			byte[] answer = post(responderUrl, request.getEncoded());
			OCSPResp response = new OCSPResp(answer);
			if (response.getStatus() != OCSPResp.SUCCESSFUL) {
				throw new OcspResponseException("The OCSP responder answered status " + response.getStatus());
			}
			Object object = response.getResponseObject();
			if (!(object instanceof BasicOCSPResp)) {
				throw new OcspResponseException("Not a basic OCSP response");
			}
			basic = (BasicOCSPResp) object;
		} catch (IOException | OCSPException e) {
			throw new OcspResponseException(e);
		}

		checkSignature(basic, issuerHolder);
		Extension answeredNonce = basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		if (answeredNonce != null && !answeredNonce.getExtnValue().equals(nonce.getExtnValue())) {
			throw new OcspResponseException("The OCSP response answers another request (nonce)");
		}

		long now = System.currentTimeMillis();
		for (SingleResp single : basic.getResponses()) {
			if (!single.getCertID().equals(certificateId)) {
				continue;
			}
			if (single.getThisUpdate().getTime() > now + CLOCK_SKEW_MILLIS
					|| (single.getNextUpdate() != null && single.getNextUpdate().getTime() < now - CLOCK_SKEW_MILLIS)) {
				throw new OcspResponseException("The OCSP response is not current");
			}
			CertificateStatus status = single.getCertStatus();
			if (status == CertificateStatus.GOOD) {
				return STATUS_GOOD;
			}
			return status instanceof RevokedStatus ? STATUS_REVOKED : STATUS_UNKNOWN;
		}
		throw new OcspResponseException("The OCSP response does not cover " + certificate.getSubjectX500Principal());
	}

	/** The response must be signed by the issuer, or by a certificate the issuer made for OCSP signing. */
	private static void checkSignature(BasicOCSPResp basic, X509CertificateHolder issuer) throws OcspResponseException {
		try {
			JcaContentVerifierProviderBuilder verifiers = new JcaContentVerifierProviderBuilder();
			if (basic.isSignatureValid(verifiers.build(issuer))) {
				return;
			}
			Date now = new Date();
			for (X509CertificateHolder delegate : basic.getCerts()) {
				ExtendedKeyUsage usage = ExtendedKeyUsage.fromExtensions(delegate.getExtensions());
				if (usage != null && usage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
						&& delegate.getIssuer().equals(issuer.getSubject())
						&& delegate.isValidOn(now)
						&& delegate.isSignatureValid(verifiers.build(issuer))
						&& basic.isSignatureValid(verifiers.build(delegate))) {
					return;
				}
			}
		} catch (OperatorCreationException | OCSPException | org.bouncycastle.cert.CertException | GeneralSecurityException e) {
			throw new OcspResponseException(e);
		}
		throw new OcspResponseException("The OCSP response is not signed by the certificate's issuer");
	}

	private static String responderUrl(X509Certificate certificate) throws OcspParameterException {
		try {
			X509CertificateHolder holder = new JcaX509CertificateHolder(certificate);
			AuthorityInformationAccess access = AuthorityInformationAccess.fromExtensions(holder.getExtensions());
			if (access != null) {
				for (AccessDescription description : access.getAccessDescriptions()) {
					GeneralName location = description.getAccessLocation();
					if (AccessDescription.id_ad_ocsp.equals(description.getAccessMethod())
							&& location.getTagNo() == GeneralName.uniformResourceIdentifier) {
						return location.getName().toString();
					}
				}
			}
		} catch (CertificateEncodingException e) {
			throw new OcspParameterException(e);
		}
		throw new OcspParameterException("The certificate names no OCSP responder: " + certificate.getSubjectX500Principal());
	}

	private static byte[] post(String responderUrl, byte[] body) throws OcspParameterException, OcspRequestException {
		URL target;
		try {
			target = new URL(responderUrl);
		} catch (MalformedURLException e) {
			throw new OcspParameterException(e);
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) target.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/ocsp-request");
			connection.setRequestProperty("Accept", "application/ocsp-response");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new OcspRequestException("The OCSP responder answered HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toByteArray();
		} catch (IOException | ClassCastException e) {
			throw new OcspRequestException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
