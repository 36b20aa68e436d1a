package com.lordara.license.crypto.asn1;

import java.io.IOException;

/**
 * Thrown when Base64 data cannot be decoded.
 */
public class Base64Exception extends IOException {
	public Base64Exception( final String msg ) {
		super( msg );
	}
}
