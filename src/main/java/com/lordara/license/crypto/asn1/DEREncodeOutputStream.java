package com.lordara.license.crypto.asn1;

import java.io.OutputStream;

/**
 * Output for the DER encoder, which writes an element's value before its length and tag and the
 * components of a constructed value last to first: every write goes in front of what was written
 * before. A block keeps its own byte order.
 */
public class DEREncodeOutputStream extends OutputStream {
	private byte[] buf;
	private int start;

	public DEREncodeOutputStream( final int initialSize ) {
		buf = new byte[Math.max( initialSize, 16 )];
		start = buf.length;
	}
	private void ensure( final int length ) {
		if( start >= length )
			return;
		final int size = size();
		final byte[] grown = new byte[Math.max( buf.length << 1, size + length )];
		System.arraycopy( buf, start, grown, grown.length - size, size );
		buf = grown;
		start = grown.length - size;
	}
	@Override
	public void write( final int b ) {
		ensure( 1 );
		buf[--start] = (byte)b;
	}
	@Override
	public void write( final byte[] b, final int offset, final int length ) {
		ensure( length );
		start -= length;
		System.arraycopy( b, offset, buf, start, length );
	}
	public int size() {
		return buf.length - start;
	}
	public byte[] toByteArray() {
		final byte[] out = new byte[size()];
		System.arraycopy( buf, start, out, 0, out.length );
		return out;
	}
}
