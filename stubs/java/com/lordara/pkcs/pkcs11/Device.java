// STAND-IN for a hardware security token (PKCS#11 device, e.g. an HSM): part of a small in-memory token that
// replaces the maker's PKCS#11 wrapper com.lordara.pkcs.pkcs11 (not available) so the project's code can run
// without a device. No library is loaded; keys live in memory and the crypto is done with the JCA (BouncyCastle).
package com.lordara.pkcs.pkcs11;

import java.util.HashMap;
import java.util.Map;

/**
 * The PKCS#11 library ("device"). getInstance gives one device per library name, each with SLOT_COUNT slots
 * holding an empty token; their objects live as long as the process.
 */
public class Device {

    static final int SLOT_COUNT = 4;

    private static final Map<String, Device> DEVICES = new HashMap<String, Device>();
    private static DefaultMutexMethod mutexMethod;

    private final String library;
    private final Slot[] slots = new Slot[SLOT_COUNT];
    private boolean initialized;

    private Device(String library) {
        this.library = library;
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = new Slot(i);
        }
    }

    public static synchronized void setMutexMethod(DefaultMutexMethod method) {
        mutexMethod = method;
    }

    public static synchronized Device getInstance(String library) throws PKCS11Exception {
        if (library == null) {
            throw new PKCS11Exception("no PKCS#11 library named");
        }
        Device device = DEVICES.get(library);
        if (device == null) {
            device = new Device(library);
            DEVICES.put(library, device);
        }
        return device;
    }

    public synchronized void initialize(boolean osLocking) throws PKCS11Exception {
        if (initialized) {
            throw new PKCS11Exception("CKR_CRYPTOKI_ALREADY_INITIALIZED");
        }
        initialized = true;
    }

    private synchronized void checkInitialized() throws PKCS11Exception {
        if (!initialized) {
            throw new PKCS11Exception("CKR_CRYPTOKI_NOT_INITIALIZED");
        }
    }

    public Slot[] getSlotList(boolean tokenPresent) throws PKCS11Exception {
        checkInitialized();
        return slots.clone();
    }

    public Info getInfo() throws PKCS11Exception {
        checkInitialized();
        return new Info();
    }

    /** C_Finalize: closes every session; the tokens keep their objects. */
    @Override
    public synchronized void finalize() {
        if (initialized) {
            initialized = false;
            for (Slot slot : slots) {
                slot.getToken().closeAllSessions();
            }
        }
    }

    @Override
    public String toString() {
        return "Device[" + library + ", in-memory stand-in, " + SLOT_COUNT + " slots"
                + (mutexMethod != null ? ", OS locking" : "") + "]";
    }
}
