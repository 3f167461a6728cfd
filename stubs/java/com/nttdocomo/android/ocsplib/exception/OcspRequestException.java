/*
 * STAND-IN for the OCSP library's exception (the library is not served anywhere): thrown by
 * OcspUtil.verifyUrl when the server or the OCSP responder could not be reached, or refused the request.
 */
package com.nttdocomo.android.ocsplib.exception;

public class OcspRequestException extends Exception {

	public OcspRequestException() {
		super();
	}

	public OcspRequestException(String message) {
		super(message);
	}

	public OcspRequestException(Throwable cause) {
		super(cause);
	}
}
