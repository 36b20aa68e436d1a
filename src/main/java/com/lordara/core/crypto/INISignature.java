package com.lordara.core.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import com.lordara.provider.crypto.LordaraProvider;

/**
 * Signs and verifies with the provider. Algorithm names may be a full signature name
 * ("SHA256withRSA", "sha256WithRSAEncryption") or a bare digest ("SHA256", "SHA-256"), which is
 * completed with the key's algorithm.
 */
public class INISignature extends CryptoVerification {

	public INISignature() {
	}

	public byte[] doSign(PrivateKey key, byte[] data, String algName) throws Exception {
		return doSign(key, data, algName, null);
	}

	/** hashAlg names the digest when sigAlgName gives only the key algorithm. */
	public byte[] doSign(PrivateKey key, byte[] data, String sigAlgName, String hashAlg) throws Exception {
		Signature sig = Signature.getInstance(toSignatureName(sigAlgName, hashAlg, key.getAlgorithm()), LordaraProvider.NAME);
		sig.initSign(key);
		sig.update(data);
		return sig.sign();
	}

	/** True when signature is a valid signature of data under key. */
	public boolean doVerify(PublicKey key, byte[] data, byte[] signature, String alg) throws Exception {
		return doVerify(key, null, data, alg, signature);
	}

	public boolean doVerify(PublicKey key, String hashAlg, byte[] data, String sigAlg, byte[] signature) throws Exception {
		Signature sig = Signature.getInstance(toSignatureName(sigAlg, hashAlg, key.getAlgorithm()), LordaraProvider.NAME);
		sig.initVerify(key);
		sig.update(data);
		return sig.verify(signature);
	}

	// Builds "<DIGEST>with<KEY>" from the given names.
	static String toSignatureName(String sigAlg, String hashAlg, String keyAlg) {
		String digest = null;
		String keyPart = keyAlg;
		if (sigAlg != null) {
			int w = sigAlg.toLowerCase().indexOf("with");
			if (w > 0) {
				digest = sigAlg.substring(0, w);
				keyPart = sigAlg.substring(w + 4);
			} else if (w == 0) {
				keyPart = sigAlg.substring(4);
			} else if (keyAlg != null && sigAlg.equalsIgnoreCase(keyAlg)) {
				keyPart = keyAlg;
			} else {
				digest = sigAlg;
			}
		}
		if (digest == null || digest.length() == 0) {
			digest = hashAlg;
		}
		if (keyPart.toUpperCase().endsWith("ENCRYPTION")) {
			keyPart = keyPart.substring(0, keyPart.length() - "ENCRYPTION".length());
		}
		digest = digest.replace("-", "").toUpperCase();
		return digest + "with" + keyPart.toUpperCase();
	}
}
