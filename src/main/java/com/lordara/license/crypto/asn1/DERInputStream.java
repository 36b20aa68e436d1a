package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads DER elements one at a time from a stream; it is itself the stream of the remaining bytes.
 */
public class DERInputStream extends InputStream {
	private final InputStream in;

	public DERInputStream( final InputStream in ) {
		this.in = in;
	}
	public DERInputStream( final byte[] der ) {
		this( new ByteArrayInputStream( der ) );
	}
	@Override
	public int read() throws IOException {
		return in.read();
	}
	@Override
	public int read( final byte[] buf, final int offset, final int length ) throws IOException {
		return in.read( buf, offset, length );
	}
	/** Reads a SEQUENCE and returns a stream over its content. */
	public DERInputStream readSequence() throws IOException {
		return new DERInputStream( readContent( 0x30 ) );
	}
	/** Reads an OBJECT IDENTIFIER. */
	public ObjectID readOid() throws IOException {
		final byte[] content = readContent( 0x06 );
		final ObjectID oid = new ObjectID();
		try {
			oid.decode( new ByteArrayInputStream( content ), content.length );
		} catch( ASN1Exception e ) {
			throw new IOException( e.getMessage() );
		}
		return oid;
	}
	// Reads one definite-length element with the given tag and returns its content octets.
	private byte[] readContent( final int tag ) throws IOException {
		final int t = in.read();
		if( t != tag )
			throw new IOException( "unexpected DER tag: " + t );
		int length = in.read();
		if( length < 0 )
			throw new IOException( "missing DER length" );
		if( length > 0x80 && length <= 0x84 ) {
			int count = length & 0x7f;
			length = 0;
			while( count-- > 0 )
				length = length << 8 | in.read() & 0xff;
		} else if( length >= 0x80 )
			throw new IOException( "unsupported DER length: " + length );
		if( length < 0 )
			throw new IOException( "invalid DER length: " + length );
		final byte[] content = new byte[length];
		new DataInputStream( in ).readFully( content );
		return content;
	}
}
