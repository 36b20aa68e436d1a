/*
 * Holds an ASN.1 INTEGER as a BigInteger. decode reads exactly length content bytes as a
 * big-endian two's-complement number, and encode writes the BigInteger's own two's-complement
 * bytes.
 */
package com.lordara.license.crypto.asn1;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * INTEGER
 */
public class INTEGER extends ASN1 {
	private BigInteger value;

	public INTEGER() {
		TYPE = ASN1Type.Integer;
	}
	public INTEGER( final int value ) {
		this( BigInteger.valueOf( value ) );
	}
	public INTEGER( final BigInteger value ) {
		this();
		this.value = value;
	}
	@Override
	protected void decode( final InputStream in, final int length ) throws IOException, ASN1Exception {
		// A zero-length INTEGER is rejected. For longer ones, readFully throws EOFException if the
		// stream ends early. The sign comes from the first byte, so 0xFF decodes to -1 while 0x00
		// 0xFF decodes to 255.
		if( length < 1 )
			throw new ASN1Exception( "invalid INTEGER length: " + length );
		final byte[] content = new byte[length];
		new DataInputStream( in ).readFully( content );
		value = new BigInteger( content );
	}
	@Override
	protected void encode( final OutputStream out ) throws IOException {
		out.write( value.toByteArray() );
	}
	@Override
	public Object getValue() {
		return value;
	}
	@Override
	public void setValue( final Object value ) {
		this.value = (BigInteger)value;
	}
	@Override
	public String toString() {
		return super.toString() + value;
	}
}
