package com.lordara.license.crypto;

/**
 * Thrown when a key, signature or cipher operation of the licence code fails.
 */
public class CryptoException extends Exception {
	public CryptoException( final String msg ) {
		super( msg );
	}
}
