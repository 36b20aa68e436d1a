/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.PKCS7Exception (library not available here):
 * the checked exception of the PKCS#7 classes.
 */
package com.lordara.pkcs.pkcs7;

public class PKCS7Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public PKCS7Exception(String message) {
		super(message);
	}

	public PKCS7Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
