package com.lordara.core.ocsp.api;

/**
 * Thrown by OCSPRequestApi when the gateway's answer does not have the expected framing.
 */
public class OCSPRequestApiIllegalFormatException extends Exception {
	public OCSPRequestApiIllegalFormatException(String message) {
		super(message);
	}
}
