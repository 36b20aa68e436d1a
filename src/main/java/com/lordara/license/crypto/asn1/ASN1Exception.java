package com.lordara.license.crypto.asn1;

/**
 * Thrown when an ASN.1 structure cannot be built, decoded or encoded.
 */
public class ASN1Exception extends Exception {
	public ASN1Exception( final String msg ) {
		super( msg );
	}
}
