/*
 * Holds a public key as an ASN.1 sequence of an algorithm identifier and a bit string of key
 * bytes, with subclasses supplying the key-specific decode(byte[]) and encode(). Parsing goes from
 * an ASN1 object, a stream or bytes into ASN1Info, then parseKey reads component 0 as the
 * AlgorithmID and hands the value of component 1 to decode. Building goes the other way: a
 * subclass sets publicKeyAlgorithm and calls createPublicKeyInfo. getEncoded, toASN1 and writeTo
 * all read asn1Info, so one of these paths must run first.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.BitString;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class X509PublicKeyInfo {
	private static final short[] stringTable = {
		51, -84, 36, 99, 130, 121, 107, 140, 155, 21413, 339, -9230, 6050, -17962, 11438, -258, 138, 10482, 
		-21190, 14610, 1357, 4199, 94, -19664, 339, -9230, -12034, 14469, 2971, 4462, -21414, 15060, 907, 
		4199, 94, -19676, 148, 121, 140, 155, 21413, 339, -9230, 6050, -17962, 11438, -258, 138, 
		10482, -21190, 14610, 1357, 4199, 94, -19664, 107, 140, 155, 21413, 339, -9230, 6050, 
		-17962, 11438, -258, 138, 10482, -21190, 14610, 1357, 4199, 94, -19664, 164, 115, 127, 
		113, 118, 162, 21413, 339, -9230, 6050, -17962, 11438, -258, 138, 10482, -21190, 14610, 
		1357, 4199, 94, -19664, 12278, 6050, -17962, 11438, -258, 138, 10482, -21190, 14610, 1357, 
		4199, 94, -19664, 3794, -14330, 21413, 339, -9230, -12034, 14469, 2971, 2778, -19730, 104, 
		127, 151, 102, 71, 143, 120, 111, 118, 133, 116, 123, 200, 17534, -1095, 
		-16074 };
	/**
	 * Masked or combined with constants to form some decodeString arguments.
	 */
	private static int lookupSeed = 172;

	protected AlgorithmID publicKeyAlgorithm;

	private ASN1Info asn1Info;

	// Restores a string from the encoded string table.
	private static String decodeString(int s, int e, int n) {
		short[] st = X509PublicKeyInfo.stringTable;
		// The result holds s+5 chars, reading starts at index e+4, and the first char is -10748-n
		// cast to char; each later char is the previous one minus the entry plus 122.
		int c = -10748 - n;
		int length = s + 5;
		int pos = e + 4;
		char[] ca = new char[length];
		int last = length - 1;
		int i = 0;
		if (st == null) {
			c = pos - last + 122;
			i = 0;
			pos++;
		}
		do {
			ca[i] = (char) c;
			if (i == last) {
				break;
			}
			i++;
			c = c - st[pos++] + 122;
		} while(true);
		return new String(ca);
	}
	
	/**
	 * Leaves asn1Info and publicKeyAlgorithm null until the subclass sets the algorithm and calls
	 * createPublicKeyInfo.
	 */
	protected X509PublicKeyInfo() {
	}

	/**
	 * Only ASN1Exception is wrapped here; a CryptoException from parseKey passes through
	 * unchanged.
	 */
	public X509PublicKeyInfo(ASN1 asn) throws CryptoException {
		try {
			asn1Info = new ASN1Info(asn);
			parseKey();
		} catch (ASN1Exception e) {
			throw new CryptoException(decodeString(9, 20, 10511) + e.toString());
		}
	}

	public X509PublicKeyInfo(InputStream in) throws CryptoException, IOException {
		try {
			asn1Info = new ASN1Info(in);
			parseKey();
		} catch (ASN1Exception e) {
			throw new CryptoException(decodeString(9, 20, 10511) + e.toString());
		}
	}

	public X509PublicKeyInfo(byte[] asn1Bin) throws CryptoException {
		try {
			asn1Info = new ASN1Info(asn1Bin);
			parseKey();
		} catch (ASN1Exception e) {
			throw new CryptoException(decodeString(9, 20, 10511) + e.toString());
		}
	}
	
	private void parseKey() throws CryptoException {
		try {
			// A missing component or a value that is not a byte[] is caught below and becomes a
			// CryptoException.
			publicKeyAlgorithm = new AlgorithmID(asn1Info.getComponentAt(0));
			decode((byte[]) asn1Info.getComponentAt(1).getValue());
		} catch (Exception e) {
			throw new CryptoException(decodeString(9, 20, 10511) + e.toString());
		}
	}

	protected void createPublicKeyInfo() {
		try {
			SEQUENCE seq = new SEQUENCE();
			seq.addComponent(publicKeyAlgorithm.toASN1());
			// Algorithm first, then key bits, matching the component indexes 0 and 1 that parseKey
			// reads.
			seq.addComponent(new BitString(encode()));
			asn1Info = new ASN1Info(seq);
		}
		catch (ASN1Exception e) {
			// Rethrown unchecked, so this method declares no exception.
			throw new RuntimeException(decodeString(lookupSeed & 0x1f, stringTable[76], -10813));
		}
	}

	/**
	 * Maps a CryptoException to an ASN1Exception, so callers of this overload handle only ASN.1
	 * errors.
	 */
	public void decode(ASN1 asn) throws ASN1Exception {
		asn1Info = new ASN1Info(asn);
		try {
			parseKey();
		} catch (CryptoException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	protected abstract void decode(byte[] key) throws CryptoException;

	protected abstract byte[] encode();

	public abstract String getAlgorithm();

	public byte[] getEncoded() {
		return asn1Info.toByteArray();
	}

	public String getFormat() {
		// lookupSeed | 0xffffd500 is 172 | 0xffffd500, which is 0xffffd5ac, that is -10836.
		return decodeString(0, 69, lookupSeed | 0xffffd500);
	}

	public ASN1 toASN1() {
		return asn1Info.toASN1();
	}

	@Override
	public String toString() {
		String rt;

		// Picks a fixed label for each of four known AlgorithmID constants; any other algorithm
		// falls back to getName() plus a suffix.
		rt = new StringBuffer().append(
				decodeString(6, 103, 0)).append(publicKeyAlgorithm.equals(AlgorithmID.rsaEncryption) ? 
				decodeString(14, 33, -10830) : publicKeyAlgorithm.equals(AlgorithmID.dsa) ? 
				decodeString(14, stringTable[0], -10816) : publicKeyAlgorithm.equals(AlgorithmID.kcdsa) ? 
				decodeString(16, 0, -10823) : publicKeyAlgorithm.equals(AlgorithmID.dhKeyAgreement) ? 
				decodeString(13, 73, -10816) : publicKeyAlgorithm.getName() + decodeString(9, 90, -10780)).toString();
		return rt;
	}

	public void writeTo(OutputStream out) throws IOException {
		// Writes the stored encoded bytes as they are, without encoding again.
		asn1Info.writeTo(out);
	}
}
