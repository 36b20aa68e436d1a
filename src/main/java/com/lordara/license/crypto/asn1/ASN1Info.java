package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public class ASN1Info {
		private static final short[] stringTable = {
		48, -37, 73, 14, 14, 14, 28, 2, 10, 30, 5, 25, 12, 51, 12142, 2377, 
		59, -14522, 21521, -8329, 8386, -21522, 15082, 4729, 31, -14, -19772, -4, 19, 46, 
		11, 31, 21521, -8329, 1386, -14522, 12226, 8778, 574, -21522, 20262, -2590, -17630, 12209, 
		7619, -14, -19772, 14, 14, 14, 14, -7, 11, 12, 12, 9, 1365, -3465, 
		-12730, 17779, -6803, -10934, -19, -4, 19, 46, 11, 31, 21521, -8329, 1386, 
		-14522, 18022, -4074, 4101, -3065, -14914, 19562, 230, -8846, 4833, 4091, -14, -19772, 
		-4, 19, 46, 11, 31, 17658, -6682, -10934, 20982, -6446, -14502, -51, 9, 
		24, 13, 13, 11, 9, 19, 3, 29, 83, -62, 21, 5, 21, 1, 
		26, 77, 23, 10777, 4934, -741, -14914, 19758, -8782, -10934, 17209, -6453, -14, -10686, 
		14858, 3290, -18106, 17426, -1203, -16182, -4, 19, 46, 11, 31, 17658, -6682, -10934, 
		20982, -6446, -14502, -51, 9, 24, 13, 13, 11, 9, 19, 3, 29, 83, 
		-62, 21, 5, 21, 1, 26, 77, 23, 10777, 4934, -1109, -14546, 13934, 
		766, -3706, 2982, -13906, 15076, 675, 4091, -14, -19772 };
	private static int seed = 149;
		private int format = 1;  // 1: DER, 2: Text 
		
		private ASN1 asn1;
		private byte [] encoded;

		public ASN1Info() {
		}
		
		/**
		 * Makes this object which takes over the <tt>asn1</tt>. 
		 * 
		 * @param asn1 An object which represents an ASN.1 structure.
		 * @exception ASN1Exception <tt>asn1</tt> could not be encoded into
		 * DER byte stream.
		 */
		public ASN1Info(ASN1 asn1) throws ASN1Exception {
			this.asn1 = asn1;
			this.encoded = new DERCoder().encode(this.asn1);
		}
		
		/**
		 * Makes this object which takes over the <tt>in</tt> as an input.
		 * 
		 * @param in Stream supplied as an structure input.
		 * @exception IOException <tt>in</tt> cannot offer its input
		 * stream to this constructor.
		 * @exception ASN1Exception If the input from <tt>in</tt> is
		 * an invalid ASN.1 object.
		 * @see #ASN1Info(byte[])
		 */
		public ASN1Info(InputStream in) throws IOException, ASN1Exception {
			parseStream(in);
		}
		
		/**
		 * Makes this object from a given byte array.
		 * 
		 * @param content An array enclosing ASN.1 encoded data
		 * (<tt>content</tt>).
		 * @see #ASN1Info(InputStream)
		 */
		public ASN1Info(byte[] content) throws ASN1Exception {
			// parse the array as a ByteArrayInputStream
			try {
				parseStream(new ByteArrayInputStream(content));
			} catch (IOException e) {
				throw new ASN1Exception(decodeString(stringTable[6], stringTable[13] + 1, (stringTable[13] + 1) | 0xffffc5ca));
			}
		}
		
		private static int readLength(final byte [] data, int pos, int [] ni)
		  throws ASN1Exception {

		  int ri = pos;

		  int length = data[pos++] & 0xFF;

		  if (length <= 127) { // shortform
		   ni[0] = pos;
		   return(length);
		  }

		  if (length == 128) { // unspecified (indefinite)
		   ni[0] = pos;
		   ri = pos;

		   // find the end-of-contents octets (two zero bytes)
		   try {
		    do {
		     while (data[pos] != 0)
		      pos++;
		    } while (data[++pos] != 0);
		   } catch (Exception e) {
		    throw new ASN1Exception(decodeString(stringTable[0] - 1, 80, 55));
		   }

		   length = pos - ri - 1;
		   return (length);
		  }
		  length &= 0x7f;
		  if (length > 4)
		   throw new ASN1Exception(decodeString(seed & 0x7e, stringTable[113], stringTable[113] | 0x20));

		  int temp = 0;
		  while ((length-- > 0)) {
		   temp <<= 8;
		   temp |= data[pos++] & 0xFF;
		  }

		  ni[0] = pos;
		  return temp;
		 }
		
		// 인코딩된 문자열 테이블로부터 문자열을 복원한다.
		private static String decodeString(int s, int e, int n) {
			short[] st = ASN1Info.stringTable;
			int pos = e + 3;
			int length = s + 1;
			int c = n + 10;
			char[] ca = new char[length];
			int last = length - 1;
			int i = 0;
			if (st == null) {
				c = pos - c + 14;
				i = 0;
			}
			do {
				ca[i] = (char) c;
				pos++;
				if (i == last) {
					break;
				}
				i++;
				c = c - st[pos] + 14;
			} while(true);
			return new String(ca);
		}

	private static String formatTree(ASN1 asn1, String indent) {
		String indentString1 = indent.concat(decodeString(stringTable[103], -stringTable[110], -stringTable[110] & 0x16));

		if (asn1 == null) {
		 indentString1.substring(2);
		 return "";
		}

		StringBuffer sb = new StringBuffer(asn1.toString());
		sb.append(decodeString(stringTable[110] - 1, -stringTable[110], -stringTable[110] + 1));

		if (asn1 instanceof Constructed) {
		 try {
		  for (int i = 0; i < asn1.countComponents(); i++) {
		   sb.append(indentString1);
		   sb.append(formatTree(asn1.getComponentAt(i), indentString1));
		  }
		 } catch (ASN1Exception e) {
		  throw new RuntimeException(e.toString());
		 }
		}
		indentString1.substring(2);
		return sb.toString();
	  } 
		/**
		 * Parses a given input stream.
		 * 
		 * @param in Input stream
		 * @exception IOException 
		 * @exception ASN1Exception
		 */
		private void parseStream(InputStream in)
		  throws IOException, ASN1Exception {

		  PushbackInputStream pis = new PushbackInputStream(in, 20);

		  byte [] header = new byte[10];
		  int headerLen = 0;
		  int n;
		  while (headerLen < header.length && (n = pis.read(header, headerLen, header.length - headerLen)) > 0)
		   headerLen += n;

		  InputStream ins = null; // stream to be parsed
		  boolean hasHeader = false;

		  if (new String(header).equals(decodeString(stringTable[55], stringTable[55] | 0x22, (stringTable[55] | 0x22) & 0xf7))) {
		   // Read until line ending
		   int water = 0;
		   while ((water = pis.read()) != 0x0d && water != 0x0a && water != -1) ;
		   // On CR, consume the following byte too
		   if (water == 0x0d)
		    water = pis.read();

		   ins = new Base64InputStream(pis);
		   format = 2;
		   hasHeader = true;
		  } else {
		   pis.unread(header, 0, headerLen);

		   int temp = pis.read();
		   pis.unread(temp);
		   if (temp >= 'A' && temp <= 'M' || temp >= 'g' && temp <= 'z') {
		    // Treat as Base64 encoded data
		    ins = new Base64InputStream(pis);
		    format = 2;
		   } else {
		    ins = pis;
		    format = 1;
		   }
		  }

		  try {
		   RecordingInputStream ris = new RecordingInputStream(ins);
		   asn1 = new DERCoder().decode(ris);

		   // Keeps the bytes read while decoding
		   encoded = ris.getRecorded();
		  } catch (ASN1Exception e) {
		   asn1 = null;
		   encoded = null;
		   throw e;
		  }

		  if (hasHeader) {
		   pis.skip(10);
		   int water = 0;
		   while ((water = pis.read()) != 0x0d && water != 0x0a && water != -1) ;
		   if (water == 0x0d) 
		    water = pis.read();
		  }
		}
		
		 /**
		  * Prints tree of components of the <tt>asn1</tt>.
		  *  
		  * @param asn1 An object representing ASN.1 structure.
		  * @return Tree of components of the <tt>asn1</tt>.
		  */
		 public static String print(ASN1 asn1) {
		  return(formatTree(asn1, ""));
		 }
		 
		 /**
		  * {@link ASN1Info#asn1}에 저장된 ASN.1객체에 포함된 컴퍼넌트 객체의 갯수를 반환한다.
		  * @return 컴퍼넌트 객체의 갯수
		  * @exception ASN1Exception If the ASN.1 object inside has no components.
		  */
		 public int countComponents()
		   throws ASN1Exception {
		  return(asn1.countComponents());
		 }
		 
		 /**
		  * {@link ASN1Info#asn1}에 저장된 ASN.1 객체에 포함된 컴퍼넌트 객체 중에서 인덱스 <tt>index</tt>에 해당하는 
		  * 컴퍼넌트 객체를 반환한다. <tt>index</tt>는 0부터 시작한다.
		  *    
		  * @param index 반환될 컴퍼넌트객체의 인덱스
		  * @return 컴퍼넌트객체
		  * @exception ASN1Exception If the ASN.1 object inside has no component.
		  */
		 public ASN1 getComponentAt(int index)
		   throws ASN1Exception {
		  return (asn1.getComponentAt(index));
		 }

		 /**
		  * 항상 null을 반환한다.
		  * 
		  * @return null
		  */
		 public byte [] getFingerprint() {
		  return null;
		 }

		 /**
		  * Returns the first sequence block of data as a byte array.
		  * 
		  * @return the first sequence block
		  */
		 public byte [] getFirstSequence() throws ASN1Exception {
		  int pos = 0;
		  if (encoded[pos] != 0x30)
		   throw new ASN1Exception(decodeString(stringTable[107], stringTable[7], stringTable[2]));
		  pos++;
		  // Length of sequence enclosing whole object
		  int seqLen = encoded[pos] & 0xFF;
		  if (seqLen == 0x80)
		   throw new ASN1Exception(decodeString(44, 127, 55));
		  if (seqLen > 128)
		   pos += (seqLen & 0x7F);
		  pos++;
		  while (encoded[pos] != 0x30) pos++;
		  int [] leftOffsets = new int[1];
		  int lLen = readLength(encoded, pos + 1, leftOffsets);
		  if ((encoded[pos + 1] & 0xFF) == 0x80)
		   lLen += 2;

		  byte [] result = new byte[lLen + leftOffsets[0] - pos];
		  System.arraycopy(encoded, pos, result, 0, result.length);

		  return result;
		 }
		 
		 /**
		  * Returns the format of the parsed input.
		  * 
		  * @return 1: binary, 2: text
		  */
		 public int getFormat() {
		  return format;
		 }
		 
		 /**
		  * Returns the ASN.1 object held by this object.
		  * 
		  * @return The ASN.1 object.
		  */
		 public ASN1 toASN1() {
		  return(asn1);
		 }

		 /**
		   * Returns the DER encoded data
		   * @return the DER encoded data, which is recorded during parsing
		   * byte stream or encoded from previous data.
		   */
		 public byte [] toByteArray() {
		  return(encoded);
		 }

		 @Override
		 public String toString() {
		  return(formatTree(asn1, ""));
		 }


		 /**
		  * Writes the encoded data.
		  * @param out
		  * @exception IOException
		  */
		 public void writeTo(OutputStream out)
		   throws IOException {
		  out.write(toByteArray());
		 }

		 final class RecordingInputStream extends FilterInputStream {
		   private ByteArrayOutputStream recorded = new ByteArrayOutputStream(8192);

		   public RecordingInputStream(InputStream in) {
		    super(in);
		   }

		   /** 
		    * Returns recorded data.
		    * 
		    * @return the bytes read so far
		    */
		   public final byte [] getRecorded() {
		    return recorded.toByteArray();
		   }

		   @Override
		   public final int read()
		     throws IOException {
		    int nextByte = in.read();
		    if (nextByte != -1) {
		     recorded.write(nextByte);
		    }
		    return nextByte;
		   }

		   @Override
		   public final int read(byte [] b, int ofs, int cnt)
		     throws IOException {
		    int readLen = in.read(b, ofs, cnt);
		    if (readLen > 0) {
		     recorded.write(b, ofs, readLen);
		    }
		    return readLen;
		   }

		  } // RecordingInputStream
}
