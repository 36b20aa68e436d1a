// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11;

/** Slot information (CK_SLOT_INFO). */
public class SlotInfo {

    private final long slotID;

    SlotInfo(long slotID) {
        this.slotID = slotID;
    }

    public long getFlags() {
        return 1L; // CKF_TOKEN_PRESENT
    }

    public String getManufacturerID() {
        return "in-memory stand-in";
    }

    public String getSlotDescription() {
        return "in-memory slot " + slotID;
    }

    public boolean isHardwareSlot() {
        return false;
    }

    public boolean isRemovable() {
        return false;
    }

    public boolean isTokenPresent() {
        return true;
    }
}
