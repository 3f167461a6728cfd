/*
 * STAND-IN for the OCSP library's exception (the library is not served anywhere): thrown by
 * OcspUtil.verifyUrl when the OCSP responder's answer is malformed, unsuccessful, not signed by the issuer or not about the certificate asked for.
 */
package com.nttdocomo.android.ocsplib.exception;

public class OcspResponseException extends Exception {

	public OcspResponseException(String message) {
		super(message);
	}

	public OcspResponseException(Throwable cause) {
		super(cause);
	}
}
