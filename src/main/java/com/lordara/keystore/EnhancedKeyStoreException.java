package com.lordara.keystore;

/**
 * Thrown when a key store entry cannot be stored, read or decrypted.
 */
public class EnhancedKeyStoreException extends Exception {
	public EnhancedKeyStoreException(String message) {
		super(message);
	}
}
