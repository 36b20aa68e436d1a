/*
 * Holds an ASN.1 BIT STRING as packed bytes plus a count of unused low-order bits in the last
 * byte. The String and boolean[] constructors pack bits most significant first and left-align the
 * final partial byte. decode takes the first content octet as that count and the rest as data.
 * getBinaryString unpacks the bits again, leaving out the unused ones.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * BIT_STRING
 */
public class BitString extends ASN1 {

	/**
	 * The byte[] constructors and setValue store the given array itself. Built from bits,
	 * paddingBits is always 0..7.
	 */
	private byte[] data;
	private int paddingBits;
	private static final short encodedTable[] = {
		15,18,23,121,18305,-2027,-1999,
		-10747,17745,-4351,-10739,12397,8564,
		-18306,12201,505,-10060
	};

	public BitString() {
		TYPE = ASN1Type.BitString;
		data = null;
	}

	public BitString( String binaryStr ) {
		this();
		int length = binaryStr.length();
		// 10 bits give paddingBits (8-2)%8 = 6 and (10+7)/8 = 2 bytes. 16 bits give 0 padding and
		// 2 bytes.
		paddingBits = ( 8 - length % 8 ) % 8;
		data = new byte[(length+7)/8];
		int i;
		for( i=0; i < length; i++ ) {
			// Each bit shifts the current byte left and adds 1 for '1'; any other character counts
			// as 0.
			data[i/8] <<= 1;
			if( binaryStr.charAt( i ) == '1' )
				data[i/8]++;
		}
		// Here i equals length, so i/8 is the partly filled last byte, and the shift moves its
		// bits to the top. With 10 bits, 2 bits are shifted left by 6. The padding test also keeps
		// i/8 in range when length is a multiple of 8.
		if( paddingBits > 0 )
			data[i/8] <<= paddingBits;
	}

	public BitString( byte[] data ) {
		this();
		this.data = data;
		this.paddingBits = 0;
	}

	public BitString( byte[] data, int paddingBits ) {
		this();
		this.data = data;
		this.paddingBits = paddingBits;
	}

	public BitString( boolean[] bits ) {
		this();
		int length = bits.length;
		paddingBits = ( 8 - length % 8 ) % 8;
		data = new byte[(length+7)/8];
		int i;
		for( i=0; i < length; i++ ) {
			data[i/8] <<= 1;
			if( bits[i] )
				data[i/8]++;
		}
		if( paddingBits > 0 )
			data[i/8] <<= paddingBits;
	}
	// Decodes a string stored in encodedTable.
	private static String decodeString(int lengthKey,int indexKey,int key){
		// Builds lengthKey*5+5 chars starting at 32. Each later char subtracts the entry at
		// 8-indexKey*4 onward and adds 885.
		int pos = 8 - indexKey * 4;
		int length = lengthKey * 5 + 5;
		short[] table = encodedTable;
		char[] chars = new char[length];
		int base = 32;
		int k = 0;
		int ch;
		if( table == null ) {
			pos++;
			ch = length - base + 885;
			k = 0;
		} else {
			ch = 32;
		}
		for(;;){
			chars[k++] = (char)ch;
			if( k == length )
				return new String(chars);
			ch = ch - table[pos++] + 885;
		}
	}
	@Override
	public void decode( final InputStream in, final int length ) throws IOException {
		if( length < 1 )
			throw new IOException( "invalid BIT STRING length: " + length );
		// The first content octet is the unused-bit count, and the remaining length-1 octets are
		// the bit data.
		paddingBits = in.read();
		data = readContent( in, length-1 );
	}
	private static byte[] readContent( final InputStream in, final int length ) throws IOException {
		// Reads in chunks of at most 8192 bytes, so a large declared length does not allocate one
		// buffer of that size up front. A stream that ends early raises EOFException, and length 0
		// returns an empty array.
		final byte[] chunk = new byte[Math.min( length, 8192 )];
		final ByteArrayOutputStream buf = new ByteArrayOutputStream( chunk.length );
		int remaining = length;
		while( remaining > 0 ) {
			final int n = in.read( chunk, 0, Math.min( chunk.length, remaining ) );
			if( n < 0 )
				throw new EOFException();
			buf.write( chunk, 0, n );
			remaining -= n;
		}
		return buf.toByteArray();
	}
	@Override
	protected void encode( final OutputStream out ) throws IOException {
		out.write( data );
		out.write( paddingBits );
	}
	public String getBinaryString() {
		final StringBuffer buf = new StringBuffer();
		int i;
		int j;
		// Every byte except the last adds all 8 bits, most significant first.
		for( i=0; i < data.length-1; i++ )
			for( j=7; j >= 0; j-- )
				if( (data[i]&(1<<j)) != 0 )
					buf.append( '1' );
				else
					buf.append( '0' );
		// the last byte holds only the bits above the padding
		for( j=7; j >= paddingBits && i < data.length; j-- )
			if( (data[i]&(1<<j)) != 0 )
				buf.append( '1' );
			else
				buf.append( '0' );
		return buf.toString();
	}
	public int getPaddingBitSize() {
		return paddingBits;
	}
	@Override
	public Object getValue() {
		return data;
	}
	@Override
	public void setValue( final Object value ) {
		data = (byte[])value;
	}
	@Override
	public String toString() {
		final StringBuffer buf = new StringBuffer();
		buf.append( super.toString() );
		buf.append( data.length + decodeString(0,1,0) );
		buf.append( paddingBits + decodeString(1,0,0) );
		return buf.toString();
	}
}
