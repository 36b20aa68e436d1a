/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.VerifyingSigner (library not available here):
 * the result of checking one SignerInfo of a SignedData.
 */
package com.lordara.pkcs.pkcs7;

import java.util.Date;

public class VerifyingSigner {

	private final SignerInfo signerInfo;
	private final boolean result;
	private final byte[] signedBytes;

	VerifyingSigner(SignerInfo signerInfo, boolean result, byte[] signedBytes) {
		this.signerInfo = signerInfo;
		this.result = result;
		this.signedBytes = signedBytes;
	}

	public boolean getVerifyResult() {
		return result;
	}

	public Date getSigningTime() {
		return signerInfo.getSigningTime();
	}

	/** The signature value (encryptedDigest). */
	public byte[] getSignature() {
		return signerInfo.getEncryptedDigest();
	}

	/** The bytes the signature is over: the DER authenticated attributes, else the content. */
	public byte[] getSimpleSignatureData() {
		return signedBytes;
	}

	public SignerInfo getSignerInfo() {
		return signerInfo;
	}
}
