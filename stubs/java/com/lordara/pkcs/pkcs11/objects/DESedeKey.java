// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11.objects;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/** A triple-DES key (CKK_DES3, 16- or 24-byte value). */
public class DESedeKey extends SecretKeyObject {

    public DESedeKey() {
        super("DESede");
    }

    public DESedeKey(SecretKey key) throws InvalidKeyException {
        super("DESede", key, 16, 24);
    }
}
