/*
 * Represents a context-specific tagged ASN.1 value that either wraps child components or holds raw
 * content whose inner type is not yet known. decode passes constructed content to
 * Constructed.decode and keeps primitive content as rawContent. setImplicitTag later decodes
 * rawContent as a given type. For non-implicit tagging it instead moves the existing components
 * into a new element of that type. encode writes rawContent unchanged, or encodes each component
 * with DERCoder.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Constructed Specific
 */
public class ConSpec extends Constructed {
	/**
	 * Set by primitive decode and cleared once setImplicitTag has decoded it into a child.
	 */
	private byte[] rawContent;

	private boolean implicit;
	private static final short encodedTable2[] = {
		124,-122,-54,-80,298,238,228,207,292,243,226,267,
		195,280,245,248,242,210,276,241,230,239,255,166,-15952,327,
		16354,-13852,14338,-14601,-3033,18363,-17169,1460,16439,182,-2120,
		198,14779,-14261,-993,3971,-3485,15983,-15952,327,16354,
		-13852,14338,-14601,-3033,18363,-17169,1460,16439,262,
		235,239,240,237,249,254,247,246,
		239,240,237,249,254,7159,3736,
		11014,270,287,242,248,244,241,246,
		225,260,228,242,184,-14274,-3089,18083,-20789,21275,
		-21275,7201,14803,321,250,234,243,
		-14341,14751,-14825,-4472,226,271,20029,247,246,239,240,237,
		249,254,194,287,241,246,242,242,234,252,249,159,316,253,160,321,250,
		234,243
	};
	private static int seed2 = 177;
	protected ConSpec() {
		// Cloned so that setting TagNo below does not change the shared ASN1Type.ConSpec instance.
		TYPE = (ASN1Type)ASN1Type.ConSpec.clone();
		implicit = false;
	}

	public ConSpec( int tagNo, ASN1 component ) {
		this( tagNo, component, false );
	}

	public ConSpec( int tagNo, ASN1 component, boolean implicit ) {
		this();
		addComponent( component );
		TYPE.TagNo = tagNo;
		this.implicit = implicit;
		// Explicit tagging always makes this element constructed, while implicit tagging takes the
		// component's own form. The indefinite-length flag is copied from the component.
		constructed = ( implicit == false ) ? true : component.constructed;
		indefinite = component.indefinite;
	}
	// Decodes a string stored in encodedTable2.
	private static String decodeString(int lengthKey,int offset,int key){
		// Builds lengthKey+1 chars whose first value is -12096-key. Each later char adds the entry
		// at offset+4 onward minus 243.
		int ch = -12096 - key;
		short[] table = encodedTable2;
		int length = lengthKey + 1;
		int pos = offset + 4;
		char[] chars = new char[length];
		int k = 0;
		if( table == null ) {
			k = 0;
			ch = (pos++) + length - 243;
		}
		do{
			chars[k++] = (char)ch;
			if( k == length )
				return new String(chars);
			ch = ch + table[pos++] - 243;
		}while(true);
	}
	@Override
	protected void decode( final InputStream in, final int length )
		throws IOException, ASN1Exception
	{
		// Explicit tagging is always constructed under the ASN.1 rules, so primitive content must
		// be implicitly tagged. It is kept raw and marked implicit.
		if( constructed ) {
			super.decode( in, length );
			return;
		}
		if( length < 0 )
			throw new ASN1Exception( "invalid content length: " + length );
		rawContent = readContent( in, length );
		implicit = true;
	}

	private static byte[] readContent( final InputStream in, final int length ) throws IOException {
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
		if( rawContent != null ) {
			// Raw primitive content cannot be written under a constructed tag.
			if( constructed )
				throw new IOException( decodeString(34,65,9044) );
			out.write( rawContent );
		} else {
			// encodeFlag picks encodeTo in forward order or encodeElement in reverse order, and
			// each call receives the implicit flag.
			if( encodeFlag ) {
				for( int i=0; i < componentCount; i++ )
					new DERCoder().encodeTo( components[i], out, implicit );
			} else {
				for( int i=componentCount-1; i >= 0; i-- )
					new DERCoder().encodeElement( components[i], out, implicit );
			}
		}
	}

	@Override
	public Object getValue() {
		// One component is returned by itself, and none returns rawContent, which may be null.
		// Several return the whole backing array, including its unused null slots.
		if( componentCount == 1 )
			return components[0];
		else if( componentCount == 0 )
			return rawContent;
		else
			return components;
	}

	public boolean hasImplicit() {
		return implicit;
	}
	public void setImplicitTag( ASN1Type tag ) throws ASN1Exception {
		// An implicit value with no raw content pending is already resolved, so a second call does
		// nothing.
		if( implicit == true && rawContent == null )
			return;
		ASN1 asn1 = null;
		try {
			asn1 = ASN1Type.create( tag );
		} catch( Exception ex ) {
			throw new ASN1Exception(decodeString(19,seed2 & 104,0));
		}
		// Implicit: the raw bytes are decoded as the given type, added as a child, and this
		// element takes on that child's constructed form.
		if( implicit ) {
			try {
				if( asn1 != null )
					asn1.decode( new ByteArrayInputStream(rawContent), rawContent.length );
				else
					throw new ASN1Exception(decodeString(24,99,-12201));
			} catch( IOException ex ) {
				throw new RuntimeException(decodeString(31,0,-12162));
			}
			addComponent( asn1 );
			constructed = asn1.constructed;
			rawContent = null;
		} else if( asn1 != null ) {
			// Explicit: the new element must be a Constructed subclass, or a ClassCastException
			// occurs. It takes over this element's components array and count, then becomes the
			// only child.
			Constructed constructed = (Constructed)asn1;
			constructed.components = components;
			constructed.componentCount = componentCount;
			asn1.constructed = true;
			components = new ASN1[1];
			components[0] = asn1;
			componentCount = components.length;
			this.constructed = true;
			implicit = true;
		}
	}

	@Override
	public String toString() {
		final StringBuffer buf = new StringBuffer();
		buf.append( super.toString() );
		// Appends the tag number, then one of two labels chosen by implicit.
		buf.append( decodeString(0,0,-12187) + TYPE.TagNo + decodeString(seed2&7,(seed2&7)|30,-12189) );
		buf.append( implicit ? decodeString(7,58,-12169) : decodeString(7,51,-12165) );
		return buf.toString();
	}
}
