// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11;

/** The library's own locking (CKF_OS_LOCKING_OK); the stand-in locks with Java monitors. */
public class DefaultMutexMethod {
}
