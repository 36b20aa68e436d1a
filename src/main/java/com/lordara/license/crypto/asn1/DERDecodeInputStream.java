package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Input for the DER decoder: counts the bytes consumed and lets one byte be pushed back.
 */
public class DERDecodeInputStream extends PushbackInputStream {
	private int pos = 0;

	public DERDecodeInputStream( final InputStream in ) {
		super( in, 1 );
	}
	/** Returns the number of bytes consumed so far. */
	public int getPos() {
		return pos;
	}
	@Override
	public int read() throws IOException {
		final int c = super.read();
		if( c >= 0 )
			pos++;
		return c;
	}
	@Override
	public int read( final byte[] buf, final int offset, final int length ) throws IOException {
		final int n = super.read( buf, offset, length );
		if( n > 0 )
			pos += n;
		return n;
	}
	@Override
	public long skip( final long n ) throws IOException {
		final long skipped = super.skip( n );
		pos += (int)skipped;
		return skipped;
	}
	@Override
	public void unread( final int b ) throws IOException {
		super.unread( b );
		pos--;
	}
}
