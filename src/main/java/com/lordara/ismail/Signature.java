/*
 * Holds a signature value as given, without copying it, and checks it against the header's IV with
 * an RSA public key using SHA-256.
 */
package com.lordara.ismail;

import com.lordara.core.crypto.INISignature;

import java.security.PublicKey;

/**
 * 메일 헤더의 IV 에 대한 서명값을 공개키로 검증하는 정보
 */
public class Signature {
	byte[] signature = null;

	public Signature(byte bytes[]) {
		signature = bytes;
	}

	public boolean verify(Header header, PublicKey key) throws Exception {
		byte[] vid = header.getIV();

		INISignature sig = new INISignature();
		boolean b = sig.doVerify(key, "SHA256", vid, "SHA256withRSA", signature);
		return b;
	}
}
