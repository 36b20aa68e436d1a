package com.lordara.core.ocsp.api;

/**
 * Thrown by OCSPRequestApi when the gateway cannot be reached.
 */
public class OCSPRequestApiConnectException extends Exception {
	public OCSPRequestApiConnectException(String message) {
		super(message);
	}
}
