// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11.objects;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/** A SEED key (16-byte value). */
public class SEEDKey extends SecretKeyObject {

    public SEEDKey() {
        super("SEED");
    }

    public SEEDKey(SecretKey key) throws InvalidKeyException {
        super("SEED", key, 16);
    }
}
