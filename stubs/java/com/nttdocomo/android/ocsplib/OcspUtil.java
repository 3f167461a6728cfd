/*
 * STAND-IN for the OCSP library's OcspUtil (the library is not served anywhere): a small working
 * replacement with the members the app calls. verifyUrl fetches the certificate chain that the
 * HTTPS server of the URL presents, asks the OCSP responder that the server certificate names
 * (Authority Information Access) about it, checks that the answer is signed by the certificate's
 * issuer (the next certificate of the chain), and returns the status. The OCSP encoding is
 * BouncyCastle's (bcpkix).
 */
package com.nttdocomo.android.ocsplib;

import android.content.Context;

import com.nttdocomo.android.ocsplib.exception.OcspParameterException;
import com.nttdocomo.android.ocsplib.exception.OcspRequestException;
import com.nttdocomo.android.ocsplib.exception.OcspResponseException;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.GeneralName;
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
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;

public final class OcspUtil {

	/** verifyUrl answers: the certificate is valid. */
	private static final int STATUS_GOOD = 0;
	/** verifyUrl answers: the certificate has been revoked. */
	private static final int STATUS_REVOKED = 1;
	/** verifyUrl answers: the responder does not know the certificate. */
	private static final int STATUS_UNKNOWN = 2;

	private static int connectTimeout = 30000;
	private static int readTimeout = 30000;

	private OcspUtil() {
	}

	/** The stand-in needs nothing from the context. */
	public static void init(Context context) {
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
	 * Checks the certificate of the HTTPS server of url. The app checks the server's certificate
	 * only (wholeChain false), so the rest of the chain is not checked here.
	 *
	 * @return STATUS_GOOD, STATUS_REVOKED or STATUS_UNKNOWN
	 */
	public static int verifyUrl(String url, boolean wholeChain)
			throws OcspParameterException, OcspRequestException, OcspResponseException {
		X509Certificate[] chain = fetchServerChain(url);
		if (chain.length < 2) {
			throw new OcspParameterException("The server presented no issuer certificate: " + url);
		}
		return checkCertificate(chain[0], chain[1]);
	}

	private static X509Certificate[] fetchServerChain(String url)
			throws OcspParameterException, OcspRequestException {
		URL target;
		try {
			target = new URL(url);
		} catch (MalformedURLException e) {
			throw new OcspParameterException(e);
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
			return chain;
		} catch (IOException | ClassCastException e) {
			throw new OcspRequestException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static int checkCertificate(X509Certificate certificate, X509Certificate issuer)
			throws OcspParameterException, OcspRequestException, OcspResponseException {
		String responderUrl = responderUrl(certificate);
		X509CertificateHolder issuerHolder;
		CertificateID certificateId;
		OCSPReq request;
		try {
			issuerHolder = new JcaX509CertificateHolder(issuer);
			certificateId = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
					issuerHolder, certificate.getSerialNumber());
			request = new OCSPReqBuilder().addRequest(certificateId).build();
		} catch (CertificateEncodingException e) {
			throw new OcspParameterException(e);
		} catch (OperatorCreationException | OCSPException e) {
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

		try {
			if (!basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(issuerHolder))) {
				throw new OcspResponseException("The OCSP response is not signed by the certificate's issuer");
			}
		} catch (OperatorCreationException | OCSPException | CertificateException e) {
			throw new OcspResponseException(e);
		}

		for (SingleResp single : basic.getResponses()) {
			if (!single.getCertID().equals(certificateId)) {
				continue;
			}
			CertificateStatus status = single.getCertStatus();
			if (status == CertificateStatus.GOOD) {
				return STATUS_GOOD;
			}
			return status instanceof RevokedStatus ? STATUS_REVOKED : STATUS_UNKNOWN;
		}
		throw new OcspResponseException("The OCSP response does not cover " + certificate.getSubjectX500Principal());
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
