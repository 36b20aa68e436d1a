/*
 * Base for ASN.1 elements built from child elements. Children are kept in an array that starts at
 * 5 slots and doubles when full, with componentCount marking the used prefix. decode reads
 * children through DERCoder until the definite length is used up, or for indefinite length until a
 * zero end-of-contents pair. encode writes the children forward or in reverse depending on
 * encodeFlag. Insertion by index, removal and enumeration are synchronized on the instance.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Abstract Class of Constructed
 */
public abstract class Constructed extends ASN1 {
	/**
	 * Slots from componentCount onward are null. ConSpec reads and replaces these two fields
	 * directly.
	 */
	ASN1[] components = new ASN1[5];
	int componentCount;
	private static final short[] encodedTable = {
		101,-119,101,21,283,271,334,
		17479,-6183,256,-10442,310,17928,-6412,
		-10672,219,279,294,283,283,281,279,289,273,299,344,293,
		21252,-6176,312,-14252,19692,-19124,17588,-3156,-13580,17704,
		-2628,-2600,10196,-21252,268,14808,-14224,15352,4999,301,
		256,-19502
	};
	public Constructed() {}

	@Override
	public void addComponent( ASN1 component ) {
		addComponent( component, componentCount );
		constructed = true;
	}

	/**
	 * index must be 0..componentCount. The array doubles before entries from index onward move up
	 * one slot, so with 5 slots full, adding a sixth copies them into 10 slots.
	 */
	public synchronized void addComponent( ASN1 component, int index ) {
		ASN1[] tempComponent;
		if( componentCount >= components.length ) {
			tempComponent = components;
			components = new ASN1[components.length<<1];
			System.arraycopy( tempComponent, 0, components, 0, tempComponent.length );
		}
		if( index != componentCount )
			System.arraycopy( components, index, components, index+1, componentCount-index );
		components[index] = component;
		componentCount++;
		constructed = true;
	}
	@Override
	public int countComponents() {
		return componentCount;
	}
	// Decodes a string stored in encodedTable.
	private static String decodeString(int offset,int length,int key){
		short[] table = encodedTable;
		int pos = offset + 4;
		char[] chars = new char[46];
		int ch = 68;
		int k = -1;
		if( table == null )
			ch = ch - 3 + 284;
		do{
			k++;
			chars[k] = (char)ch;
			if( k == 45 )
				return new String(chars);
			pos++;
			ch = ch - table[pos] + 284;
		}while(true);
	}
	@Override
	protected void decode( final InputStream in, final int contentLength )
		throws IOException, ASN1Exception
	{
		int[] readLength = new int[1];
		constructed = true;
		DERDecodeInputStream derIn;
		// A negative contentLength means indefinite length. in must be a DERDecodeInputStream,
		// because each nonzero byte is pushed back before the child is parsed. A zero byte starts
		// the end-of-contents pair, and the next octet must also be zero.
		if( contentLength < 0 ) {
			indefinite = true;
			derIn = (DERDecodeInputStream)in;
			int read;
			while( (read=in.read()) != 0 ) {
				derIn.unread( read );
				addComponent( new DERCoder().readAsn1Element( in, readLength ) );
			}
			if( in.read() != 0 )
				throw new ASN1Exception(decodeString(-1,0,0));
		} else {
			// readLength[0] receives each child's total encoded size, which is added to i. With
			// contentLength 10 and children of 4 and 6 bytes, two children are read.
			for( int i=0; i < contentLength; i+= readLength[0] )
				addComponent( new DERCoder().readAsn1Element( in, readLength ) );
		}
	}
	@Override
	protected void encode( final OutputStream out ) throws IOException {
		if( encodeFlag ) {
			for( int i=0; i < componentCount; i++ )
				new DERCoder().encodeTo( components[i], out, false );
		} else {
			for( int i=componentCount-1; i >= 0; i-- )
				new DERCoder().encodeElement( components[i], out, false );
		}
	}
	@Override
	public ASN1 getComponentAt( int index ) {
		if( index > componentCount )
			throw new ArrayIndexOutOfBoundsException();
		return components[index];
	}
	public synchronized Enumeration getComponents() {
		return new MultipleArray( components, componentCount );
	}
	@Override
	public Object getValue() {
		return components;
	}
	public synchronized void removeComponent( int index ) {
		if( index > componentCount )
			throw new ArrayIndexOutOfBoundsException();
		components[index] = null;
		// Later children move down one slot and the freed last slot is nulled. With 3 children,
		// removing index 0 copies 2 entries and clears slot 2.
		if( componentCount-index-1 > 0 )
			System.arraycopy( components, index+1, components, index,
				componentCount-index-1 );
		components[--componentCount] = null;
	}
	public synchronized void removeComponent( ASN1 component ) {
		for( int i=0; i < componentCount; i++ ) {
			// Compares using the argument's equals method, and removes only the first match.
			if( component.equals(components[i]) ) {
				removeComponent(i);
				break;
			}
		}
	}
	public void setComponent( int index, ASN1 component ) {
		if( index > componentCount )
			throw new ArrayIndexOutOfBoundsException();
		components[index] = component;
		constructed = true;
	}
	@Override
	public void setValue( final Object value ) {
		components = (ASN1[])value;
		// The given array becomes the backing store and its full length is counted, so any null
		// slots in it count as children.
		componentCount = components.length;
		constructed = true;
	}
}
