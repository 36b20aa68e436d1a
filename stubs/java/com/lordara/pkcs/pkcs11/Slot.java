// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11;

/** A slot with a token always present. */
public class Slot {

    private final long slotID;
    private final Token token;

    Slot(long slotID) {
        this.slotID = slotID;
        this.token = new Token(this);
    }

    public long getSlotID() {
        return slotID;
    }

    public Token getToken() {
        return token;
    }

    public SlotInfo getSlotInfo() {
        return new SlotInfo(slotID);
    }

    @Override
    public String toString() {
        return "Slot[" + slotID + "]";
    }
}
