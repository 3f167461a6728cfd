/*
 * STAND-IN for the OCSP library's exception (the library is not served anywhere): thrown by
 * OcspUtil.verifyUrl when the URL or the certificate to check is unusable (malformed, no issuer, no responder named).
 */
package com.nttdocomo.android.ocsplib.exception;

public class OcspParameterException extends Exception {

	public OcspParameterException(String message) {
		super(message);
	}

	public OcspParameterException(Throwable cause) {
		super(cause);
	}
}
