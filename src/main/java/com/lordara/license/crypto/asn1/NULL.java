/*
 * ASN.1 NULL: decode accepts only a zero length and reads nothing, encode writes nothing, getValue
 * always returns null, and setValue ignores its argument.
 */
package com.lordara.license.crypto.asn1;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * NULL: no content.
 */
public class NULL extends ASN1 {
	public NULL() {
		TYPE = ASN1Type.Null;
	}
	@Override
	protected void decode( final InputStream in, final int length ) throws ASN1Exception {
		if( length != 0 )
			throw new ASN1Exception( "invalid NULL length: " + length );
	}
	@Override
	protected void encode( final OutputStream out ) {
	}
	@Override
	public Object getValue() {
		return null;
	}
	@Override
	public void setValue( final Object value ) {
	}
}
