// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11;

/** Session information (CK_SESSION_INFO). */
public class SessionInfo {

    private final long slotID;
    private final boolean rw;
    private final boolean user;

    SessionInfo(long slotID, boolean rw, boolean user) {
        this.slotID = slotID;
        this.rw = rw;
        this.user = user;
    }

    public long getDeviceError() {
        return 0L;
    }

    public long getFlags() {
        return (rw ? 2L : 0L) | 4L; // CKF_RW_SESSION, CKF_SERIAL_SESSION
    }

    public long getSlotID() {
        return slotID;
    }

    public String getState() {
        return rw ? (user ? "CKS_RW_USER_FUNCTIONS" : "CKS_RW_PUBLIC_SESSION")
                : (user ? "CKS_RO_USER_FUNCTIONS" : "CKS_RO_PUBLIC_SESSION");
    }
}
