// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11.objects;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** A secret key object of one algorithm and allowed key lengths; its value is kept as raw bytes. */
abstract class SecretKeyObject extends PKCS11Object {

    private final String algorithm;
    private byte[] value;

    SecretKeyObject(String algorithm) {
        this.algorithm = algorithm;
    }

    SecretKeyObject(String algorithm, SecretKey key, int... lengths) throws InvalidKeyException {
        this(algorithm);
        byte[] encoded = key == null ? null : key.getEncoded();
        if (encoded != null) {
            for (int len : lengths) {
                if (encoded.length == len) {
                    value = encoded;
                    return;
                }
            }
        }
        throw new InvalidKeyException("not a " + algorithm + " key");
    }

    @Override
    public Key keyFor(String transformation) {
        if (value == null || !transformation.startsWith(algorithm + "/")) {
            return null;
        }
        return new SecretKeySpec(value, algorithm);
    }
}
