// Stand-in replacing the maker's com.lordara.provider.pkcs.pkcs5.PBKDF2 (not available): PBKDF2 of PKCS#5
// (RFC 8018 section 5.2) with the (uninitialised) Mac it is given as PRF, keyed with the password.
package com.lordara.provider.pkcs.pkcs5;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.spec.PBEParameterSpec;

public class PBKDF2 {

    private final PBEKey key;
    private final PBEParameterSpec params;
    private final Mac prf;
    private final int dkLen;

    public PBKDF2(PBEKey key, PBEParameterSpec params, Mac prf, int dkLen) {
        this.key = key;
        this.params = params;
        this.prf = prf;
        this.dkLen = dkLen;
    }

    public byte[] process() throws InvalidKeySpecException {
        int count = params.getIterationCount();
        if (count < 1 || dkLen < 0) {
            throw new InvalidKeySpecException("invalid iteration count or key length");
        }
        try {
            prf.init(key);
        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException(e.getMessage(), e);
        }
        byte[] salt = params.getSalt();
        int hLen = prf.getMacLength();
        byte[] dk = new byte[dkLen];
        for (int block = 1, off = 0; off < dkLen; block++, off += hLen) {
            prf.update(salt);
            prf.update(new byte[] {(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
            byte[] u = prf.doFinal();
            byte[] t = u.clone();
            for (int i = 1; i < count; i++) {
                u = prf.doFinal(u);
                for (int j = 0; j < t.length; j++) {
                    t[j] ^= u[j];
                }
            }
            System.arraycopy(t, 0, dk, off, Math.min(hLen, dkLen - off));
        }
        return dk;
    }
}
