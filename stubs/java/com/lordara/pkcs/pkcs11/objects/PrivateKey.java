// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11.objects;

import java.security.Key;

/** A private key object (template). The stand-in has no way to import a private key value, so none is usable. */
public class PrivateKey extends PKCS11Object {

    @Override
    public Key keyFor(String transformation) {
        return null;
    }
}
