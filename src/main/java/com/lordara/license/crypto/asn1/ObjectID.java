/*
 * Converts OBJECT IDENTIFIER content between base-128 subidentifiers and the dotted string kept in
 * id. Equality and hashing use only id, never the name. A decoded identifier keeps no name, so
 * getName then returns the dotted form.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * OBJECT IDENTIFIER, kept in dotted form ("1.2.840.113549.1.1.1") with an optional name.
 */
public class ObjectID extends ASN1 {
	private String id;
	private String name;

	public ObjectID() {
		TYPE = ASN1Type.OID;
	}
	public ObjectID( final String oid, final String name ) {
		this();
		this.id = oid;
		this.name = name;
	}
	public String getID() {
		return id;
	}
	/** Returns the name, or the dotted form when the identifier has none. */
	public String getName() {
		return ( name != null ) ? name : id;
	}
	@Override
	protected void decode( final InputStream in, final int length ) throws IOException, ASN1Exception {
		if( length < 1 )
			throw new ASN1Exception( "invalid OBJECT IDENTIFIER length: " + length );
		final byte[] content = new byte[length];
		new DataInputStream( in ).readFully( content );
		final StringBuffer buf = new StringBuffer();
		long arc = 0;
		for( int i=0; i < length; i++ ) {
			// Each byte adds its low seven bits, and a set high bit means the subidentifier
			// continues. For example, bytes 0x86 0x48 give (6 << 7) | 0x48 = 840.
			arc = arc << 7 | content[i] & 0x7f;
			if( (content[i] & 0x80) != 0 )
				continue;
			if( buf.length() == 0 ) {
				// The first subidentifier holds the first two arcs as 40 * first + second.
				final int first = (int)Math.min( arc / 40, 2 );
				// Example: arc 42 gives first 1 and second 2, so "1.2". Any value of 80 or more
				// keeps first at 2, so arc 88 gives "2.8".
				buf.append( first ).append( '.' ).append( arc - 40L * first );
			} else
				buf.append( '.' ).append( arc );
			arc = 0;
		}
		id = buf.toString();
		name = null;
	}
	@Override
	protected void encode( final OutputStream out ) throws IOException {
		final String[] arcs = id.split( "\\." );
		final ByteArrayOutputStream content = new ByteArrayOutputStream();
		// The first two arcs are folded back into one, so "1.2.840" writes 42 and then 840. id
		// needs at least two dotted arcs here.
		writeArc( content, Long.parseLong( arcs[0] ) * 40 + Long.parseLong( arcs[1] ) );
		for( int i=2; i < arcs.length; i++ )
			writeArc( content, Long.parseLong( arcs[i] ) );
		// One block, since the DER output puts every write in front of the previous ones.
		out.write( content.toByteArray() );
	}
	/**
	 * Finds the highest nonzero seven-bit group, then writes the groups from most to least
	 * significant, with the high bit set on all but the last. 840 gives 0x86 0x48, and 0 gives a
	 * single 0x00.
	 */
	private static void writeArc( final ByteArrayOutputStream out, final long arc ) {
		int shift = 0;
		while( (arc >>> (shift + 7)) != 0 )
			shift += 7;
		for( ; shift > 0; shift -= 7 )
			out.write( (int)(arc >>> shift) & 0x7f | 0x80 );
		out.write( (int)arc & 0x7f );
	}
	@Override
	public Object getValue() {
		return id;
	}
	@Override
	public void setValue( final Object value ) {
		id = (String)value;
	}
	@Override
	public boolean equals( final Object obj ) {
		// An identifier whose id is null equals nothing, itself included.
		return ( obj instanceof ObjectID ) && id != null && id.equals( ((ObjectID)obj).id );
	}
	@Override
	public int hashCode() {
		return ( id != null ) ? id.hashCode() : 0;
	}
	@Override
	public String toString() {
		return super.toString() + getName();
	}
}
