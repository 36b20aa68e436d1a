package com.lordara.license.crypto.asn1;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes the bytes written to it as Base64 into the wrapped stream. flush writes the last group
 * with padding, so the output is complete after flush without close.
 */
public class Base64OutputStream extends FilterOutputStream {
	/** The 64 characters of the alphabet, then the padding character '=' at index 64. */
	public static final byte[] encodingTable = (
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=" ).getBytes();
	private static final int LINE_LENGTH = 64;
	private final boolean lineBreak;
	private final byte[] group = new byte[3];
	private int groupLength = 0;
	private int lineLength = 0;

	public Base64OutputStream( final OutputStream out, final boolean lineBreak ) {
		super( out );
		this.lineBreak = lineBreak;
	}
	@Override
	public void write( final int b ) throws IOException {
		group[groupLength++] = (byte)b;
		if( groupLength == 3 )
			writeGroup();
	}
	@Override
	public void write( final byte[] buf, final int offset, final int length ) throws IOException {
		for( int i=0; i < length; i++ )
			write( buf[offset + i] );
	}
	@Override
	public void flush() throws IOException {
		if( groupLength > 0 )
			writeGroup();
		out.flush();
	}
	// Writes the buffered group; a group shorter than three bytes is padded with '='.
	private void writeGroup() throws IOException {
		final int b0 = group[0] & 0xff;
		final int b1 = groupLength > 1 ? group[1] & 0xff : 0;
		final int b2 = groupLength > 2 ? group[2] & 0xff : 0;
		if( lineBreak && lineLength == LINE_LENGTH ) {
			out.write( '\n' );
			lineLength = 0;
		}
		out.write( encodingTable[b0 >>> 2] );
		out.write( encodingTable[(b0 & 0x3) << 4 | b1 >>> 4] );
		out.write( encodingTable[groupLength > 1 ? (b1 & 0xf) << 2 | b2 >>> 6 : 64] );
		out.write( encodingTable[groupLength > 2 ? b2 & 0x3f : 64] );
		lineLength += 4;
		groupLength = 0;
	}
}
