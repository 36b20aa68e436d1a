// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11;

/** Token information (CK_TOKEN_INFO), a snapshot taken by Token.getTokenInfo. */
public class TokenInfo {

    private final long slotID;
    private final int sessionCount;
    private final int rwSessionCount;

    TokenInfo(long slotID, int sessionCount, int rwSessionCount) {
        this.slotID = slotID;
        this.sessionCount = sessionCount;
        this.rwSessionCount = rwSessionCount;
    }

    public String getLabel() {
        return "stand-in token " + slotID;
    }

    public String getManufacturerID() {
        return "in-memory stand-in";
    }

    public String getModel() {
        return "in-memory";
    }

    public String getSerialNumber() {
        return String.valueOf(slotID);
    }

    public long getMaxPINLen() {
        return Token.MAX_PIN_LEN;
    }

    public long getMinPINLen() {
        return Token.MIN_PIN_LEN;
    }

    public long getMaxSessionCount() {
        return Token.MAX_SESSIONS;
    }

    public long getMaxRWSessionCount() {
        return Token.MAX_SESSIONS;
    }

    public long getSessionCount() {
        return sessionCount;
    }

    public long getRWSessionCount() {
        return rwSessionCount;
    }

    public String getUTCTime() {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss00").format(new java.util.Date());
    }
}
