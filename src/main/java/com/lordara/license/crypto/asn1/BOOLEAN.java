/*
 * Holds an ASN.1 BOOLEAN whose content is a single octet. decode reads exactly one byte and treats
 * any nonzero value as true. encode writes 0xff for true and 0x00 for false. getValue and setValue
 * pass the flag as a Boolean object.
 */
package com.lordara.license.crypto.asn1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Boolean
 */
public class BOOLEAN extends ASN1 {
	private static final short[] encodedTable = {2,11,-43,239,284,287,291,
		288,271,14898,-14252,21252,-6176,7312,-21252,267,14809,-14224,15352,
		5000,-19514,298,11064,3956,-14168,21252,-6176,-14224,255,313};
	private boolean value = false;

	/**
	 * Only sets TYPE, so the value stays false until decode or setValue supplies one.
	 */
	protected BOOLEAN() {
		TYPE = ASN1Type.Boolean;
	}

	public BOOLEAN( boolean bool ) {
		this();
		this.value = bool;
	}
	// Decodes a string stored in encodedTable.
	private static String decodeString(int offset,int length,int key){
		short[] table = encodedTable;
		char[] chars = new char[28];
		int ch = 66;
		int pos = 3;
		int count = 0;
		decoded: {
			int delta;
			if( table == null ) {
				ch = 28;
				delta = 66;
				count = 0;
			} else {
				chars[count++] = (char)ch;
				if( count == 28 )
					break decoded;
				delta = table[pos];
			}
			for(;;) {
				pos++;
				ch = ch - delta + 284;
				chars[count++] = (char)ch;
				if( count == 28 )
					break;
				delta = table[pos];
			}
		}
		return new String(chars);
	}
	@Override
	protected void decode( final InputStream in, final int length )
		throws IOException, ASN1Exception
	{
		// Any content length other than 1 is rejected, and the bad length is appended to the
		// message.
		if( length != 1 )
			throw new ASN1Exception(decodeString(0,0,0) + length);
		final int octet = in.read();
		// read returns -1 at end of stream, so a missing octet raises EOFException instead of
		// being taken as false.
		if( octet < 0 )
			throw new EOFException();
		value = ( octet != 0 ) ? true : false ;
	}
	@Override
	protected void encode( final OutputStream out ) throws IOException {
		out.write( value ? 0xff : 0x00 );
	}
	@Override
	public Object getValue() {
		return new Boolean( value );
	}
	@Override
	public void setValue( final Object value ) {
		// Unboxes the argument, so a non-Boolean throws ClassCastException and null throws
		// NullPointerException.
		this.value = (Boolean)value;
	}
	@Override
	public String toString() {
		return super.toString() + value;
	}
}
