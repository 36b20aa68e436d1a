/*
 * Decodes Base64 text from the wrapped stream into raw bytes. read first fills groupBuffer with
 * four 6-bit values, skipping CR and LF and, when ignoreInvalid is set, unknown characters. It
 * sets groupLength to 1, 2 or 3 from where the value 64 appears in the last two slots. It then
 * hands out that many bytes, tracked by groupPosition, before refilling. nullstream latches end of
 * input, so every later read returns -1.
 */
package com.lordara.license.crypto.asn1;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends FilterInputStream {
	/**
	 * Maps each byte 0..255 to its index in Base64OutputStream.encodingTable. Unknown bytes map to
	 * -1 and CR and LF map to -2.
	 */
	protected int[] decodingTable;
	private byte[] singleByte = new byte[1];
	private byte[] readBuffer;
	private byte[] groupBuffer;
	/**
	 * groupPosition counts the bytes already returned from the current group, and groupLength is
	 * how many decoded bytes that group holds.
	 */
	private int groupPosition;
	private int groupLength;
	private boolean ignoreInvalid = false;
	private boolean nullstream = false;
	private static int seed = 39;
	private static final short[] encodedTable = {32,85,81,-23,-21540,21539,-17409,
		-3949,1903,4531,-784,-4074,31,19789,34,21,-11,-44,1,-14945,-1201,16135,-16241,
		1536,-4750,5547,13923,-15059,-4787,19855,-17637,3163,14483,10,-7676,4686,14511,
		-14589,3979,-333,-2965,13923,-15059,-658,-4074,31,19789,6463,-7025,21539,
		-14589,3979,-333,-2965,13923,-15059,-658,-4074,31,19789};

	public Base64InputStream( final InputStream in ) {
		super( in );
		readBuffer = new byte[4];
		groupBuffer = new byte[4];
		nullstream = false;
		decodingTable = new int[256];
		initDecodingTable( decodingTable );
	}
	public Base64InputStream( final InputStream in, final boolean ignoreInvalid ) {
		super( in );
		readBuffer = new byte[4];
		groupBuffer = new byte[4];
		nullstream = false;
		this.ignoreInvalid = ignoreInvalid;
		decodingTable = new int[256];
		initDecodingTable( decodingTable );
	}
	// Decodes a string stored in encodedTable.
	private static String decodeString(int start,int lengthOffset,int tableOffset){
		int ch = start + 39;
		int length = lengthOffset + 11;
		int pos = tableOffset + 4;
		short[] table = encodedTable;
		char[] chars = new char[length];
		int last = length - 1;
		int k = 0;
		if( table == null ) {
			ch = last + pos - 3;
			k = 0;
		}
		do{
			chars[k] = (char)ch;
			pos++;
			if( k == last )
				return new String(chars);
			ch = ch + table[pos] - 3;
			k++;
		}while(true);
	}
	private static void initDecodingTable( final int[] decodingTable ) {
		// Every byte starts as invalid. CR and LF are set after the mapping loop, so they end up
		// as -2 even if encodingTable contains them.
		for( int i=0; i < decodingTable.length; i++ )
			decodingTable[i] = -1;
		for( int i=0; i < Base64OutputStream.encodingTable.length; i++ )
			decodingTable[Base64OutputStream.encodingTable[i]] = i;
		decodingTable[13] = -2;
		decodingTable[10] = -2;
	}
	/**
	 * Called with the raw read buffer when a byte maps to -3; the default does nothing.
	 * initDecodingTable assigns no -3 entry, so this runs only if decodingTable is changed after
	 * construction.
	 */
	protected void notify( final byte[] buf ) throws IOException {}
	@Override
	public int read() throws IOException, Base64Exception {
		// Masks to 0..255 so that a decoded 0xff byte is not returned as -1, which would read as
		// end of stream.
		if( read( singleByte, 0, 1 ) < 0 )
			return -1;
		return (int)singleByte[0] & 0xff;
	}
	@Override
	public int read( final byte[] buf, final int offset, final int length ) throws IOException, Base64Exception {
		if( length == 0 )
			return 0;
		if( nullstream )
			return -1;
		int count = 0;
		while( true ) {
			// Serves bytes from the current group first, and grpPos picks which 8 bits to rebuild
			// from the four 6-bit values. For values 19 and 22, the first byte is 19<<2 |
			// (22&0x30)>>>4 = 76 | 1 = 77.
			if( groupPosition < groupLength ) {
				final int index = offset + count;
				count++;
				final int grpPos = groupPosition + 1;
				groupPosition = grpPos;
				final byte[] grpBuf = groupBuffer;
				int c;
				switch( grpPos ) {
				case 1:
					c = (grpBuf[0] & 0x3f) << 2 | (grpBuf[1] & 0x30) >>> 4;
					break;
				case 2:
					c = (grpBuf[1] & 0xf) << 4 | (grpBuf[2] & 0x3c) >>> 2;
					break;
				case 3:
					c = (grpBuf[2] & 0x3) << 6 | grpBuf[3] & 0x3f;
					break;
				default:
					c=0;
					break;
				}
				buf[index] = (byte)c;
				if( count >= length )
					return count;
				continue;
			}
			// The group is used up, so refill it. in.read may return fewer bytes than asked, so
			// reading repeats until four usable values are collected.
			groupPosition = 0;
			int i = 0;
			while( i < 4 ) {
				int readLen;
				// End of input partway through a group throws. At a group boundary it ends the
				// stream and returns the bytes already copied, or -1 if there are none.
				if( (readLen = in.read( readBuffer, 0, 4 - i )) == -1 ) {
					if( i != 0 ) {
						int key;
						throw new Base64Exception( decodeString(-20975, (key=seed)&0xb, key+3) );
					}
					nullstream = true;
					return ( count != 0 ) ? count : -1;
				}
				for( int j=0; j < readLen; j++ ) {
					// Negative entries are skipped: -2 (CR or LF) always, and -1 only when
					// ignoreInvalid is set. Otherwise -1 throws with the offending character in
					// the message.
					final int c = decodingTable[readBuffer[j] & 0xff];
					if( c >= 0 )
						groupBuffer[i++] = (byte)c;
					else {
						if( c == -1 && ignoreInvalid == false )
							throw new Base64Exception( decodeString(27,encodedTable[33],encodedTable[33]-1) + (char)readBuffer[j] + decodeString(encodedTable[18]-1,encodedTable[18]-1,-encodedTable[18]) );
						// -3 is accepted only at a group boundary. After notify, the rest of this
						// chunk is dropped and reading resumes.
						if( c == -3 ) {
							if( i != 0 )
								throw new Base64Exception( decodeString(27,encodedTable[33],encodedTable[33]-1) + (char)readBuffer[j] + decodeString(encodedTable[18]-1,encodedTable[18]-1,-encodedTable[18]) );
							notify( readBuffer );
							break;
						}
					}
				} // for-inner
			}
			// 64 in the third slot requires 64 in the fourth slot as well, giving one byte. 64
			// only in the fourth slot gives two bytes, and no 64 gives three.
			if( groupBuffer[2] == 64 ) {
				if( groupBuffer[3] != 64 )
					throw new Base64Exception( decodeString(-11519, seed&0xb, 29) );
				groupLength = 1;
			} else if( groupBuffer[3] == 64 )
				groupLength = 2;
			else
				groupLength = 3;
		}
	}
	public void setIgnoreInvalidCharacters( final boolean ignore ) {
		ignoreInvalid = ignore;
	}
}
