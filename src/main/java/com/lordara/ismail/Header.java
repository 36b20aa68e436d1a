/*
 * Decodes a fixed-width header from a stream. Fields are read in a set order and byte width (9, 1,
 * 2, 25, 20, a 30-byte Base64 IV, 20, 10, 10, plus one byte only for site code "BE"). Text fields
 * are trimmed and the two lengths parsed as integers. generateHash rebuilds the first seven fields
 * at the same widths and digests them with the hash named in the HMAC algorithm, so it relies on
 * parsing having run first.
 */
package com.lordara.ismail;

import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.pki.util.Base64Util;
import com.lordara.pki.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Header {

	String version = null;					// 파일버전
	String diffCode = null;					// 차분코드
	String siteCode = null;					// 사이트코드
	String symmAlgorithm = null;	// 대칭키 알고리즘
	String hashAlgorithm = null;	// HMAC 해쉬알고리즘
	byte[] iv = null;								// IV
	String saltAlgorithm = null;	// salt 해쉬 알고리즘
	int vfDataLength = -1;					// Verify Data Length
	int encryptedContentLength = -1;	// 암호화된 Content Length
	String subClientCode = null;	// 사이트코드가 "BE" 인 경우에만 존재
	byte[] hashed = null;
	
	public Header(InputStream ins) throws IOException {
		parse(ins);
	}
	
	protected void parse(InputStream ins) throws IOException {
		version = readString(ins, 9).trim();
		diffCode = readString(ins, 1).trim();
		siteCode = readString(ins, 2).trim();
		symmAlgorithm = readString(ins, 25).trim();
		hashAlgorithm = readString(ins, 20).trim();
		
		iv = readBytes(ins, 30);
		// The 30 raw bytes are Base64 text, so iv holds the decoded bytes and its length is not
		// 30.
		iv = Base64Util.decode(iv);
		
		saltAlgorithm = readString(ins, 20).trim();
		// A non-numeric field makes parseInt throw NumberFormatException, and so does an empty one
		// left by a short read.
		vfDataLength = Integer.parseInt(readString(ins, 10).trim());
		encryptedContentLength = Integer.parseInt(readString(ins, 10).trim());
		// Compared after trimming, so a space-padded "BE" matches. Otherwise subClientCode stays
		// null and one byte fewer is read.
		if ("BE".equals(siteCode)) {
			subClientCode = readString(ins, 1).trim();
		}
	}
	
	protected byte[] readBytes(InputStream ins, int len) throws IOException {
		byte[] buf = new byte[len];
		int off = 0;
		// Loops because one read may return fewer bytes than asked. At end of stream it stops
		// without throwing and leaves the rest zero.
		while (off < len) {
			int n = ins.read(buf, off, len - off);
			if (n < 0) break;
			off += n;
		}
		return buf;
	}
	
	protected String readString(InputStream ins, int len) throws IOException {
		return new String(readBytes(ins, len));
	}
	
	public byte[] generateHash() throws Exception {
		ByteArrayOutputStream dataBuf = new ByteArrayOutputStream();
		try {
			writeFixedBytes(version, 9, dataBuf);
			writeFixedBytes(diffCode, 1, dataBuf);
			writeFixedBytes(siteCode, 2, dataBuf);
			writeFixedBytes(symmAlgorithm, 25, dataBuf);
			writeFixedBytes(hashAlgorithm, 20, dataBuf);
			
			// The IV is encoded back to Base64 so the hashed bytes match its text form in the
			// header.
			byte[] editing = Base64Util.encode(iv);
			writeFixedBytes(editing, 30, dataBuf);
			writeFixedBytes(saltAlgorithm, 20, dataBuf);
		} catch (IOException ignore) { }	// skip
		// The hash is the text after "with", matched case-insensitively: "HMACwithSHA256" gives
		// "SHA256".
		return new INIMessageDigest().doDigest(dataBuf.toByteArray(), INISAFEMailUtil.pickHashAlgorithm(getHmacHashAlgorithm()));
	}
	
	protected void writeFixedBytes(String s, int len, OutputStream outs) throws IOException {
		byte[] buf;
		try {
			// Falls back to the platform default charset if euc-kr encoding throws.
			buf = s.getBytes("euc-kr");
		} catch (Exception ignore) {
			buf = s.getBytes();
		}
		writeFixedBytes(buf, len, outs);
	}
	
	protected void writeFixedBytes(byte[] b, int len, OutputStream outs) throws IOException {
		byte[] buf = new byte[len];
		int srcLen = len;
		// Copies min(b.length, len) bytes and zero-pads the rest, so a 30-byte name at width 25
		// loses 5 bytes.
		if (b.length <= len) {
			srcLen = b.length;
		}
		
		for(int i=0; i < srcLen; i++) {
			buf[i] = b[i];
		}
		
		outs.write(buf);
	}
	
	public String getVersion() { return version; }
	public String getDiffCode() { return diffCode; }
	public String getSiteCode() { return siteCode; }
	public String getSymmAlgorithm() { return symmAlgorithm; }
	public String getHmacHashAlgorithm() { return hashAlgorithm; }
	public String getHashAlgorithm() { return INISAFEMailUtil.pickHashAlgorithm(getHmacHashAlgorithm()); }
	public byte[] getIV() { return iv; }
	public String getSaltAlgorithm() { return saltAlgorithm; }
	public int getVfDataLength() { return vfDataLength; }
	public int getEncryptedContentLength() { return encryptedContentLength; }
	public String getSubClientCode() { return subClientCode; }
	
	public String toString() {
		return new StringBuffer()
			.append("IniSMContents.Header.version : '" + version + "'\n")
			.append("IniSMContents.Header.diffCode : '" + diffCode + "'\n")
			.append("IniSMContents.Header.siteCode : '" + siteCode + "'\n")
			.append("IniSMContents.Header.symmAlgorithm : '" + symmAlgorithm + "'\n")
			.append("IniSMContents.Header.hashAlgorithm : '" + hashAlgorithm + "'\n")
			.append("IniSMContents.Header.iv : '" + Hex.dumpHex(iv) + "'\n")
			.append("IniSMContents.Header.saltAlgorithm : '" + saltAlgorithm + "'\n")
			.append("IniSMContents.Header.vfDataLength : '" + vfDataLength + "'\n")
			.append("IniSMContents.Header.encryptedContentLength : '" + encryptedContentLength + "'\n")
			.append("IniSMContents.Header.subClientCode : '" + subClientCode + "'")
		.toString();
	}
	
}
