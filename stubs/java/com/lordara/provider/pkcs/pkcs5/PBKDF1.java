// Stand-in replacing the maker's com.lordara.provider.pkcs.pkcs5.PBKDF1 (not available): PBKDF1 of PKCS#5
// (RFC 8018 section 5.1) over the MessageDigest it is given: T1 = H(P || S), Ti = H(Ti-1), c times, first dkLen bytes.
package com.lordara.provider.pkcs.pkcs5;

import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.spec.PBEParameterSpec;

public class PBKDF1 {

    private final PBEKey key;
    private final PBEParameterSpec params;
    private final MessageDigest digest;
    private final int dkLen;

    public PBKDF1(PBEKey key, PBEParameterSpec params, MessageDigest digest, int dkLen) {
        this.key = key;
        this.params = params;
        this.digest = digest;
        this.dkLen = dkLen;
    }

    public byte[] process() throws InvalidKeySpecException {
        int count = params.getIterationCount();
        if (count < 1) {
            throw new InvalidKeySpecException("iteration count must be positive");
        }
        digest.reset();
        digest.update(key.getEncoded());
        digest.update(params.getSalt());
        byte[] t = digest.digest();
        for (int i = 1; i < count; i++) {
            t = digest.digest(t);
        }
        if (dkLen < 0 || dkLen > t.length) {
            throw new InvalidKeySpecException("derived key too long: " + dkLen + " > " + t.length);
        }
        byte[] dk = new byte[dkLen];
        System.arraycopy(t, 0, dk, 0, dkLen);
        return dk;
    }
}
