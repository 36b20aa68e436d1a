// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11;

/** Library information (CK_INFO). */
public class Info {

    public String getManufacturerID() {
        return "in-memory stand-in";
    }

    public String getDescription() {
        return "in-memory PKCS#11 token stand-in";
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
