// Stand-in replacing the maker's com.lordara.provider.pkcs.pkcs5.PBEKey (not available): the password bytes that
// PBKDF1/PBKDF2 derive a key from (it may be empty, which javax.crypto.spec.SecretKeySpec refuses).
package com.lordara.provider.pkcs.pkcs5;

import javax.crypto.SecretKey;

public class PBEKey implements SecretKey {

    private static final long serialVersionUID = 1L;

    private final byte[] encoded;

    public PBEKey(byte[] encoded) {
        this.encoded = encoded.clone();
    }

    public String getAlgorithm() {
        return "PBE";
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return encoded.clone();
    }
}
