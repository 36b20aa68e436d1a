/*
 * ASN.1 OCTET STRING in primitive form, holding its bytes in value. decode reads exactly length
 * bytes, zero allowed, and encode writes the array as one block.
 */
package com.lordara.license.crypto.asn1;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * OCTET STRING (primitive form).
 */
public class OctetString extends ASN1 {
	private byte[] value;

	public OctetString() {
		TYPE = ASN1Type.OctetString;
	}
	/**
	 * The array is stored, not copied, and getValue returns that same array, so changes made to it
	 * later show up in what encode writes.
	 */
	public OctetString( final byte[] value ) {
		this();
		this.value = value;
	}
	@Override
	protected void decode( final InputStream in, final int length ) throws IOException, ASN1Exception {
		if( length < 0 )
			throw new ASN1Exception( "invalid OCTET STRING length: " + length );
		value = new byte[length];
		new DataInputStream( in ).readFully( value );
	}
	@Override
	protected void encode( final OutputStream out ) throws IOException {
		out.write( value );
	}
	@Override
	public Object getValue() {
		return value;
	}
	@Override
	public void setValue( final Object value ) {
		this.value = (byte[])value;
	}
	@Override
	public String toString() {
		return super.toString() + value.length;
	}
}
