package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class that encode/decode {@link com.lordara.license.crypto.asn1.ASN1
 * ASN.1} objects to DER encoding.
 */
public class DERCoder {
	private static final short[] stringData = {87, 57, -100, -108, 248, 225, 198, 233, 213, -15965, 314, 16341, -14614, -3046,
			18376, 248, 225, 198, 233, 213, -19402, 5354, 2722, 12246, -20942, 7146, 14486, -14269, -6247, 21206,
			-14614, -3046, 18376, 204, 6697, 258, -8530, 19690, -21288, 2834, 17874, -11978, 12438, 263, 248, 225, 198,
			233, 213, -21277, 8573, -1097, -5079, 258, 20016, 216, -10550, -3442, 14682, -20738, 6690, 14738, 259, 201,
			15290, -15650, 16110, -14708, -4684, 20082, -11870, -8702, 6926, 11178, -20738, 6690, 14738, 243, 217,
			-11870, -8702, 21288, 204, 6926, 11186, 295, 235, 220, 231, 231, 233, 235, 225, 241, 215, 170, 221, -20738,
			6690, 14738, -11086, -6415, 3683, 14738, -21178, 8706, -6302, 4758, -557, -3847, 258, 20016};
	private static int tagBase=144 + 8;
	private static final byte[] endOfContents={0, 0};

// Rebuilds a string from stringData; each char is the previous one plus a delta.
private static String decodeString(int lengthOffset, int indexOffset, int seed) {
	int k = 83 - indexOffset, l = 30 - lengthOffset;
	short[] d = stringData;
	int c = -15028 - seed;
	char[] s = new char[l];
	int i = 0;
	if (d == null) {
		k++;
		i = 0;
		c = c + l - 230;
	}
	for (;;) {
		s[i++] = (char) c;
		if (i == l) break;
		c += d[k++] - 230;
	}
	return new String (s);
}

	/**
	 * Encode DER length to the output of the stream. If this is indefinite
	 * length ASN1 element, only 0x80 is output.
	 * 
	 * @param object
	 *            ASN1 object
	 * @param length
	 *            Length to encode
	 * @param out
	 *            OutputStream
	 * @exception IOException
	 */
	static void encodeLength(ASN1 object, int length, OutputStream out)
			throws IOException {
		if (object != null && object.isIndefinite()) {
			out.write(0x80);
			return;
		}

		// Long form drops leading zero octets. For 300 this writes 0x82 0x01 0x2C. A negative
		// length always takes all four octets.
		if ((length < 0) || (length > 127)) {
			byte[] number = new byte[5];
			int numCounter = 1;
			int i = 3;

			while (i >= 0) {
				byte octet = (byte) (length >>> (i << 3));

				// Once the first non-zero octet is kept, every later octet is kept, even a zero.
				if ((octet != 0) || (numCounter != 1)) {
					number[numCounter++] = octet;
				}

				--i;
			}

			number[0] = (byte) ((numCounter - 1) | 0x80);
			out.write(number, 0, numCounter);
		} else {
			out.write(length);
		}
	}

	/**
	 * Encode tag to the output stream. Only identifier octets are written.
	 * 
	 * @param object
	 *            ASN1 object
	 * @param out
	 *            OutputStream
	 * @exception IOException
	 */
	private static void encodeTag(ASN1 object, OutputStream out)
			throws IOException {
		int value;

		// tag numbers above 30 use the high tag number form (31)
		int tag = object.getAsn1Type().getTagNumber();

		if (tag <= 30) {
			value = tag;
		} else {
			value = 31;
		}

		// if the object is constructed
		if (object.isConstructed()) {
			value |= 0x20;
		}

		// check the class type of the ASN1 tagged object
		value |= object.getAsn1Type().getTagClass();

		// Tag number octets go out lowest 7 bits first and before the identifier octet. For tag
		// 300 the writes are 0x2C, 0x82, then the identifier byte.
		if (tag > 30) {
			// base-128 tag number octets, all but the first written carry the continuation bit
			int count = 0;

			while (tag != 0) {
				out.write((count | (tag & 0x7f)));
				count = 0x80;
				tag >>>= 7;
			}
		}

		out.write(value);
	}

	/**
	 * Read one ASN.1 element from the DER encoded DERDecodeInputStream.
	 * 
	 * <br>
	 * 
	 * @param in
	 *            InputStream
	 * @param length
	 *            receives the number of bytes read
	 * @return ASN1
	 * @see com.lordara.license.crypto.asn1.ASN1Exception
	 */
	final ASN1 readAsn1Element(InputStream in, int[] length)
			throws IOException, ASN1Exception {
		try {
			int startPos = ((DERDecodeInputStream) in).getPos();
			int tag;
			int ch = in.read() & 0xff;
			boolean constructed = (ch & 0x20) > 0;

			// The class bits map to 64, 128 and 192, the same values getTagClass adds when
			// encoding.
			switch (ch & 0xc0) {
			case 0x40:
				tag = 64;
				break;
			case 0x80:
				tag = 128;
				break;
			case 0xc0:
				tag = 192;
				break;
			default:
				tag = 0;
			}

			int octet = ch & 0x1f;

			// high tag number form: base-128 octets follow
			if (octet == 0x1f) {
				octet = 0;

				do {
					octet <<= 7;
					ch = in.read();
					if (ch < 0) throw new IOException();
					octet |= ch & 0x7f;
				} while ((ch & 0x80) != 0);
			}

			int octet1 = in.read() & 0xff;
			int len;

			if (octet1 > 0x7f) {
				// 0x80 is indefinite length
				if (octet1 == 0x80) {
					len = -1;
				} else {
					octet1 = octet1 & 0x7f;

					// More than four length octets cannot fit in an int and are rejected.
					if (octet1 > 4) {
						throw new ASN1Exception(
								decodeString(4, 44, 5188) + octet1);
					}

					len = 0;

					// Length octets are big-endian. For example, 0x82 0x01 0x2C gives 300.
					while (--octet1 >= 0) {
						len = (len << 8) | (in.read() & 0xff);
					}
				}
			} else {
				len = (int) octet1;
			}

			ASN1 object;

			try {
				object = ASN1Type.create(new ASN1Type(octet, decodeString(tagBase & 0x7e, 49, 2135), tag));
			} catch (InstantiationException e) {
				// Only application and private class tags with no matching type fall back to a
				// generic type. Any other unknown tag fails.
				if (tag == 64 || tag == 192) {
					ASN1Type type = new ASN1Type(0, decodeString(21, 19, 0), 0);
					object = ASN1Type.create(type);
				} else {
					object = null;
				}
			}
			
			if (object != null) {
				object.constructed = constructed;
				object.decode(in, len);
				// The caller gets the number of bytes this element took, its header included.
				length[0] = ((DERDecodeInputStream) in).getPos() - startPos;
			} else {
				throw new Exception();
			}

			return (object);
		} catch (Exception e) {
			throw new ASN1Exception(decodeString(18, 79, -15093) + e.getMessage());
		}
	}

	/**
	 * Encode ASN.1 element to the output stream with the DER algorithm.
	 * 
	 * <br>
	 * 
	 * @param object
	 *            An ASN.1 element to be encoded
	 * @param out
	 *            OutputStream
	 * @param onlyValue
	 *            flag for encoding only value part
	 * @exception IOException
	 *                IO exception
	 */
	final void encodeElement(ASN1 object, OutputStream out, boolean onlyValue)
			throws IOException {
		// The value is written before its length and identifier octets, so the length is the count
		// of bytes the value added to the stream, measured through size().
		if (object.isIndefinite()) {
			out.write(endOfContents);
		}

		DEREncodeOutputStream eout = (DEREncodeOutputStream) out;
		int pos = eout.size();
		object.encodeTo(out, false);

		if (!onlyValue) {
			int len = ((DEREncodeOutputStream) out).size() - pos;
			encodeLength(object, len, out);
			encodeTag(object, out);
		}
	}

	/**
	 * Read one ASN.1 element from the DER encoded InputStream.
	 * 
	 * <br>
	 * 
	 * @param in
	 *            InputStream containing the DER encoded ASN.1 element
	 * @return ASN.1 element built from the input stream
	 * @exception IOException
	 *                IO exception
	 * @exception ASN1Exception
	 *                Exception raised by ASN.1 error
	 */
	public ASN1 decode(InputStream in) throws ASN1Exception, IOException {
		 
		int[] length = new int[1];

		ASN1 asn1 = readAsn1Element(new DERDecodeInputStream(in), length);

		return (asn1);
	}

	/**
	 * Read one ASN.1 element from the byte array.
	 * 
	 * <br>
	 * 
	 * @param data
	 *            Buffer containing the DER encoded ASN.1 element
	 * @return ASN.1 element built from the buffer
	 * @exception ASN1Exception
	 *                Exception raised by ASN.1 error
	 */
	public ASN1 decode(byte[] data) throws ASN1Exception {
		 
		int[] length = new int[1];

		try {
			ASN1 obj = readAsn1Element(new DERDecodeInputStream(
					new ByteArrayInputStream(data)), length);

			return (obj);
		} catch (IOException e) {
			// Read errors from the buffer are reported as ASN1Exception, like format errors.
			throw new ASN1Exception(decodeString(10, 68, -15093) + e.getMessage());
		}
	}

	/**
	 * Encode ASN.1 element to the byte array with the DER algorithm.
	 * 
	 * <br>
	 * 
	 * @param object
	 *            An ASN.1 element to be encoded
	 * @return byte array containing the DER encoding
	 */
	public byte[] encode(ASN1 object) {
		 

		DEREncodeOutputStream buff = new DEREncodeOutputStream(8192);

		try {
			encodeElement(object, buff, false);
		} catch (IOException e) {
		}

		return (buff.toByteArray());
	}

	public void encodeTo(ASN1 object, OutputStream out) throws IOException {
		encodeTo(object, out, false);
		 
		out.flush();
	}

	protected void encodeTo(ASN1 object, OutputStream out, boolean flush)
			throws IOException {
		// Indefinite-length elements are streamed straight to out. Definite ones are fully encoded
		// first, so their length is known.
		if (object.isIndefinite()) {
			// writes the tag and the indefinite length marker
			if (!flush) {
				encodeTag(object, out);
				out.write(0x80);
			}

			// writes the encoded data.
			object.encodeTo(out, true);

			if (!flush) {
				out.write(endOfContents);
			}
		} else {
			out.write(this.encode(object));
		}
	}
}
