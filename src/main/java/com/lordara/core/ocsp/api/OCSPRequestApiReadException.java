package com.lordara.core.ocsp.api;

/**
 * Thrown by OCSPRequestApi when reading the gateway's answer failed.
 */
public class OCSPRequestApiReadException extends Exception {
	public OCSPRequestApiReadException() {
	}

	public OCSPRequestApiReadException(String message) {
		super(message);
	}
}
