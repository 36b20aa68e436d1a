package com.lordara.core.ocsp.api;

/**
 * Thrown by OCSPRequestApi when a local I/O resource (socket, stream) failed.
 */
public class OCSPRequestApiSystemException extends Exception {
	public OCSPRequestApiSystemException(String message) {
		super(message);
	}
}
