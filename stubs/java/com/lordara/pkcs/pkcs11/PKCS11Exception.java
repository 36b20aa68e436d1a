// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11;

/** A failed token call; the message names the PKCS#11 return value (e.g. CKR_PIN_INCORRECT). */
public class PKCS11Exception extends Exception {

    private static final long serialVersionUID = 1L;

    public PKCS11Exception(String message) {
        super(message);
    }
}
